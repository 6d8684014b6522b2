/*
 * Shows one question-and-answer entry: two fixed icons, for question and answer, plus the two
 * texts of a ServiceQA. Focus styling goes through StringResolver with an explicit third argument
 * of 1.0f. The focus listener is installed before the item type is checked, so any item gets it.
 * unbind removes the listener, clears both icons and blanks both texts.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.ServiceQA;
import com.syvivel.sports.R;

import helper.StringResolver;

import util.ImageLoader;

public final class ServiceQAPresenter extends BasePresenter {

    public ServiceQAPresenter() {
        super();
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ServiceQAViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.service_center_qa_view;
    }

    public static final class ServiceQAViewHolder extends BaseHolder {

        public final ImageView questionIcon;
        public final ImageView answerIcon;
        public final TextView questionText;
        public final TextView answerText;

        public ServiceQAViewHolder(View view) {
            super(view);

            questionIcon = view.findViewById(R.id.sc_iv_q);
            answerIcon = view.findViewById(R.id.sc_iv_a);
            questionText = view.findViewById(R.id.sc_tv_q);
            answerText = view.findViewById(R.id.sc_tv_a);
        }

        @Override
        public void bind(Object item) {
            // Installed before the type check, so non-ServiceQA items still get focus styling.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                StringResolver.INSTANCE.applyFocusStyle(v, hasFocus, 1.0f);
            });

            if(!(item instanceof ServiceQA)) {
                return;
            }
            // The icons are fixed drawables, but unbind clears them, so each bind has to load them
            // again.
            ImageLoader.INSTANCE.loadResource(questionIcon, R.drawable.service_center_q);
            ImageLoader.INSTANCE.loadResource(answerIcon, R.drawable.service_center_a);

            if(questionText != null) {
                questionText.setText(((ServiceQA) item).getQ());
            }

            if(answerText != null) {
                answerText.setText(((ServiceQA) item).getA());
            }
        }

        @Override
        public void unbind() {
            // Reverses bind so a recycled holder shows no old text or icons.
            itemView.setOnFocusChangeListener(null);
            ImageLoader.INSTANCE.clear(questionIcon);
            ImageLoader.INSTANCE.clear(answerIcon);

            if(questionText != null) {
                questionText.setText(null);
            }

            if(answerText != null) {
                answerText.setText(null);
            }
        }

    }
}
