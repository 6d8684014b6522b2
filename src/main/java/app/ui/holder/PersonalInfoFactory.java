/*
 * Renders the account card: the holder looks up its views once, then bind fills the avatar,
 * labels, nickname, masked account name and level from a UserInfo, preferring a non-blank session
 * avatar and nickname. Bind also subscribes to HeadChangeEvent on RxBus and wires click and focus
 * listeners on the nickname, phone and logout buttons and six header frames; every listener
 * forwards to a static handler that is passed the holder explicitly. Header handlers go through
 * selectHeader and updateHeaderFocus, which test the portrait URL to see whether an index is
 * already current. The subscription field holds only the latest bind's subscription, so each bind
 * needs a matching unbind.
 */
package app.ui.holder;

import rx.Subscription;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.UserInfo;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import common.Logger;
import config.AppConfig;
import event.HeadChangeEvent;
import helper.AccountMasker;
import helper.DialogHelper;
import helper.EventTracker;
import helper.StringResolver;
import listener.ItemClickListener;
import session.UserSession;
import util.ImageLoader;
import common.RxBus;

public final class PersonalInfoFactory extends BasePresenter {

  @Override
  public BaseHolder createViewHolder(View view) {
    return new PersonalInfoHolder(view);
  }

  @Override
  public int getLayoutId() {
    return R.layout.personal_info_view;
  }

  /**
   * Unlike the other holders in this package, this one is a non-static inner class, so each
   * instance keeps a reference to the factory that created it.
   */
  public final class PersonalInfoHolder extends BaseHolder {

    /**
     * Written by each bind and passed to RxBus.unsubscribe in unbind; a second bind without an
     * unbind overwrites it, and the earlier subscription can then no longer be released here.
     */
    public Subscription subscription;

    /**
     * Shows whichever portrait was loaded last: the session URL or UserInfo portrait from bind, or
     * the portrait from a later HeadChangeEvent.
     */
    public final ImageView avatar;
    
    public final TextView nickName;
    
    public final TextView nickButton;
    
    public final TextView name;
    
    public final TextView nameButton;

    public final TextView level;

    public final ImageView label1;
    
    public final ImageView label2;

    public final ImageView label3;
    
    public final TextView logout;
    
    /**
     * The six headerNText views are markers for the header frames below: updateHeaderFocus shows
     * one while its frame has focus, and selectHeader hides it on a click.
     */
    public final TextView header1Text;
    
    public final TextView header2Text;
    
    public final TextView header3Text;
    
    public final TextView header4Text;
    
    public final TextView header5Text;
    
    public final TextView header6Text;
    
    /**
     * The six header frames are the focusable, clickable targets; frame N is always paired with
     * headerNText and index N in the handlers.
     */
    public final FrameLayout header1Frame;
    
    public final FrameLayout header2Frame;
    
    public final FrameLayout header3Frame;
    
    public final FrameLayout header4Frame;
    
    public final FrameLayout header5Frame;
    
    public final FrameLayout header6Frame;

    public PersonalInfoHolder(View view) {
      super(view);
      // findViewById returns null for an id the layout lacks, which is why bind and unbind
      // null-check the text views and frames; the avatar and label images are passed to
      // ImageLoader unchecked.
      this.avatar = view.findViewById(R.id.piv_iv_head);
      this.nickName = view.findViewById(R.id.piv_tv_nick_name);
      this.nickButton = view.findViewById(R.id.piv_tv_nick_btn);
      this.name = view.findViewById(R.id.piv_tv_name);
      this.nameButton = view.findViewById(R.id.piv_tv_name_btn);
      this.level = view.findViewById(R.id.piv_tv_level);
      this.label1 = view.findViewById(R.id.il_iv_label1);
      this.label2 = view.findViewById(R.id.il_iv_label2);
      this.label3 = view.findViewById(R.id.il_iv_label3);
      this.logout = view.findViewById(R.id.piv_tv_logout);
      this.header1Text = view.findViewById(R.id.header1);
      this.header2Text = view.findViewById(R.id.header2);
      this.header3Text = view.findViewById(R.id.header3);
      this.header4Text = view.findViewById(R.id.header4);
      this.header5Text = view.findViewById(R.id.header5);
      this.header6Text = view.findViewById(R.id.header6);
      this.header1Frame = view.findViewById(R.id.r_header1);
      this.header2Frame = view.findViewById(R.id.r_header2);
      this.header3Frame = view.findViewById(R.id.r_header3);
      this.header4Frame = view.findViewById(R.id.r_header4);
      this.header5Frame = view.findViewById(R.id.r_header5);
      this.header6Frame = view.findViewById(R.id.r_header6);
    }

