package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** The player left SkyBlock. */
public class SkyblockLeaveEvent extends BaxEvent {
}
