/*
 * Shows a service card whose two texts depend on the ServiceConnect item's QR type: type 1 gets
 * the back texts and a focus style listener, and type 2 gets the agreement texts. The presenter
 * supplies the layout and creates the holder, and unbind removes the focus listener.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.ServiceConnect;
import com.syvivel.sports.R;

import helper.StringResolver;

public final class ServiceConnectPresenter extends BasePresenter {

    @Override
    public int getLayoutId() {
        return R.layout.service_center_connect_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ServiceConnectViewHolder(view);
    }

    public static final class ServiceConnectViewHolder extends BaseHolder {

        public final TextView firstText;
        public final TextView secondText;

        public ServiceConnectViewHolder(View view) {
            super(view);
            this.firstText = view.findViewById(R.id.appback1);
            this.secondText = view.findViewById(R.id.appback2);
        }

        @Override
        public void bind(Object item) {
            if (item instanceof ServiceConnect) {
                // Any other QR type, or an item that is not a ServiceConnect, leaves both texts
                // and the focus listener as they were.
                switch (((ServiceConnect) item).getQrType()) {
                    case 1:
                        if (this.firstText != null) {
                            this.firstText.setText(R.string.service_appback1);
                        }
                        if (this.secondText != null) {
                            this.secondText.setText(R.string.service_appback2);
                        }
                        this.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                            onAgreementFocus(v, hasFocus);
                        });
                        break;
                    // Type 2 sets only the texts and installs no focus listener.
                    case 2:
                        if (this.firstText != null) {
                            this.firstText.setText(R.string.service_appAgreement1);
                        }
                        if (this.secondText != null) {
                            this.secondText.setText(R.string.service_appAgreement2);
                        }
                }
            }
        }

        public static void onAgreementFocus(View view, boolean hasFocus) {
            // Only the view, focus flag and 1.0F scale are passed; the rest take their defaults.
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus, 1.0F);
        }

        @Override
        public void unbind() {
            // Removes the listener that a type 1 bind installed; for other types there is none to
            // remove.
            this.itemView.setOnFocusChangeListener(null);
        }
    }
}
