// Stand-in for the Hypixel Mod API's ServerType (not the real library): only what Bax uses.
package net.hypixel.data.type;

public interface ServerType {
    String name();
}
