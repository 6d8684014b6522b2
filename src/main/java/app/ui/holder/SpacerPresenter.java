/*
 * Leanback presenter for blank gaps: onCreateViewHolder inflates null_view, onBindViewHolder
 * copies a Spacer's width and height into that view's existing layout params, and
 * onUnbindViewHolder sets both back to -2 (ViewGroup.LayoutParams.WRAP_CONTENT), so a recycled
 * view does not keep the previous spacer's size.
 */
package app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import com.syvivel.sports.R;

import model.Spacer;

public final class SpacerPresenter extends Presenter {

  @Override
  public void onBindViewHolder(ViewHolder holder, Object item) {
    // Non-Spacer items leave the view untouched; a null holder, view or layout params skips the
    // write. The params object is changed in place rather than passed to setLayoutParams.
    if (item instanceof Spacer) {
      ViewGroup.LayoutParams layoutParams = null;
      View itemView;
      ViewGroup.LayoutParams layoutParams2 = (holder == null || (itemView = holder.view) == null) ? null : itemView.getLayoutParams();
      if (layoutParams2 != null) {
        layoutParams2.width = ((Spacer) item).getWidth();
      }
      View view = holder == null ? null : holder.view;
      if (view != null) {
        layoutParams = view.getLayoutParams();
      }
      if (layoutParams == null) {
        return;
      }
      layoutParams.height = ((Spacer) item).getHeight();
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
    // attachToRoot is false: the parent only supplies layout params during inflation, and Leanback
    // attaches the returned view itself.
    return new ViewHolder(LayoutInflater.from(viewGroup == null ? null : viewGroup.getContext()).inflate(R.layout.null_view, viewGroup, false));
  }

  @Override
  public void onUnbindViewHolder(ViewHolder holder) {
    ViewGroup.LayoutParams layoutParams = null;
    View itemView;
    ViewGroup.LayoutParams layoutParams2 = (holder == null || (itemView = holder.view) == null) ? null : itemView.getLayoutParams();
    if (layoutParams2 != null) {
      layoutParams2.width = -2;
    }
    View view = holder == null ? null : holder.view;
    if (view != null) {
      layoutParams = view.getLayoutParams();
    }
    if (layoutParams == null) {
      return;
    }
    layoutParams.height = -2;
  }
}
