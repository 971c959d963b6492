/*
 * Links two pins by their encoded pin ids, with its own id so removeLink can find it.
 */
package brinerix.bax.features.automation.graph;

public class AutomationLink {
    public long id;
    public long startPinId;
    public long endPinId;

    public AutomationLink() {}
    public AutomationLink(long id, long startPinId, long endPinId) {
        this.id = id;
        this.startPinId = startPinId;
        this.endPinId = endPinId;
    }
}
