package listener;

/** Receives the item of a list row that was clicked or selected. */
public interface ItemClickListener {
    void onItemClick(Object item);
}
