/*
 * Shows one background image. The presenter supplies the background_image_view layout and wraps
 * each inflated view in a holder that looks up the image view once. bind loads the bg_image of a
 * BackgroundData item into that view and ignores any other item type. unbind does nothing, so the
 * last image stays until the holder is bound again.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.BackgroundData;
import com.syvivel.sports.R;

import kotlin.jvm.internal.Intrinsics;

import util.ImageLoader;

public final class BackgroundPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.background_image_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new BackgroundViewHolder(view);
    }

    public final class BackgroundViewHolder extends BaseHolder {
        public final ImageView image;

        public BackgroundViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.image = view.findViewById(R.id.image);
        }

        @Override
        public void bind(Object data) {
            if (data instanceof BackgroundData) {
                // The load$default bridge lets ImageLoader fill in its own default for the
                // argument not passed here.
                ImageLoader.load$default(ImageLoader.INSTANCE, this.image, ((BackgroundData) data).getBg_image(), 0, 4, null);
            }
        }

        @Override
        public void unbind() {
        }
    }
}
