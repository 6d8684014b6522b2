/*
 * Builds the profile cell showing the user's nickname, masked account, level, avatar and up to
 * three label images. Values kept in UserSession override the ones in the bound UserInfo, both on
 * bind and whenever a HeadChangeEvent arrives through the RxBus. A FocusRequestEvent on the same
 * bus moves focus to the cell, and clicking it records a tracking event and opens the person info
 * screen. The factory's focusTag is attached to the cell on every bind.
 */
package app.ui.holder;

import rx.Subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.UserInfo;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.AccountMasker;
import helper.Navigator;
import helper.StringResolver;
import helper.EventTracker;

import event.FocusRequestEvent;
import event.HeadChangeEvent;

import kotlin.text.StringsKt;

import util.ImageLoader;
import common.RxBus;

import session.UserSession;

public final class PersonInfoFactory extends BasePresenter {

    /**
     * Not static, so bind can read the enclosing factory's focusTag through getFocusTag.
     */
    public final class PersonInfoHolder extends BaseHolder {
        public final ListenerFocusLineFeedFrameLayout container;
        public final ImageView headImage;
        public final TextView nameText;
        public final TextView accountText;
        public final TextView levelText;
        public final ImageView labelImage1;
        public final ImageView labelImage2;
        public final ImageView labelImage3;
        /**
         * Both subscriptions are created in bind and released in unbind: the FocusRequestEvent one
         * through its own unsubscribe, the HeadChangeEvent one through the RxBus.
         */
        public Subscription subscription;
        public Subscription eventSubscription;

        public PersonInfoHolder(View view) {
            super(view);
            container = view.findViewById(R.id.person_info_parent);
            headImage = view.findViewById(R.id.person_info_head);
            nameText = view.findViewById(R.id.person_info_name);
            accountText = view.findViewById(R.id.person_info_account);
            levelText = view.findViewById(R.id.person_info_level);
            labelImage1 = view.findViewById(R.id.il_iv_label1);
            labelImage2 = view.findViewById(R.id.il_iv_label2);
            labelImage3 = view.findViewById(R.id.il_iv_label3);
        }

        @Override
        public void bind(Object data) {
            if (!(data instanceof UserInfo)) return;
            // Hands the container the same click listener the presenter gave this holder.
            if (container != null) container.setPresenterListener(getClickListener());
            itemView.setOnFocusChangeListener((v, hasFocus) -> onInfoFocusChange(v, hasFocus));
            // Any FocusRequestEvent makes this cell request focus; the event's content is not
            // read.
            subscription = RxBus.Companion.getInstance().subscribe(FocusRequestEvent.class,
                    event -> onFocusRequested(PersonInfoHolder.this, event));
            refreshInfo((UserInfo) data);
            bindFocusTag(itemView, getFocusTag());
            itemView.setOnClickListener(v -> onInfoClick(PersonInfoHolder.this, v));
            ExtensionUtilKt.setupClickable(itemView);
            eventSubscription = RxBus.Companion.getInstance().subscribe(HeadChangeEvent.class,
                    event -> onHeadPortraitChanged(data, PersonInfoHolder.this, event));
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(headImage);
            if (nameText != null) nameText.setText(null);
            if (accountText != null) accountText.setText(null);
            if (levelText != null) levelText.setText(null);
            ImageLoader.INSTANCE.clear(labelImage1);
            ImageLoader.INSTANCE.clear(labelImage2);
            ImageLoader.INSTANCE.clear(labelImage3);
            RxBus.Companion.getInstance().unsubscribe(eventSubscription);
            if (subscription != null) subscription.unsubscribe();
        }

        public static void onInfoFocusChange(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        public static void onFocusRequested(PersonInfoHolder holder, FocusRequestEvent event) {
            if (null != holder.itemView) holder.itemView.requestFocus();
        }

        public static void onInfoClick(PersonInfoHolder holder, View view) {
            // The tracking call uses a fixed event id and label, independent of the bound data.
            EventTracker.INSTANCE.trackEvent(holder.itemView.getContext(), "person_info", "个人信息入口");
            Navigator.INSTANCE.openPersonInfo(holder.itemView.getContext());
        }

        public static void onHeadPortraitChanged(Object data, PersonInfoHolder holder, HeadChangeEvent event) {
            // Writes the new portrait into the UserInfo before refreshing. If UserSession holds a
            // non-blank avatar URL, refreshInfo still shows that URL, so the change is visible
            // only while the session avatar is blank.
            final UserInfo info = (UserInfo) data;
            info.setHead_portrait(event.getHeadPortrait());
            holder.refreshInfo(info);
        }

        public final void refreshInfo(UserInfo info) {
            // values stored in the session take precedence over the ones in the user info
            String nickName = UserSession.Companion.getInstance(itemView.getContext()).getNickName();
            // A null, empty or whitespace-only session nickname counts as missing; for example a
            // session nickname of " " falls back to info.getNick_name(), each shown after the
            // person_nickname string.
            final boolean nickEmpty = (nickName == null || StringsKt.isBlank(nickName));
            if (nickEmpty) {
                String name = itemView.getContext().getString(R.string.person_nickname) + info.getNick_name();
                if (nameText != null) {
                    nameText.setText(name);
                }
            } else {
                String name = itemView.getContext().getString(R.string.person_nickname) + nickName;
                if (nameText != null) {
                    nameText.setText(name);
                }
            }

            // The account is shown only after AccountMasker.mask has transformed the user name,
            // appended to the person_account string.
            String accountLabel = itemView.getContext().getString(R.string.person_account)
                    + AccountMasker.INSTANCE.mask(info.getUser_name());
            if (accountText != null) {
                accountText.setText(accountLabel);
            }
            if (levelText != null) {
                levelText.setText(info.getLevel());
            }

            String avatarUrl = UserSession.Companion.getInstance(itemView.getContext()).getAvatarUrl();
            // Same fallback as the nickname: a blank session avatar URL means the UserInfo's head
            // portrait is loaded instead.
            if (avatarUrl == null || StringsKt.isBlank(avatarUrl)) {
                ImageLoader.INSTANCE.loadImage(headImage, info.getHead_portrait());
            } else {
                ImageLoader.INSTANCE.loadImage(headImage, avatarUrl);
            }
            loadLabels(info.getLabel_images(), labelImage1, labelImage2, labelImage3);
        }
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new PersonInfoHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_info_view;
    }

    public final String focusTag;

    public PersonInfoFactory(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    public final String getFocusTag() {
        return this.focusTag;
    }
}
