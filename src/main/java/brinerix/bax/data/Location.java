package brinerix.bax.data;

/**
 * A named place on one island. Instances are created only by {@link Island}, one per island and
 * name, and are compared by identity.
 */
public final class Location {
    private final String name;
    private final Island island;

    /**
     * Package-private so that only Island, in the same package, makes instances; identity
     * comparison depends on one instance per name.
     */
    Location(String name, Island island) {
        this.name = name;
        this.island = island;
    }

    /**
     * The name as registered, which is also the text after "⏣ " on the sidebar.
     */
    public String getDisplayName() {
        return name;
    }

    public Island getIsland() {
        return island;
    }

    @Override
    public String toString() {
        return name;
    }
}
