/*
 * Stores the DataSource passed to its constructor in a private field with no accessor.
 */
package app.holder;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class DependencyHolderSecond {
    private final DataSource source;

    public DependencyHolderSecond(DataSource source) {
        this.source = source;
    }
}
