/*
 * Presenter for a service-centre entry: VersionHolder binds a CurrentDevice's image, title and
 * description and puts a focus listener on the whole row. While the row has focus it gets
 * StringResolver's focus style and the value text is marked selected. Unbind removes the listener,
 * clears the image and texts, and deselects the value.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.CurrentDevice;
import com.syvivel.sports.R;

import helper.StringResolver;
import util.ImageLoader;

public final class VersionFactory extends BasePresenter {

  @Override
  public BaseHolder createViewHolder(View view) {
    return new VersionHolder(view);
  }

  @Override
  public int getLayoutId() {
    return R.layout.service_center_version_view;
  }

  public static final class VersionHolder extends BaseHolder {

    public final ImageView icon;

    public final TextView title;

    public final TextView value;

    public VersionHolder(View view) {
      super(view);
      this.icon = view.findViewById(R.id.sc_iv_image);
      this.title = view.findViewById(R.id.sc_tv_title);
      this.value = view.findViewById(R.id.sc_tv_val);
    }

    @Override
    public void bind(Object obj) {
      // The focus listener is installed before the type check, so a row bound to something other
      // than a CurrentDevice still reacts to focus.
      this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
          VersionFactory.VersionHolder.onItemFocusChanged(VersionFactory.VersionHolder.this, view, hasFocus);
        }
      });
      if (obj instanceof CurrentDevice) {
        CurrentDevice currentDevice = (CurrentDevice) obj;
        ImageLoader.INSTANCE.loadImage(this.icon, currentDevice.getBg_img());
        if (this.title != null) {
          this.title.setText(currentDevice.getTitle());
        }
        if (this.value != null) {
          this.value.setText(currentDevice.getDescription());
        }
      }
    }

    public static final void onItemFocusChanged(VersionHolder holder, View v, boolean hasFocus) {
      // Selection follows focus exactly, so the value view is selected only while the row is
      // focused.
      StringResolver.INSTANCE.applyFocusStyle(v, hasFocus);
      if (holder.value != null) {
        holder.value.setSelected(hasFocus);
      }
    }

    @Override
    public void unbind() {
      // Without a listener, focus changes on the recycled row do nothing until the next bind
      // installs a new one; the value is deselected before its text is cleared.
      this.itemView.setOnFocusChangeListener(null);
      ImageLoader.INSTANCE.clear(this.icon);
      if (this.title != null) {
        this.title.setText(null);
      }
      if (this.value != null) {
        this.value.setSelected(false);
      }
      if (this.value == null) {
        return;
      }
      this.value.setText(null);
    }
  }
}
