package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** Posted every 20 ticks while in a world. */
public class SecondPassedEvent extends BaxEvent {
}