    @Override
    public void bind(Object obj) {
      // With the config flag set, the nickname and phone buttons go through ExtensionUtilKt.hide
      // on every bind, whatever item arrives; neither bind nor unbind reverses this, so a recycled
      // holder keeps them hidden.
      if (AppConfig.INSTANCE.getConfig().getHidePhoneLcn()) {
        if (this.nickButton != null) {
          ExtensionUtilKt.hide(this.nickButton);
        }
        if (this.nameButton != null) {
          ExtensionUtilKt.hide(this.nameButton);
        }
      }
      // Any other object skips the rest of bind, so it gets no new subscription and no fresh
      // listeners.
      if (obj instanceof UserInfo) {
        UserSession.Companion companion = UserSession.Companion;
        // The session avatar URL wins; when it is null or only whitespace the UserInfo portrait is
        // loaded instead. Example: a session URL of " " is blank, so getHead_portrait() is used.
        String headPortrait = companion.getInstance(this.itemView.getContext()).getAvatarUrl();
        if (headPortrait == null || kotlin.text.StringsKt.isBlank(headPortrait)) {
          ImageLoader.INSTANCE.loadImage(this.avatar, ((UserInfo) obj).getHead_portrait());
        }
        else {
          ImageLoader.INSTANCE.loadImage(this.avatar, headPortrait);
        }
        UserInfo userInfo = (UserInfo) obj;
        loadLabels(userInfo.getLabel_images(), this.label1, this.label2, this.label3);
        // Same precedence for the nickname: a non-blank session nickname replaces the one carried
        // by UserInfo.
        String nick = companion.getInstance(this.itemView.getContext()).getNickName();
        if (nick == null || kotlin.text.StringsKt.isBlank(nick)) {
          if (this.nickName != null) {
            this.nickName.setText(userInfo.getNick_name());
          }
        } else {
          if (this.nickName != null) {
            this.nickName.setText(nick);
          }
        }
        if (this.name != null) {
          // Only the masked form of the user name is ever set on this view.
          this.name.setText(AccountMasker.INSTANCE.mask(userInfo.getUser_name()));
        }
        if (this.level != null) {
          this.level.setText(userInfo.getLevel());
        }
        // A HeadChangeEvent reloads the avatar from the event's portrait, so the avatar updates
        // without rebinding.
        this.subscription = RxBus.Companion.getInstance().subscribe(HeadChangeEvent.class, event -> onHeadChanged(this, event));
        if (this.nickButton != null) {
          // Each listener is a thin adapter to a static handler, passing the outer holder
          // explicitly rather than capturing its fields.
          this.nickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onNickClick(PersonalInfoFactory.PersonalInfoHolder.this, view);
            }
          });
        }
        if (this.nickButton != null) {
          ExtensionUtilKt.setupClickable(this.nickButton);
        }
        if (this.nameButton != null) {
          this.nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onPhoneClick(PersonalInfoFactory.PersonalInfoHolder.this, view);
            }
          });
        }
        if (this.nameButton != null) {
          ExtensionUtilKt.setupClickable(this.nameButton);
        }
        if (this.logout != null) {
          this.logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onLogoutClick(PersonalInfoFactory.PersonalInfoHolder.this, view);
            }
          });
        }
        if (this.logout != null) {
          ExtensionUtilKt.setupClickable(this.logout);
        }
        if (this.header1Frame != null) {
          this.header1Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              // Header listeners also capture obj, so a click or focus change acts on the UserInfo
              // from the bind that installed them; the cast inside the handlers holds because this
              // code runs only after the instanceof check.
              PersonalInfoFactory.PersonalInfoHolder.onHeader1Click(PersonalInfoFactory.PersonalInfoHolder.this, obj, view);
            }
          });
        }
        if (this.header1Frame != null) {
          ExtensionUtilKt.setupClickable(this.header1Frame);
        }
        if (this.header1Frame != null) {
          this.header1Frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader1Focus(PersonalInfoFactory.PersonalInfoHolder.this, obj, view, hasFocus);
            }
          });
        }
        if (this.header2Frame != null) {
          ExtensionUtilKt.setupClickable(this.header2Frame);
        }
        if (this.header2Frame != null) {
          this.header2Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader2Click(PersonalInfoFactory.PersonalInfoHolder.this, obj, view);
            }
          });
        }
        if (this.header2Frame != null) {
          this.header2Frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader2Focus(PersonalInfoFactory.PersonalInfoHolder.this, obj, view, hasFocus);
            }
          });
        }
        if (this.header3Frame != null) {
          this.header3Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader3Click(PersonalInfoFactory.PersonalInfoHolder.this, obj, view);
            }
          });
        }
        if (this.header3Frame != null) {
          this.header3Frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader3Focus(PersonalInfoFactory.PersonalInfoHolder.this, obj, view, hasFocus);
            }
          });
        }
        if (this.header3Frame != null) {
          ExtensionUtilKt.setupClickable(this.header3Frame);
        }
        if (this.header4Frame != null) {
          this.header4Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader4Click(PersonalInfoFactory.PersonalInfoHolder.this, obj, view);
            }
          });
        }
        if (this.header4Frame != null) {
          this.header4Frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader4Focus(PersonalInfoFactory.PersonalInfoHolder.this, obj, view, hasFocus);
            }
          });
        }
        if (this.header4Frame != null) {
          ExtensionUtilKt.setupClickable(this.header4Frame);
        }
        if (this.header5Frame != null) {
          this.header5Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader5Click(PersonalInfoFactory.PersonalInfoHolder.this, obj, view);
            }
          });
        }
        if (this.header5Frame != null) {
          this.header5Frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader5Focus(PersonalInfoFactory.PersonalInfoHolder.this, obj, view, hasFocus);
            }
          });
        }
        if (this.header5Frame != null) {
          ExtensionUtilKt.setupClickable(this.header5Frame);
        }
        if (this.header6Frame != null) {
          this.header6Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader6Click(PersonalInfoFactory.PersonalInfoHolder.this, obj, view);
            }
          });
        }
        if (this.header6Frame != null) {
          this.header6Frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
              PersonalInfoFactory.PersonalInfoHolder.onHeader6Focus(PersonalInfoFactory.PersonalInfoHolder.this, obj, view, hasFocus);
            }
          });
        }
        if (this.header6Frame != null) {
          ExtensionUtilKt.setupClickable(this.header6Frame);
        }
      }
    }

    /**
     * Runs for every HeadChangeEvent while subscribed and loads the event's portrait straight into
     * the avatar, without the session-versus-UserInfo choice made in bind.
     */
    public static final void onHeadChanged(PersonalInfoHolder holder, HeadChangeEvent event) {
      ImageLoader.INSTANCE.loadImage(holder.avatar, event.getHeadPortrait());
    }

    /**
     * Opens the bind-nickname dialog in the card's context, then tracks a personal_info event
     * labelled with the same string resource resolved to text.
     */
    public static final void onNickClick(PersonalInfoHolder holder, View v) {
      DialogHelper.INSTANCE.showDialog(holder.itemView.getContext(), R.string.d_bind_nickname);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.d_bind_nickname));
    }

    /**
     * Same as onNickClick, but for the phone-binding dialog and its label.
     */
    public static final void onPhoneClick(PersonalInfoHolder holder, View v) {
      DialogHelper.INSTANCE.showDialog(holder.itemView.getContext(), R.string.d_bind_phone);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.d_bind_phone));
    }

    /**
     * Calls StringResolver.logout and sets the logged-out flag before tracking; the click listener
     * is told last, with the string "logout", and when no listener is set the logout still happens
     * but nobody is notified.
     */
    public static final void onLogoutClick(PersonalInfoHolder holder, View v) {
      StringResolver.INSTANCE.logout();
      StringResolver.INSTANCE.setLoggedOut(true);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.person_logout));
      ItemClickListener listener = holder.getClickListener();
      if (listener != null) {
        listener.onItemClick("logout");
      }
    }

    /**
     * Header click handlers 1 to 6 differ only in the text view and index N: selectHeader receives
     * N, and the tracked label is the edit_head text with N appended, e.g. that text followed by
     * "3" for header 3.
     */
    public static final void onHeader1Click(PersonalInfoHolder holder, Object obj, View v) {
      holder.selectHeader(holder.header1Text, (UserInfo) obj, 1);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.edit_head) + "1");
    }

    /**
     * Focus handlers pass the focused frame as the view to style and the matching header text as
     * the marker to show or hide.
     */
    public static final void onHeader1Focus(PersonalInfoHolder holder, Object obj, View v, boolean hasFocus) {
      holder.updateHeaderFocus(v, holder.header1Text, hasFocus, 1, (UserInfo) obj);
    }

    public static final void onHeader2Click(PersonalInfoHolder holder, Object obj, View v) {
      holder.selectHeader(holder.header2Text, (UserInfo) obj, 2);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.edit_head) + "2");
    }

    /**
     * Header 2: frame header2Frame, marker header2Text, index 2.
     */
    public static final void onHeader2Focus(PersonalInfoHolder holder, Object obj, View v, boolean hasFocus) {
      holder.updateHeaderFocus(v, holder.header2Text, hasFocus, 2, (UserInfo) obj);
    }

    public static final void onHeader3Click(PersonalInfoHolder holder, Object obj, View v) {
      holder.selectHeader(holder.header3Text, (UserInfo) obj, 3);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.edit_head) + "3");
    }

    /**
     * Header 3: frame header3Frame, marker header3Text, index 3.
     */
    public static final void onHeader3Focus(PersonalInfoHolder holder, Object obj, View v, boolean hasFocus) {
      holder.updateHeaderFocus(v, holder.header3Text, hasFocus, 3, (UserInfo) obj);
    }

    public static final void onHeader4Click(PersonalInfoHolder holder, Object obj, View v) {
      holder.selectHeader(holder.header4Text, (UserInfo) obj, 4);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.edit_head) + "4");
    }

    /**
     * Header 4: frame header4Frame, marker header4Text, index 4.
     */
    public static final void onHeader4Focus(PersonalInfoHolder holder, Object obj, View v, boolean hasFocus) {
      holder.updateHeaderFocus(v, holder.header4Text, hasFocus, 4, (UserInfo) obj);
    }

    public static final void onHeader5Click(PersonalInfoHolder holder, Object obj, View v) {
      holder.selectHeader(holder.header5Text, (UserInfo) obj, 5);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.edit_head) + "5");
    }

    /**
     * Header 5: frame header5Frame, marker header5Text, index 5.
     */
    public static final void onHeader5Focus(PersonalInfoHolder holder, Object obj, View v, boolean hasFocus) {
      holder.updateHeaderFocus(v, holder.header5Text, hasFocus, 5, (UserInfo) obj);
    }

    public static final void onHeader6Click(PersonalInfoHolder holder, Object obj, View v) {
      holder.selectHeader(holder.header6Text, (UserInfo) obj, 6);
      EventTracker statsReporter = EventTracker.INSTANCE;
      Context context = v.getContext();
      statsReporter.trackEvent(context, "personal_info", StringResolver.INSTANCE.getString(R.string.edit_head) + "6");
    }

    /**
     * Header 6: frame header6Frame, marker header6Text, index 6.
     */
    public static final void onHeader6Focus(PersonalInfoHolder holder, Object obj, View v, boolean hasFocus) {
      holder.updateHeaderFocus(v, holder.header6Text, hasFocus, 6, (UserInfo) obj);
    }

    /**
     * Clears images and the user's texts so a recycled view shows nothing stale (the buttons and
     * header markers keep their layout labels), then drops the bus subscription so events no
     * longer reach this holder.
     */
    @Override
    public void unbind() {
      ImageLoader imageLoader = ImageLoader.INSTANCE;
      imageLoader.clear(this.avatar);
      imageLoader.clear(this.label1);
      imageLoader.clear(this.label2);
      imageLoader.clear(this.label3);

      if (this.nickName != null) {
        this.nickName.setText(null);
      }
      if (this.nickButton != null) {
        this.nickButton.setText(R.string.d_bind_nickname);
      }
      if (this.name != null) {
        this.name.setText(null);
      }
      if (this.nameButton != null) {
        this.nameButton.setText(R.string.d_bind_phone);
      }
      if (this.level != null) {
        this.level.setText(null);
      }
      if (this.logout != null) {
        this.logout.setText(R.string.person_logout);
      }
      if (this.header1Text != null) {
        this.header1Text.setText(R.string.edit_head);
      }
      if (this.header2Text != null) {
        this.header2Text.setText(R.string.edit_head);
      }
      if (this.header3Text != null) {
        this.header3Text.setText(R.string.edit_head);
      }
      if (this.header4Text != null) {
        this.header4Text.setText(R.string.edit_head);
      }
      if (this.header5Text != null) {
        this.header5Text.setText(R.string.edit_head);
      }
      if (this.header6Text != null) {
        this.header6Text.setText(R.string.edit_head);
      }
      // The field is not nulled after unsubscribing; it keeps the released object until the next
      // bind replaces it.
      RxBus.Companion.getInstance().unsubscribe(this.subscription);
    }

    // Picking the header that is already the user's portrait does nothing.
    public final void selectHeader(View view, UserInfo item, int index) {
      Logger.INSTANCE.print("changeHeader " + index);
      // An index is current when the portrait URL contains "header_5x_" + index + '.', checked
      // case-sensitively; the dot keeps index 3 from matching a URL containing header_5x_30.
      if (kotlin.text.StringsKt.contains(item.getHead_portrait(), "header_5x_" + index + '.', false)) {
        return;
      }
      // The chosen index is stored on the bound UserInfo itself, so the same object handed to the
      // listener carries it, and the clicked header's marker is hidden.
      item.setHeader_index(index);
      if (view != null) {
        view.setVisibility(View.INVISIBLE);
      }
      // With no click listener the index is still stored and the marker hidden, but the choice
      // goes no further.
      ItemClickListener listener = getClickListener();
      if (listener == null) {
        return;
      }
      listener.onItemClick(item);
    }

    // The marker view is shown only while a header other than the current portrait has focus.
    public final void updateHeaderFocus(View view, View marker, boolean focused, int index, UserInfo item) {
      // applyFocusStyle receives 1.05f and the circular focus drawable on every focus change,
      // whether or not the header is current.
      StringResolver.INSTANCE.applyFocusStyle(view, focused, 1.05f, R.drawable.focus_background_circle);
      // Outcomes: focused and not current sets the marker VISIBLE; focused and current, or focus
      // lost, falls through to INVISIBLE. A null marker returns early in each branch, after the
      // style has been applied.
      if (focused) {
        if (kotlin.text.StringsKt.contains(item.getHead_portrait(), "header_5x_" + index + '.', false)) {
          if (marker == null) {
            return;
          }
        } else {
          if (marker == null) {
            return;
          }
          marker.setVisibility(View.VISIBLE);
          return;
        }
      } else if (marker == null) {
        return;
      }
      marker.setVisibility(View.INVISIBLE);
    }

  }
}
