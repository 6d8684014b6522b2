/*
 * Drives a four-step account sign-up wizard on a TV screen: account entry with agreement,
 * activation code, password, then a success page that can log straight in. Only one step container
 * is visible at a time. Each step sends a request through HttpUtility with a distinct action code,
 * and handleMessage switches on that code to show the next step or an error. Losing focus on the
 * account field triggers an existence check that sets mExistState, which isDataValid then requires
 * before any step can proceed. HttpUtility's shared clickable flag blocks a second request until
 * the pending one answers, and D-pad focus targets are rewired as each step appears.
 */
package com.selrito.androidtv.person;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.TabManager;
import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

/**
 * Acts as the click listener for every wizard button, so onClick routes purely on the view id.
 * Server replies arrive back through mHandler into handleMessage.
 */
public class RegisterFragment extends PersonCommonFragment implements View.OnClickListener {
	
	private static final String TAG = "ATV_RegisterFragment";
	/**
	 * Each code is passed to an HttpUtility request as the message "what" value, so the reply
	 * lands in the matching case of handleMessage.
	 */
	private static final int ACTION_REGISTER          = 2000;
	private static final int ACTION_CHECK_ACCOUNT     = 2001;
    private static final int ACTION_ACTIVATION_CODE_REQUEST    = 2002;
    private static final int ACTION_ACTIVATION_CODE_VALIDATE   = 2003;
	private static final int ACTION_LOGIN             = 2005;
	
	/**
	 * The four step containers. Every handleMessage success branch sets exactly one of them
	 * VISIBLE and the rest GONE.
	 */
	private LinearLayout phoneNumInputContainer;
	private LinearLayout activationCodeInputContainer;
	private LinearLayout passwordInputContainer;
	private LinearLayout successContainer;

	private Button phoneNumSubmitBtn = null;
	private Button phoneNumCancelBtn = null;
    private Button activationSubmitBtn = null;
    private Button activationCancelBtn = null;
	private Button passwordSubmitBtn = null;
	private Button passwordCancelBtn = null;
	private Button successBtn = null;
	private Button cancelBtn = null;

	private EditText mUserName = null;
	private CheckBox mAgreementCheck = null;
	private TextView mAgreementView = null;
	private EditText mActivationCode = null;
    private TextView countTimer = null;
	private EditText mPassword = null;
	private TextView mPhoneSendTo = null;
	/**
	 * Step labels that turn white when their step is reached. Nothing turns them back, so the
	 * coloured labels trace progress so far.
	 */
	private TextView mProcessPhoneNum = null;
	private TextView mProcessActivationCode = null;
	private TextView mProcessPassword = null;
	private TextView mProcessSuccess = null;
	
	/**
	 * Filled from stored config on registration success and on the success-page login.
	 * ACTION_LOGIN reads it, so it must be loaded before that reply arrives.
	 */
	private AccountData accountData = null;
    
