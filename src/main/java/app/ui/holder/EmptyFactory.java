/*
 * Supplies a placeholder card: the presenter inflates card_list_none_view, and its holder's bind
 * and unbind do nothing, so the layout always appears exactly as inflated.
 */
package app.ui.holder;

import android.view.View;

import com.syvivel.sports.R;

public final class EmptyFactory extends BasePresenter {

  @Override
  public BaseHolder createViewHolder(View view) {
    return new EmptyHolder(view);
  }

  @Override
  public int getLayoutId() {
    return R.layout.card_list_none_view;
  }

  public static final class EmptyHolder extends BaseHolder {
    public EmptyHolder(View view) {
      super(view);
    }

    @Override
    public void bind(Object obj) {
    }

    @Override
    public void unbind() {
    }
  }
}
