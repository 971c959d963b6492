package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** Action bar (overlay) text from the server, before any stripping. */
public class ActionBarReceivedEvent extends BaxEvent {
    private final String text;

    public ActionBarReceivedEvent(String text) {
        // May still contain § codes; strip them before matching on the text.
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
