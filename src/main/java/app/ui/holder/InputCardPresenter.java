/*
 * Shows a text input card for a UserCardInputData item: the input is limited by a CardInputFilter,
 * and pressing the OK button copies the typed text into the item and hands the item to the
 * holder's click listener. The presenter supplies the layout and creates one InputCardViewHolder
 * per view. bind wires the input and the button, and unbind clears the text and the button
 * listeners so a recycled view starts empty.
 */
package app.ui.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.UserCardInputData;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import listener.ItemClickListener;

/**
 * [InputCardPresenter] creates new [InputCardViewHolder] and supports [UserCardInputData] with [ItemClickListener].
 * present for the Input type card view.
 */
public final class InputCardPresenter extends BasePresenter {

    /**
     * Tag passed to bindFocusTag for the input view at each bind; it is fixed when the presenter
     * is constructed.
     */
    public final String focusTag;

    /**
     * Input presenter constructor.
     *
     * @param focusTag the focus tag applied to the input view
     */
    public InputCardPresenter(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_list_card_input_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new InputCardViewHolder(view);
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    public final class InputCardViewHolder extends BaseHolder {

        public final EditText input;
        public final TextView okButton;

        public InputCardViewHolder(View view) {
            super(view);
            this.input = view.findViewById(R.id.clci_etv_input);
            this.okButton = view.findViewById(R.id.clci_tv_okbtn);
        }

        @Override
        public void bind(Object item) {
            // Any other item type leaves the view as it was, with no filter or click listener, so
            // onOkClick's cast to UserCardInputData only runs for matching items.
            if (!(item instanceof UserCardInputData)) {
                return;
            }
            bindFocusTag(this.input, getFocusTag());
            if (this.input != null) {
                // A new one-element filter array replaces whatever filters the input had,
                // including any set by the layout.
                this.input.setFilters(new CardInputFilter[]{new CardInputFilter()});
            }
            if (this.okButton != null) {
                this.okButton.setOnClickListener((v) -> onOkClick(this, item, v));
            }

            if (this.okButton != null) {
                ExtensionUtilKt.setupClickable(this.okButton);
            }
        }

        public static void onOkClick(InputCardViewHolder viewHolder, Object item, View v) {
            // The text is read when the button is clicked, not at bind time, so it holds what the
            // user typed after binding.
            String userInput = String.valueOf(viewHolder.input != null ? viewHolder.input.getText() : null);
            // An empty input, for example pressing OK before typing, returns without changing the
            // item or calling the listener.
            boolean valid = userInput.length() > 0;
            if (!valid) {
                return;
            }
            ((UserCardInputData) item).setInput_content(userInput);
            ItemClickListener listener = viewHolder.getClickListener();
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        @Override
        public void unbind() {
            if (this.okButton != null) {
                this.okButton.setOnFocusChangeListener(null);
            }
            if (this.okButton != null) {
                this.okButton.setOnClickListener(null);
            }
            if (this.input != null) {
                this.input.setText((CharSequence) null);
            }
            if (this.okButton != null) {
                // the button keeps its layout's label
                this.okButton.setText(R.string.card_input_ok);
            }
        }
    }
}