    /**
     * A single timer shared by the activation step. It starts on each successful code request and
     * is cancelled once the code validates or the view is destroyed.
     */
    TimeCount activationTimer = null;
    /**
     * Reset to 0 by sendAccountChecking and set to 1 or 2 only by a successful
     * ACTION_CHECK_ACCOUNT reply. If that reply carries an error code, the value stays 0 and
     * isDataValid keeps reporting "checking".
     */
    private int mExistState = 0; // 0=checking, 1=exist, 2=non-exist

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the register layout through the shared parent helper, which also supplies the
		// inherited menu fields used below.
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_register_layout);
		setMenuListOfPerson();
		mLoginContainer = (LinearLayout) view.findViewById(R.id.member_menu_login_container);
		// Tapping the login menu entry clears the stored account and replaces the person tab with
		// a LoginFragment. The success and cancel buttons do the same.
		mLoginContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAccountDataNull();
				LoginFragment fragment = new LoginFragment();
				Bundle arguments = new Bundle();
				arguments.putString("one", "login4");
				fragment.setArguments(arguments);
				TabManager.changeTab(getActivity(), "person", fragment);
			}
		});
		mRegisterContainer = (LinearLayout) view.findViewById(R.id.member_menu_register_container);
		// Marks the register entry as the current menu item on this page.
		mRegisterContainer.setSelected(true) ;
		
		mProcessPhoneNum = (TextView)view.findViewById(R.id.person_register_textview_phonenum);
		mProcessActivationCode = (TextView)view.findViewById(R.id.person_register_textview_activation_code);
		mProcessPassword = (TextView)view.findViewById(R.id.person_register_textview_password);
		mProcessSuccess = (TextView)view.findViewById(R.id.person_register_textview_finish);
		// Only the first step label is lit when the page opens. The other labels are lit by
		// handleMessage as each step succeeds.
		mProcessPhoneNum.setTextColor(getResources().getColor(R.color.white));
		
		phoneNumInputContainer = (LinearLayout)view.findViewById(R.id.person_register_phonenum_input_container);
		activationCodeInputContainer = (LinearLayout)view.findViewById(R.id.person_register_activation_code_input_container);
		passwordInputContainer = (LinearLayout)view.findViewById(R.id.person_register_password_input_container);
		successContainer = (LinearLayout)view.findViewById(R.id.person_register_success_container);
		
		phoneNumSubmitBtn = (Button)view.findViewById(R.id.person_phonenum_submit_btn);
        phoneNumCancelBtn = (Button)view.findViewById(R.id.person_phonenum_reset_btn);
        activationSubmitBtn = (Button)view.findViewById(R.id.person_activation_code_submit_btn);
        activationCancelBtn = (Button)view.findViewById(R.id.person_activation_code_reset_btn);
		passwordSubmitBtn = (Button)view.findViewById(R.id.person_password_submit_btn);
		passwordCancelBtn = (Button)view.findViewById(R.id.person_password_reset_btn);
		successBtn = (Button)view.findViewById(R.id.person_success_submit_btn);
		cancelBtn = (Button)view.findViewById(R.id.person_success_reset_btn);
	
		cancelBtn.setOnClickListener(this);
		passwordCancelBtn.setOnClickListener(this);
        activationCancelBtn.setOnClickListener(this);
        phoneNumCancelBtn.setOnClickListener(this);
		phoneNumSubmitBtn.setOnClickListener(this);
        activationSubmitBtn.setOnClickListener(this);
		passwordSubmitBtn.setOnClickListener(this);
		successBtn.setOnClickListener(this);
		
		mUserName = (EditText)view.findViewById(R.id.person_register_account_edit);
		// Validation happens on blur rather than on each keystroke. Leaving the field with a valid
		// phone number or email fires the server existence check, while any other non-empty text
		// is coloured red and reported.
		mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the text is reset to black, clearing any red left by an earlier failed
				// check, and the soft keyboard is requested.
				if (hasFocus) {
					mUserName.setTextColor(getResources().getColor(R.color.black));
				    InputMethodManager inputManager = (InputMethodManager)
				    		 mUserName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputManager.showSoftInput(mUserName, 0);
				}
				else {
					String userName = mUserName.getText().toString();
					// An empty field is skipped silently here. isDataValid reports it later when a
					// submit is pressed.
					if (userName == null || userName.length() == 0)
						return;
					if (CommonUtility.isPhoneNumberValid(userName) || CommonUtility.isEmailAddressValid(userName)) {
						showProgess();
						sendAccountChecking(userName);
					} else {
						mUserName.setTextColor(getResources().getColor(R.color.red));
						showErrorDialog(getString(R.string.dlg_reg_account_illegal));
					}
				}
			}
		});

		mAgreementCheck = (CheckBox)view.findViewById(R.id.person_register_agreement_checkBox);
		// The agreement starts accepted. Unchecking it makes the first submit button unfocusable
		// for D-pad navigation, and isDataValid also rejects the submit while it is unchecked.
		mAgreementCheck.setChecked(true);
		mAgreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false) {
					phoneNumSubmitBtn.setFocusable(false);
					
				} else if (isChecked){
					phoneNumSubmitBtn.setFocusable(true);
				}
			}
		});

		mAgreementView = (TextView)view.findViewById(R.id.person_reg_agreement_textview);
		// Wraps the agreement label in HTML underline tags so it reads as a link. Clicking it
		// opens showAgreementDialog.
		mAgreementView.setText(Html.fromHtml("<u>" + getString(R.string.person_reg_agreement) + "</u>"));
		mAgreementView.setOnClickListener(this);
		
		mPhoneSendTo = (TextView)view.findViewById(R.id.person_register_phonenum_sended);
		
		mPassword = (EditText)view.findViewById(R.id.person_register_password_input);
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
				    InputMethodManager inputManager = (InputMethodManager)
				    		mPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputManager.showSoftInput(mPassword, 0);
				}
			}
		});
		
		mActivationCode = (EditText)view.findViewById(R.id.person_register_activation_code_edit);
		mActivationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
				    InputMethodManager inputManager = (InputMethodManager)
				    		mActivationCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputManager.showSoftInput(mActivationCode, 0);
				}
			}
		});
        
        countTimer = (TextView)view.findViewById(R.id.person_register_activation_code_input_timecount);
        // The countdown text doubles as a resend button. onClick sends a new activation-code
        // request through the same path as the first submit.
        countTimer.setOnClickListener(this);
        
        // 90000 ms total with a 1000 ms interval gives roughly ninety onTick calls that count the
        // label down in seconds before onFinish fires.
        activationTimer = new TimeCount(90000, 1000);  //构造CountDownTimer对象    
		// Set TextView's style to underline
		SpannableString content = new SpannableString(getString(R.string.person_reg_login));  
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);  
		getArguments();
		
		// set menu list focus to login_and_register
		mRegisterContainer.requestFocus();
		mMenuLoginRegister.setSelected(true);
		setNavigationScheme();
		return view;
	}
	/**
	 * Sets explicit D-pad targets for each arrow key so the remote moves predictably between the
	 * side menu, the menu tabs and whichever step is showing. A view whose target is its own id
	 * keeps focus in place at that edge instead of letting the framework pick a neighbour.
	 */
	private void setNavigationScheme() {
		mMenuLoginRegister.setNextFocusRightId(R.id.member_menu_login_container);
		mMenuLoginRegister.setNextFocusUpId(R.id.tab_person);
		mMenuFavorite.setNextFocusRightId(R.id.member_menu_login_container);
		mMenuRecent.setNextFocusRightId(R.id.member_menu_login_container);
		mMenuOrder.setNextFocusRightId(R.id.member_menu_login_container);
		mMenuSetting.setNextFocusRightId(R.id.member_menu_login_container);
		mMenuMemberAccount.setNextFocusRightId(R.id.member_menu_login_container);
		mMenuMemberAccount.setNextFocusDownId(R.id.person_menu_order_button);
		mOrderBtn.setNextFocusUpId(R.id.person_menu_textView_person_info_update);
		mOrderBtn.setNextFocusRightId(R.id.member_menu_login_container);
		mHomeBtn.setNextFocusRightId(R.id.member_menu_login_container);
		

		// The account field points right to itself so pressing right while typing does not jump
		// out of the field.
		mUserName.setNextFocusUpId(R.id.member_menu_register_container);
		mUserName.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		mUserName.setNextFocusRightId(R.id.person_register_account_edit);
		mUserName.setNextFocusDownId(R.id.person_register_agreement_checkBox);
		mAgreementCheck.setNextFocusUpId(R.id.person_register_account_edit);
		mAgreementCheck.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		mAgreementView.setNextFocusRightId(R.id.person_reg_agreement_textview);
		
		mActivationCode.setNextFocusDownId(R.id.person_activation_code_submit_btn);
		activationSubmitBtn.setNextFocusDownId(R.id.person_activation_code_submit_btn);
		activationCancelBtn.setNextFocusDownId(R.id.person_activation_code_reset_btn);
		 
		mPassword.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		mPassword.setNextFocusDownId(R.id.person_password_submit_btn);
		mPassword.setNextFocusUpId(R.id.member_menu_register_container);
		mPassword.setNextFocusRightId(R.id.person_register_password_input);
		
		phoneNumSubmitBtn.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		phoneNumSubmitBtn.setNextFocusUpId(R.id.person_register_agreement_checkBox);
		phoneNumSubmitBtn.setNextFocusDownId(R.id.person_phonenum_submit_btn);
		
		phoneNumCancelBtn.setNextFocusDownId(R.id.person_phonenum_reset_btn);
		phoneNumCancelBtn.setNextFocusRightId(R.id.person_phonenum_reset_btn);
		
		activationSubmitBtn.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		passwordSubmitBtn.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		passwordSubmitBtn.setNextFocusDownId(R.id.person_password_submit_btn);
		passwordCancelBtn.setNextFocusDownId(R.id.person_password_reset_btn);

		successBtn.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		successBtn.setNextFocusDownId(R.id.person_success_submit_btn);
		successBtn.setNextFocusUpId(R.id.member_menu_register_container);
		
		cancelBtn.setNextFocusDownId(R.id.person_success_reset_btn);
		cancelBtn.setNextFocusUpId(R.id.member_menu_register_container);
		
		
		mActivationCode.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		mActivationCode.setNextFocusRightId(R.id.person_register_activation_code_input_timecount);
		
		mPassword.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		// Down from either menu tab enters the first step here. handleMessage retargets these two
		// whenever a later step becomes visible.
		mLoginContainer.setNextFocusDownId(R.id.person_register_account_edit);
		mLoginContainer.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
		mLoginContainer.setNextFocusRightId(R.id.member_menu_register_container);
		mLoginContainer.setNextFocusUpId(R.id.tab_person);
		mRegisterContainer.setNextFocusDownId(R.id.person_register_account_edit);
		mRegisterContainer.setNextFocusLeftId(R.id.member_menu_login_container);
		mRegisterContainer.setNextFocusRightId(R.id.member_menu_register_container);
		mRegisterContainer.setNextFocusUpId(R.id.tab_person);
		mTabPer.setNextFocusRightId(R.id.tab_person);
		
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case ACTION_REGISTER:
			if (isVisible()) {
				JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
				// On failure the password submit button is re-enabled and the shared gate reopened
				// before breaking, so the user can retry with the same input.
				if (responseHandler.getErrorCode() != 0) {
					showErrorDialog(responseHandler.getMessage());
					passwordSubmitBtn.setClickable(true);
					dismissProgess();
					HttpUtility.setClickable(true);
					break;
				}
				else {
					// Registration succeeded: only the success step is shown, and menu-down plus
					// the success button's up and left targets are pointed at the new step.
					phoneNumInputContainer.setVisibility(View.GONE);
					activationCodeInputContainer.setVisibility(View.GONE);
					passwordInputContainer.setVisibility(View.GONE);
					successContainer.setVisibility(View.VISIBLE);
					mProcessSuccess.setTextColor(getResources().getColor(R.color.white));
					mLoginContainer.setNextFocusDownId(R.id.person_success_submit_btn);
					mRegisterContainer.setNextFocusDownId(R.id.person_success_submit_btn);
					successBtn.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
					successBtn.setNextFocusUpId(mLoginContainer.getId());
					successBtn.requestFocus();
					// The returned token becomes the HttpUtility session token. The stored account
					// then gets the typed name, the typed password and auto-login, so the success
					// page can log in from storage.
					String token = JsonData.getString(responseHandler.getJsonObject(), "token", null);
					HttpUtility.setToken(token);
					accountData = ConfigUtility.readCurrentUserAccount(getActivity());
					accountData.setUserName(mUserName.getText().toString());
					accountData.setPassword(mPassword.getText().toString());
					accountData.setAutoLogin(true);
					ConfigUtility.saveCurrentUserAccount(getActivity(), accountData);
				}
			}
			// Reached after a success, or when the fragment is hidden. It ensures the spinner and
			// gate are released even when the UI update was skipped.
			dismissProgess();
			HttpUtility.setClickable(true);
			break;
		case ACTION_CHECK_ACCOUNT:
			if (isVisible()) {
				JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
				// Only a successful reply changes mExistState. An existing account turns the name
				// red and shows a dialog, while any error reply leaves the state at 0.
				if (responseHandler.getErrorCode() == 0) {
					Boolean isExist = JsonData.getBoolean(responseHandler.getJsonObject(), "exists", false);
					if (isExist) {
						showNoInputErrorDialog(getString(R.string.dlg_reg_account_exist));
						mUserName.setTextColor(getResources().getColor(R.color.red));
						mExistState = 1;
					} else {
						mExistState = 2;
					}
				}
			}
			// The clickable gate is not touched here because sendAccountChecking never closed it.
			dismissProgess();
			break;
        case ACTION_ACTIVATION_CODE_REQUEST:
            if (isVisible()) {
                JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
                if (responseHandler.getErrorCode() != 0) {
                    showErrorDialog(responseHandler.getMessage());
                    phoneNumSubmitBtn.setClickable(true);
					dismissProgess();
					HttpUtility.setClickable(true);
					break;
                } else {
                    // Code sent: switch to the activation step and retarget menu-down focus into
                    // the code field.
                    phoneNumInputContainer.setVisibility(View.GONE);
                    activationCodeInputContainer.setVisibility(View.VISIBLE);
                    passwordInputContainer.setVisibility(View.GONE);
                    successContainer.setVisibility(View.GONE);
                  	mProcessActivationCode.setTextColor(getResources().getColor(R.color.white));
                  	mLoginContainer.setNextFocusDownId(R.id.person_register_activation_code_edit);
					mRegisterContainer.setNextFocusDownId(R.id.person_register_activation_code_edit);

					//激活码按钮事件从新设置
					mActivationCode.setNextFocusLeftId(R.id.person_menu_textView_login_and_register);
					mActivationCode.setNextFocusRightId(R.id.person_register_activation_code_edit);
					mActivationCode.setNextFocusUpId(mLoginContainer.getId());
					mActivationCode.requestFocus();
                  			
                  	// Grays the countdown label while it runs. TimeCount.onFinish restores its
                  	// button background when the time is up.
                  	countTimer.setBackgroundColor(getResources().getColor(R.color.gray10));
                  
                  	activationTimer.start();
                }
            }
            dismissProgess();
			HttpUtility.setClickable(true);
            break;
			case ACTION_ACTIVATION_CODE_VALIDATE:
            if (isVisible()) {
                JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
                if (responseHandler.getErrorCode() != 0) {
                    showErrorDialog(responseHandler.getMessage());
					HttpUtility.setClickable(true);
					dismissProgess();
					break;
                } else {
                    // Code accepted: the countdown is stopped before the step is hidden, so
                    // onFinish cannot later restyle a hidden label.
                    activationTimer.cancel();
        			phoneNumInputContainer.setVisibility(View.GONE);
        			activationCodeInputContainer.setVisibility(View.GONE);
        			passwordInputContainer.setVisibility(View.VISIBLE);
        			successContainer.setVisibility(View.GONE);
        			mProcessPassword.setTextColor(getResources().getColor(R.color.white));
        			mLoginContainer.setNextFocusDownId(R.id.person_register_password_input);
                	mRegisterContainer.setNextFocusDownId(R.id.person_register_password_input);
                  			
                  	mPassword.requestFocus();
				}
            }
            dismissProgess();
			HttpUtility.setClickable(true);
            break;
		case ACTION_LOGIN:
			if (isVisible()) {
				JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
				if (responseHandler.getErrorCode() != 0) {
					// This one error code gets the dedicated password dialog. Any other non-zero
					// code shows the server's message instead.
					if (responseHandler.getErrorCode() == 41001) {
						showPasswordErrorDialog();
					} else {
						showErrorDialog(responseHandler.getMessage());	
					}
				}
				else {
					String token = JsonData.getString(responseHandler.getJsonObject(), "token", null);
					HttpUtility.setToken(token);
					// Registration started from a program detail page returns there: the origin
					// fields are cleared, the account is marked as coming from login, and the back
					// stack is popped. Otherwise the favorites page opens.
					if (accountData.getComeFrom().equals("cat_program_detail")){
						accountData.setComeFrom("");
						accountData.setProgramId("");
						accountData.setCome_from_login("come_from_login");
						ConfigUtility.saveCurrentUserAccount(getActivity(), accountData);
						getActivity().getSupportFragmentManager().popBackStack();
					}
					else
					switchFragment(new FavoriteFragment(), false);
				}
			}
			dismissProgess();
			HttpUtility.setClickable(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.person_reg_agreement_textview:
			showAgreementDialog();
			break;
		case R.id.person_phonenum_submit_btn:
			// isDataValid needs a valid account format, a finished non-existing check and the
			// agreement ticked before the code is requested. The account text is copied into the
			// "sent to" label shown on the next step.
			if (isDataValid() && HttpUtility.isClickable()) {
				showProgess();
				HttpUtility.setClickable(false);
				// The button itself is also disabled. Only the error branch of
				// ACTION_ACTIVATION_CODE_REQUEST re-enables it.
				phoneNumSubmitBtn.setClickable(false);
				mPhoneSendTo.setText(mUserName.getText().toString());
				HttpUtility httpUtility = new HttpUtility();
				httpUtility.requestActivationCode(mHandler, ACTION_ACTIVATION_CODE_REQUEST, mUserName.getText().toString());
			}
			break;
		case R.id.person_phonenum_reset_btn:
			setAccountDataNull();
			LoginFragment phoneNumLogin = new LoginFragment();
			Bundle phoneNumArguments = new Bundle();
			phoneNumArguments.putString("one", "login4");
			phoneNumLogin.setArguments(phoneNumArguments);
			TabManager.changeTab(getActivity(), "person", phoneNumLogin);
			setNavigationScheme();
			break;
		case R.id.person_register_activation_code_input_timecount:
			// Resend uses the same validation and request as the first submit. The reply restarts
			// the countdown through the same handleMessage branch.
			if (isDataValid() && HttpUtility.isClickable()) {
				showProgess();
				HttpUtility.setClickable(false);
				mPhoneSendTo.setText(mUserName.getText().toString());
				HttpUtility httpUtility = new HttpUtility();
				httpUtility.requestActivationCode(mHandler, ACTION_ACTIVATION_CODE_REQUEST, mUserName.getText().toString());
			}
			break;
        case R.id.person_activation_code_submit_btn:
			// Only a non-empty code is required. The account and code go to the server together
			// for validation.
			if (!"".equals(mActivationCode.getText().toString()) && HttpUtility.isClickable()) {
				showProgess();
				HttpUtility.setClickable(false);
				HttpUtility httpUtility = new HttpUtility();
				httpUtility.validateActivationCode(mHandler, ACTION_ACTIVATION_CODE_VALIDATE,
						mUserName.getText().toString(), mActivationCode.getText().toString());
			}
			break;
        case R.id.person_activation_code_reset_btn:
			setAccountDataNull();
			LoginFragment activationLogin = new LoginFragment();
			Bundle activationArguments = new Bundle();
			activationArguments.putString("one", "login4");
			activationLogin.setArguments(activationArguments);
			TabManager.changeTab(getActivity(), "person", activationLogin);
			setNavigationScheme();
			break;
		case R.id.person_password_submit_btn:
			// Once the password step is visible, isDataValid also rejects an empty password, so
			// the length test below only has to catch wrong non-zero lengths.
			if (isDataValid() && HttpUtility.isClickable()) {
				passwordSubmitBtn.setClickable(false);
				HttpUtility.setClickable(false);
				//发送加过密的密码
				String pwdMd5 = CommonUtility.generateMd5(mPassword.getText().toString());
				// Exactly four characters are accepted. For example, "12345" fails here,
				// re-enables the button and gate, and shows the password prompt dialog.
				if (mPassword.getText().toString().length() == 4 ) {
					showProgess();
					HttpUtility httpUtility = new HttpUtility();
					httpUtility.userRegister(mHandler, ACTION_REGISTER, mUserName.getText().toString(), pwdMd5);
					}
				else {
					passwordSubmitBtn.setClickable(true);
					showNoInputErrorDialog(getString(R.string.person_edittext_password_prompt));
					HttpUtility.setClickable(true);
				}
			}
            break;
		case R.id.person_password_reset_btn:
			setAccountDataNull();
			LoginFragment passwordLogin = new LoginFragment();
			Bundle passwordArguments = new Bundle();
			passwordArguments.putString("one", "login4");
			passwordLogin.setArguments(passwordArguments);
			TabManager.changeTab(getActivity(), "person", passwordLogin);
			setNavigationScheme();
			break;
		case R.id.person_success_submit_btn:
			// Logs in with the account just saved on registration success. The stored plain
			// password is hashed the same way as at registration, and the current session id is
			// passed along.
			if (HttpUtility.isClickable()) {
				showProgess();
				HttpUtility.setClickable(false);
				accountData = ConfigUtility.readCurrentUserAccount(getActivity());
				HttpUtility httpUtility = new HttpUtility();
				httpUtility.userLogin(mHandler, ACTION_LOGIN, accountData.getUserName(), CommonUtility.generateMd5(accountData.getPassword()), ConfigUtility.getCurrentUserSessionId(getActivity()));
			}	

			break;
		case R.id.person_success_reset_btn:
			setAccountDataNull();
			LoginFragment successLogin = new LoginFragment();
			Bundle successArguments = new Bundle();
			successArguments.putString("one", "login4");
			successLogin.setArguments(successArguments);
			TabManager.changeTab(getActivity(), "person", successLogin);
			setNavigationScheme();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// The countdown's onFinish needs the page's resources: it ends with the page.
		activationTimer.cancel();
		super.onDestroyView();
	}

	/**
	 * Shows the bundled agreement page in a WebView dialog. The answer updates the checkbox and
	 * moves focus to where the user most likely goes next.
	 */
	private void showAgreementDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_agreement_layout);
        WebView agreementWebView = (WebView) dialog.findViewById(R.id.dlg_agreement_webView);
        agreementWebView.loadUrl("file:///android_asset/agreement.html");
        agreementWebView.setNextFocusDownId(R.id.dlg_agreement_yes);
        WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Sizes the WebView to a share of the screen. For example, 1920×1080 gives 1920*5/6 = 1600
		// by 1080*4/5 = 864 pixels.
		int width = metrics.widthPixels * 5/6;
		int height = metrics.heightPixels * 4/5;
		//创建布局控制参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        
        agreementWebView.setLayoutParams(params);

		TextView noBtn = (TextView) dialog.findViewById(R.id.dlg_agreement_no);
		noBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Declining unchecks the agreement, which also makes the submit unfocusable, so
            	// focus moves to cancel instead.
            	mAgreementCheck.setChecked(false);
            	phoneNumCancelBtn.requestFocus();
                dialog.dismiss();
            }
        });
		TextView yesBtn = (TextView) dialog.findViewById(R.id.dlg_agreement_yes);
		yesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mAgreementCheck.setChecked(true);
            	phoneNumSubmitBtn.requestFocus();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
	/**
	 * Clears the state to "checking" before sending, so a submit pressed while the reply is
	 * pending is rejected by isDataValid.
	 */
	private void sendAccountChecking(String userName) {
		mExistState = 0;
		HttpUtility httpUtility = new HttpUtility();
		httpUtility.userNameExists(mHandler, ACTION_CHECK_ACCOUNT, userName);
	}

	/**
	 * Runs the checks in order, each throwing with a localized message. Only the first failure is
	 * shown in a dialog and logged, and the method returns false.
	 */
	private boolean isDataValid() {
		boolean result = true;
		try {
			String userName = mUserName.getText().toString();
			if (userName.length() == 0)
				throw new Exception(getString(R.string.register_error_no_name));
			if (!CommonUtility.isPhoneNumberValid(userName) && !CommonUtility.isEmailAddressValid(userName))
				throw new Exception(getString(R.string.dlg_reg_account_illegal));
			// 0 means the check is still pending or failed, and 1 means the account exists. Only 2
			// lets the wizard continue.
			if (mExistState == 0)
				throw new Exception(getString(R.string.dlg_reg_account_checking));
			if (mExistState != 2)
				throw new Exception(getString(R.string.dlg_reg_account_exist));
			// The password check only applies once the password step is showing, so earlier steps
			// pass with an empty password field.
			if (passwordInputContainer.getVisibility() == View.VISIBLE
					&& mPassword.getText().toString().length() == 0)
				throw new Exception(getString(R.string.register_error_no_pwd));
			if (mAgreementCheck.isChecked() == false)
				throw new Exception(getString(R.string.register_error_agreement));
			
		} catch (Exception e) {
			result = false;
			showNoInputErrorDialog(e.getMessage());
			Log.d(TAG, "isDataValid() = false, " + e.toString());
		}
		
		return result;

	}

	/**
	 * Posts the focus request to mHandler so it runs after the current message is handled. It does
	 * nothing when the handler or the tab view is missing.
	 */
	private void setFocusOnTab() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					TextView perTab = (TextView)getActivity().findViewById(R.id.tab_person);
					if (perTab != null) {
						perTab.requestFocus();
					}
				}

			});	
		}
	}
	/**
	 * Inner class so the ticks can update this fragment's countdown label and code field directly.
	 * It relies on onDestroyView cancelling it before those views are gone.
	 */
	public class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {         
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔                     
        }   
        @Override 
        public void onFinish() {//计时完毕时触发     
            // Replaces the seconds with a resend label, re-points right-from-code at it and
            // restores its clickable button look.
            countTimer.setText("重新验证");     
            mActivationCode.setNextFocusRightId(R.id.person_register_activation_code_input_timecount);
            countTimer.setBackground(
                    getResources().getDrawable(R.drawable.btn_selector));  
        }         
		@Override 
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Shows the whole seconds left. For example, 45500 ms remaining displays "45".
        	countTimer.setText(millisUntilFinished /1000 + "");
        } 
    } 
	
}
