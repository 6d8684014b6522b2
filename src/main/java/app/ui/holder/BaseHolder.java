/*
 * Base of list-row holders for a leanback Presenter: subclasses supply bind and unbind, and may
 * keep an Rx subscription in the protected field for the presenter to read back. Shared helpers
 * tag views for default focus and fill up to three label images. The click listener is only stored
 * and returned here.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import java.util.List;

import listener.ItemClickListener;
import rx.Subscription;
import util.ImageLoader;

/**
 * Holder of one list row: BasePresenter binds items to it and unbinds it; the click listener is the
 * one its presenter handed on when it was created.
 */
public abstract class BaseHolder extends Presenter.ViewHolder {
    /**
     * The same view the base class was given, kept as a field under this name.
     */
    public final View itemView;

    protected Subscription subscription;

    private ItemClickListener clickListener;

    public BaseHolder(View view) {
        super(view);
        itemView = view;
    }

    public abstract void bind(Object data);

    public abstract void unbind();

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /** Tags the view with the host's focus tag, so the host can find its default focus. */
    public void bindFocusTag(View view, String focusTag) {
        // A null view is skipped without error.
        if (view != null) {
            view.setTag(focusTag);
        }
    }

    /** Tags the view with the host's focus tag and gives it the focus. */
    public void requestDefaultFocus(View view, String focusTag) {
        if (view != null) {
            bindFocusTag(view, focusTag);
            view.requestFocus();
        }
    }

    /** Shows the first label images in the three views; views without a label are hidden. */
    public void loadLabels(List<String> labelImages, ImageView first, ImageView second, ImageView third) {
        ImageView[] views = {first, second, third};
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                continue;
            }
            // With two labels, the first two views show them and the third is hidden. A null list
            // hides all three, and labels past the third are never shown.
            if (labelImages != null && i < labelImages.size()) {
                views[i].setVisibility(View.VISIBLE);
                ImageLoader.INSTANCE.loadImage(views[i], labelImages.get(i));
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }
}
