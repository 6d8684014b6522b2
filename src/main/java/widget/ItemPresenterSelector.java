/*
 * A Leanback selector base that leaves each subclass to pick the item's Presenter; Presenter here
 * is Leanback's view presenter, not the app's presenter classes.
 */
package widget;

import androidx.leanback.widget.PresenterSelector;

import androidx.leanback.widget.Presenter;

/** Chooses the list presenter of each item of a fragment's list. */
public abstract class ItemPresenterSelector extends PresenterSelector {
    @Override
    public abstract Presenter getPresenter(Object item);
}
