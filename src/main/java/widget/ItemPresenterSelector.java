package widget;

import androidx.leanback.widget.PresenterSelector;

import com.msisuzney.tv.waterfallayout.leanback.c_2;

/** Chooses the list presenter of each item of a fragment's list. */
public abstract class ItemPresenterSelector extends PresenterSelector {
    @Override
    public abstract c_2 getPresenter(Object item);
}
