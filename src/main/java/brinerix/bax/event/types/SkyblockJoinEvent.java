package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** The player arrived on SkyBlock. */
public class SkyblockJoinEvent extends BaxEvent {
}
