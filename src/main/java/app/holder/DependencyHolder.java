/*
 * Keeps a DataSource given at construction and offers no way to read it back.
 */
package app.holder;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class DependencyHolder {
  private final DataSource source;
  
  public DependencyHolder(DataSource source) {
    this.source = source;
  }
}
