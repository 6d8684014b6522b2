/*
 * Shows a program's videos in a grid below a row of menu buttons, and on each click decides
 * whether to play the video, ask the user to register, or query products to buy. The grid adapter
 * is built only after the first pre-draw pass gives the grid a height, because item size depends
 * on that height. A shared click flag in HttpUtility is cleared when a click is accepted. Playback
 * results come back through onActivityResult with request code 2000 and can lead to the same
 * register or product paths as a click. Two key listeners move D-pad focus between the grid and
 * the menu buttons.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

public class ProgramDetailPlayFragment extends CommonProgramDetailFragment implements View.OnKeyListener {
	
	private static final String TAG = "ATV_ProgramDetailPlayFragment";
	
	private GridView mPrgListGridview = null;	
	private ProgramDetailAdapter mPrgAdapter = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_program_detail_play_layout);
        
		mPrgListGridview = (GridView) view.findViewById(R.id.program_list_gridView);
		mPrgListGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click is handled only when the video has an id and no earlier click is
				// pending. The flag is cleared at once so that a second press is ignored.
				if (mPrgItem.getVideoList().get(position).getId() != null 
						&& HttpUtility.isClickable()) {
					HttpUtility.setClickable(false);
					showProgess();
				
					selectedPosition = position;
					
					// Position 0 plays for anyone, while other positions need the program's
					// permission flag. The player receives the chosen index and the whole program
					// as a JSON string.
					if(selectedPosition == 0 || mPrgItem.isHasPermission()) {
						dismissProgess();
						Intent intent = new Intent(getActivity(), VideoActivity.class);
						intent.putExtra("index", selectedPosition);
						intent.putExtra("prg_detail_json", mPrgItem.toJsonObject().toString());
						
						CommonUtility.setExitApp(false);
						startActivityForResult(intent, 2000);				
					}
					else {
						// Without a token there is no signed-in user, so the account is tagged
						// with its origin and a register reminder is shown. The click flag is
						// restored here because no request is sent.
						if (HttpUtility.getToken() == null) {
				            AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
				            mAccountData.setComeFrom("cat_program_detail");
				            ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);

							showRegisterRemindDialog();

							HttpUtility.setClickable(true);
							dismissProgess();
						}
				   		else {
				   			AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
				            mAccountData.setComeFrom("cat_program_detail");
				            ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
				            
				            // A signed-in user without permission gets a product query for this
				            // program. Its reply arrives on mHandler as message 9003, and the
				            // click flag stays cleared on this path.
				            orderProgramID = mPrgItem.getId();
				            new HttpUtility().getProducts(mHandler, 9003, mPrgItem.getId());
				   		}
					}
					
				}
			}
		});
		mPrgListGridview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Early pre-draw passes can report a height of 0. The listener stays until a real
				// height is known, then removes itself so the adapter is built only once.
				if(mPrgListGridview.getMeasuredHeight() != 0) {
					mPrgListGridview.getViewTreeObserver().removeOnPreDrawListener(this); 
					
					mPrgAdapter = new ProgramDetailAdapter(getActivity(), mPrgItem.getVideoList(), mPrgListGridview.getMeasuredHeight());
					mPrgListGridview.setAdapter(mPrgAdapter);
					
					setFocusOnMenu();
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		mPrgListGridview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bConsumeEvent = false;
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					// These checks treat the grid as two columns wide, and consuming a key keeps
					// focus inside the grid. With 5 videos at position 3, DOWN gives 3+2=5 >= 5,
					// so the key is swallowed.
					if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode) {
						int curPosition = mPrgListGridview.getSelectedItemPosition();
						if (curPosition >= 0) {							
							if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
								if (curPosition + 2 >= mPrgItem.getVideoItemCount()){								
									bConsumeEvent = true;									
								}
							}
							else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
								if (curPosition + 1 >= mPrgItem.getVideoItemCount()) {
									bConsumeEvent = true;
								}
							}
							else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
								// Positions 0 and 1 form the top row, so UP from there hands focus
								// back to the menu.
								if (curPosition <= 1) {
									setFocusOnMenu();
									bConsumeEvent = true;
								}
							}
						}
					}
				}
				return bConsumeEvent;
			}
		});

		// When there are videos, DOWN on any menu button is caught by onKey below. When there are
		// none, DOWN points at the button itself, so focus does not move.
		if (mPrgItem.getVideoItemCount() > 0) {
	       mPrgListGridview.setNextFocusRightId(R.id.program_list_gridView);
	       mRecycle.setOnKeyListener(this);
	       mRelated.setOnKeyListener(this);
	       mFavoriteTextView.setOnKeyListener(this);
	       mBack.setOnKeyListener(this);
		}
		else {
			mRecycle.setNextFocusDownId(R.id.program_recycle_container);
			mRelated.setNextFocusDownId(R.id.program_related_container);
			mFavoriteTextView.setNextFocusDownId(R.id.program_favorite_textview);
			mBack.setNextFocusDownId(R.id.program_back_container);
		}
		
		mTabCat.setNextFocusDownId(R.id.program_recycle_container);
        mTabHot.setNextFocusDownId(R.id.program_recycle_container);
        mTabInf.setNextFocusDownId(R.id.program_recycle_container);
        mTabPer.setNextFocusDownId(R.id.program_recycle_container);
        
        mRecycle.setSelected(true);
        
        HttpUtility.setClickable(true);

        return view;
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Code 10000 from the player leads to the register reminder and 10001 to the product
        // query, matching the two non-playing click paths. Other result codes are ignored.
        if (requestCode == 2000) {
        	
        	if(resultCode == 10000) {
        		AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
                mAccountData.setComeFrom("cat_program_detail");
                ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
        		
        		showRegisterRemindDialog();
        	}
        	else if(resultCode == 10001) {
        		AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
                mAccountData.setComeFrom("cat_program_detail");
                ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
        		
        		orderProgramID = mPrgItem.getId();
                new HttpUtility().getProducts(mHandler, 9003, mPrgItem.getId());
        	}
        }
    }
	
    /**
     * The work is posted 50 ms later so it runs after the current layout or key handling, and
     * nothing happens if mHandler is null. Clearing the grid selection first keeps no video
     * highlighted while the menu button takes focus.
     */
    private void setFocusOnMenu() {
		if(mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mPrgListGridview != null) 
						mPrgListGridview.setSelection(GridView.INVALID_POSITION);
					
					if(mRecycle != null)
						mRecycle.requestFocus();
				}
			}, 50L);
		}
	}
    
    /**
     * The dialog box is two thirds of the screen width and half its height, so on a 1920x1080
     * screen it is 1280x540. OK closes the dialog and requests system entry 307, whose reply
     * arrives as ACTION_GET_PACKAGE_PRICE.
     */
    private void showOrderPermissionDialog() {
   	 	final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
    	dialog.setContentView(R.layout.dialog_order_permission_layout);

    	LinearLayout mContenContainer = (LinearLayout) dialog.findViewById(R.id.dlg_content_container);
    	DisplayMetrics metrics = new DisplayMetrics(); 
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels * 2 / 3;
        int height = metrics.heightPixels / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mContenContainer.setLayoutParams(params);
        
    	TextView order = (TextView)dialog.findViewById(R.id.dlg_order_permission_ok);
 		order.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
 				dialog.dismiss();
				new HttpUtility().getSystemById(mHandler, ACTION_GET_PACKAGE_PRICE, 307);
			}
		});
 		
 		TextView back = (TextView)dialog.findViewById(R.id.dlg_order_permission_back);
 		back.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
 		
 		dialog.show();
    }
	
	/**
	 * DOWN from a menu button moves focus to the grid and sets the adapter again, which rebuilds
	 * its item views. All other keys fall through to default handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		
		if(event != null && event.getAction() == KeyEvent.ACTION_DOWN){
			
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				mPrgListGridview.requestFocus();
				mPrgListGridview.setAdapter(mPrgAdapter);
				ret = true;
			}
		}
		return ret;
	}
}
