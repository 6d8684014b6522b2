/*
 * Supplies the layout and holder for a row with a register button and a login button. On bind the
 * holder subscribes to LoginFocusEvent on the RxBus, so each posted event moves focus to the
 * register button. Both buttons are wired to stamp the bound LoginData with a token and hand it to
 * the holder's click listener. unbind clears the button listeners and ends the subscription, so
 * bind and unbind are meant to run in pairs; a second bind without unbind overwrites the stored
 * subscription.
 */
package app.ui.holder;

import android.view.View;

import com.selrito.androidtv.mvp.data.LoginData;
import com.selrito.androidtv.ui.widget.LoginView;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import event.LoginFocusEvent;
import listener.ItemClickListener;
import rx.Subscription;
import common.RxBus;

public final class LoginPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.person_login_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new LoginViewHolder(view);
    }

    public static final class LoginViewHolder extends BaseHolder {
        /**
         * Assigned in bind and ended in unbind; it stays null until the first bind.
         */
        public Subscription subscription;
        public final LoginView registerButton;
        public final LoginView loginButton;

        public LoginViewHolder(View view) {
            super(view);
            // findViewById returns null when the layout lacks the id, which is why every use of
            // either button below is null-checked.
            this.registerButton = view.findViewById(R.id.person_btn_register);
            this.loginButton = view.findViewById(R.id.person_btn_login);
        }

        @Override
        public void bind(final Object data) {
            // The lambda holds this holder, so the bus keeps it reachable until unbind
            // unsubscribes.
            this.subscription = RxBus.Companion.getInstance().subscribe(LoginFocusEvent.class, (event) -> onRequestFocus(LoginViewHolder.this, event));
            LoginView button = registerButton;
            if (button != null) {
                // Only the register button gets the presenter's click listener here, while unbind
                // resets it on both buttons.
                button.setPresenterListener(getClickListener());
            }
            button = registerButton;
            if (button != null) {
                button.setShowLeft(true);
            }
            button = registerButton;
            if (button != null) {
                button.setOnClickListener((view) -> onRegisterClick(data, LoginViewHolder.this, view));
            }
            button = registerButton;
            if (button != null) {
                ExtensionUtilKt.setupClickable(button);
            }
            button = loginButton;
            if (button != null) {
                button.setOnClickListener((view) -> onLoginClick(data, LoginViewHolder.this, view));
            }
            button = loginButton;
            if (button != null) {
                ExtensionUtilKt.setupClickable(button);
            }
        }

        public static final void onRequestFocus(LoginViewHolder holder, LoginFocusEvent event) {
            LoginView button = holder.registerButton;
            if (button != null) {
                button.requestFocus();
            }
        }

        /**
         * Data that is not LoginData makes the click do nothing. Otherwise the token is written
         * into the bound object before the listener sees it, so the listener tells the two buttons
         * apart only by reading that token.
         */
        public static final void onRegisterClick(Object data, LoginViewHolder holder, View view) {
            if (data instanceof LoginData) {
                // token "1" marks the register button
                ((LoginData)data).setToken("1");
                ItemClickListener listener = holder.getClickListener();
                if (listener != null) {
                    listener.onItemClick(data);
                }
            }

        }

        /**
         * Same path as onRegisterClick but with token "2"; both handlers write the same object, so
         * its token always reflects the button clicked last.
         */
        public static final void onLoginClick(Object data, LoginViewHolder holder, View view) {
            if (data instanceof LoginData) {
                // token "2" marks the login button
                ((LoginData)data).setToken("2");
                ItemClickListener listener = holder.getClickListener();
                if (listener != null) {
                    listener.onItemClick(data);
                }
            }

        }

        @Override
        public void unbind() {
            LoginView button = this.registerButton;
            if (button != null) {
                button.setPresenterListener(null);
            }

            button = this.registerButton;
            if (button != null) {
                button.setOnClickListener(null);
            }

            button = this.loginButton;
            if (button != null) {
                button.setPresenterListener(null);
            }

            button = this.loginButton;
            if (button != null) {
                button.setOnClickListener(null);
            }

            // The subscription is still null when unbind runs before any bind.
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }

        }
    }
}
