/*
 * The callback that list presenters use to report a row's item; onDataChanged has an empty
 * default, so implementers may leave it out.
 */
package listener;

/** Receives the item of a list row that was clicked or selected. */
public interface ItemClickListener {
    void onItemClick(Object item);

    /** A row's item changed in place (the sign-in tile's points). */
    default void onDataChanged(Object item) {
    }
}
