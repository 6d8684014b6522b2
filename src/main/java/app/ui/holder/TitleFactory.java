/*
 * Presenter for section titles: TitleHolder fills a text view and an optional icon from a
 * TitleItem and can also override the row's background colour and height. In each TitleItem field
 * checked here, zero or null means the view is left as it is.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivel.sports.R;

import helper.StringResolver;
import model.TitleItem;
import util.ImageLoader;

public final class TitleFactory extends BasePresenter {

  @Override
  public BaseHolder createViewHolder(View view) {
    return new TitleHolder(view);
  }

  @Override
  public int getLayoutId() {
    return R.layout.title_view;
  }

  public static final class TitleHolder extends BaseHolder {

    public final TextView title;

    public final ImageView icon;

    public TitleHolder(View view) {
      super(view);
      this.icon = view.findViewById(R.id.tv_iv_image);
      this.title = view.findViewById(R.id.tv_atv_title);
    }

    @Override
    public void bind(Object obj) {
      if (obj instanceof TitleItem) {
        // A titleRes of 0 means no resource, so the literal title is shown; any other value is
        // resolved through StringResolver and takes precedence over the literal.
        if (((TitleItem) obj).getTitleRes() == 0) {
          TextView textView = this.title;
          if (textView != null) {
            textView.setText(((TitleItem) obj).getTitle());
          }
        } else {
          TextView textView2 = this.title;
          if (textView2 != null) {
            textView2.setText(StringResolver.INSTANCE.getString(((TitleItem) obj).getTitleRes()));
          }
        }
        // A null image skips loading, and the icon keeps whatever unbind left in it.
        if (((TitleItem) obj).getImage() != null) {
          ImageLoader.loadImageDefault(ImageLoader.INSTANCE, this.icon, ((TitleItem) obj).getImage(), 0, 4, null);
        }
        // Background colour and height are written only when nonzero, and unbind resets neither,
        // so a recycled row keeps the last nonzero values until another item sets its own.
        if (((TitleItem) obj).getBackgroundColor() != 0) {
          this.itemView.setBackgroundColor(StringResolver.INSTANCE.getColor(((TitleItem) obj).getBackgroundColor()));
        }
        if (((TitleItem) obj).getHeight() != 0) {
          this.itemView.getLayoutParams().height = ((TitleItem) obj).getHeight();
        }
      }
    }

    @Override
    public void unbind() {
      TextView textView = this.title;
      if (textView != null) {
        textView.setText(null);
      }
      // Only the title and icon are reset here; the background and height set in bind stay.
      ImageLoader.INSTANCE.clear(this.icon);
    }
  }
}
