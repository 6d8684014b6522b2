/*
 * Shows a point balance and a level as two text fields. The presenter inflates
 * view_gold_bean_level, and its holder finds both views once. bind writes getPoint and getLevel of
 * a PointObject as decimal strings and ignores other items. unbind leaves the text as it is, so
 * the values stay until the next bind.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.PointObject;
import com.syvivel.sports.R;

import kotlin.jvm.internal.Intrinsics;

public final class GoldBeanLevelPresenter extends BasePresenter {

    @Override
    public int getLayoutId() {
        return R.layout.view_gold_bean_level;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new GoldBeanLevelViewHolder(view);
    }

    public final class GoldBeanLevelViewHolder extends BaseHolder {
        public final TextView goldBeanText;
        public final TextView levelText;

        public GoldBeanLevelViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.goldBeanText = view.findViewById(R.id.v_gold_bean);
            this.levelText = view.findViewById(R.id.v_level);
        }

        @Override
        public void bind(Object data) {
            if (data instanceof PointObject) {
                // String.valueOf keeps setText from treating a numeric value as a string resource
                // id.
                this.goldBeanText.setText(String.valueOf(((PointObject) data).getPoint()));
                this.levelText.setText(String.valueOf(((PointObject) data).getLevel()));
            }
        }

        @Override
        public void unbind() {
        }
    }
}
