/*
 * Shows up to eight related programs of the current program in a grid, as pages of four. Pages are
 * switched with the arrow images or with the D-pad at the ends of a row. The pages are built once,
 * after the container is first measured, as one ProgramListAdapter each, and the 1-based
 * mPageIndex picks which adapter the grid shows. Choosing a program requests its details, and the
 * reply in handleMessage replaces this fragment with a play fragment for that program, carrying
 * over the tab name it came from. Key listeners on the menu buttons and on the grid move focus
 * between them.
 */
package com.selrito.androidtv;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrito.androidtv.data.BasicItemList;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.util.ArrayList;

public class ProgramDetailRelatedFragment extends CommonProgramDetailFragment implements View.OnKeyListener,
																						 AdapterView.OnItemSelectedListener{
	
	private static final String TAG = "ATV_ProgramDetailRelatedFragment";
	
	private GridView mRelatedGridview = null;
	private RelativeLayout mRelatedListContainer = null;
	private ImageView mArrowLeft,mArrowRight;
	private static final String LOCAL_PRG_DETAIL_FILE_PREFIX = "prg_detail_";
	private ArrayList<ProgramListAdapter> mAdapterList  = new ArrayList<ProgramListAdapter>();
	private static final int MAX_PAGE_ITEM_NUMS = 4;
	private int				mPageIndex = 1;				//第几页
	/**
	 * The number of pages is set by initialUI and stays 0 until the container has been measured.
	 */
	private int				mPageCount = 0;
	/**
	 * This is the last grid position reported by onItemSelected, and the CENTER and ENTER keys use
	 * it.
	 */
	private int mCurrentIndex = -1;
	/**
	 * When not -1, updateUI selects this position once and then resets it to -1.
	 */
	private int mSelectIndex = -1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_program_detail_related_layout);
       
        mRelatedListContainer = (RelativeLayout) view.findViewById(R.id.guess_item_list_container);
        mArrowLeft = (ImageView)view.findViewById(R.id.guess_arrow_left);
		mArrowRight = (ImageView)view.findViewById(R.id.guess_arrow_right);
        mRelatedGridview = (GridView) view.findViewById(R.id.prg_list_related_gridView);
        mRelatedGridview.setOnItemSelectedListener(this);
        mRelatedGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Pending image loads on every page are cancelled before the new program is
				// requested.
				for(ProgramListAdapter programListAdapter : mAdapterList){
					programListAdapter.cancelAllGetImageTask();
				}
				// Grid positions restart at 0 on each page, so the items of earlier pages are
				// added. On page 2, position 1 maps to (2-1)*4+1 = 5.
				int index = (mPageIndex-1)*MAX_PAGE_ITEM_NUMS + position;
				HttpUtility utility = new HttpUtility();
				utility.getProgramById(mHandler, ACTION_GET_PRG_DETAIL, mPrgItem.getRelatedList().get(index).getId());
				showProgess();
			}
		});
        mRelatedListContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener waits for a non-zero height because the page adapters are sized
				// from the container's measured width and height.
				if(mRelatedListContainer.getMeasuredHeight() != 0) {
					mRelatedListContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					
					//分页处理
					initialUI();
				}
				return true;
			}
		});
        mRelatedGridview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bConsumeEvent = false;
				int listsize = mPrgItem.getRelatedList().size();
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					// UP always returns focus to the menu, while DOWN is left to default handling.
					if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
						setFocusOnMenu();
						bConsumeEvent = true;
					}
					else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
						bConsumeEvent = false;
					}else if (0==mRelatedGridview.getSelectedItemPosition()&&KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
						switchLastPage();
						bConsumeEvent = true;
					}else if (3==mRelatedGridview.getSelectedItemPosition()&&KeyEvent.KEYCODE_DPAD_RIGHT == keyCode){
						switchNextPage();
						bConsumeEvent = true;
					}else if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode)||(KeyEvent.KEYCODE_ENTER == keyCode)) {
						int index = (mPageIndex-1)*MAX_PAGE_ITEM_NUMS + mCurrentIndex;
						HttpUtility utility = new HttpUtility();
						utility.getProgramById(mHandler, ACTION_GET_PRG_DETAIL, mPrgItem.getRelatedList().get(index).getId());
						bConsumeEvent = true;
					}
					else if(listsize ==((mPageIndex-1)*MAX_PAGE_ITEM_NUMS)+(mRelatedGridview.getSelectedItemPosition()+1) && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode){
						switchNextPage();
						bConsumeEvent = true;
					}
				}
				return bConsumeEvent;
			}
		});
       
        ImageView arrowLeft = (ImageView)view.findViewById(R.id.guess_arrow_left);
		arrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchLastPage();
			}
		});
		ImageView arrowRight = (ImageView)view.findViewById(R.id.guess_arrow_right);
		arrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchNextPage();
			}
		});
		
        setFocusOnMenu();
        
        return view;
    }
	
	private void initialUI(){
		// at most two pages of related items are shown
		int totalRelatedItems = mPrgItem.getRelatedList().size();
		// Capping the count at 8 limits the grid to two pages, so 10 related items become 8.
		if(totalRelatedItems > 8){
			totalRelatedItems = 8;
        }
		// The page count rounds the item count up to whole pages of four: 8 items give 2 pages, 5
		// give 2, 3 give 1 and 0 give 0.
		mPageCount = totalRelatedItems%MAX_PAGE_ITEM_NUMS !=0 ?totalRelatedItems/MAX_PAGE_ITEM_NUMS +1:totalRelatedItems/MAX_PAGE_ITEM_NUMS;
        // With a single page both arrows are greyed, and on the first page the left arrow is
        // greyed.
        if(mPageCount==1){
        	mArrowLeft.setImageResource(R.drawable.b_lefthui);
        	mArrowRight.setImageResource(R.drawable.b_righthui);
        }
        if(mPageIndex==1){
        	mArrowLeft.setImageResource(R.drawable.b_lefthui);
        }

        // Each page takes the next four items, and the last page stops at the capped count, so 6
        // items give pages of 4 and 2.
        for (int j = 0; j < mPageCount; j++) {
        	BasicItemList everyPageList = new BasicItemList();
        	for(int i = j*MAX_PAGE_ITEM_NUMS;i<j*MAX_PAGE_ITEM_NUMS+MAX_PAGE_ITEM_NUMS;i++){
        		if(i == totalRelatedItems)
        			break;
        		everyPageList.addItem(mPrgItem.getRelatedList().get(i));
        	}
        	ProgramListAdapter programListAdapter = new ProgramListAdapter(getActivity(), everyPageList.getList(), LOCAL_PRG_DETAIL_FILE_PREFIX, mRelatedListContainer.getMeasuredWidth(),mRelatedListContainer.getMeasuredHeight(),MAX_PAGE_ITEM_NUMS,1);
        	mAdapterList.add(programListAdapter);
        }
        // When there are pages, DOWN on a menu button goes to onKey below. When there are none,
        // DOWN points back at the button itself.
        if(mAdapterList.size() != 0 ){
        	mRelatedGridview.setAdapter(mAdapterList.get(mPageIndex-1));
        	mRecycle.setOnKeyListener(this);
	       	mRelated.setOnKeyListener(this);
	       	mFavoriteTextView.setOnKeyListener(this);
	       	mBack.setOnKeyListener(this);
        }else{
        	mRecycle.setNextFocusDownId(R.id.program_recycle_container);
			mRelated.setNextFocusDownId(R.id.program_related_container);
			mFavoriteTextView.setNextFocusDownId(R.id.program_favorite_textview);
			mBack.setNextFocusDownId(R.id.program_back_container);
        }
        
        mRelated.setSelected(true);
        updateUI();
	}
	
	/**
	 * Image loads on all pages are cancelled first. After 10 ms the current page's adapter is set,
	 * any pending selection is applied once, and the grid takes focus.
	 */
	public void updateUI(){
		if(mAdapterList.size() != 0){
			for(ProgramListAdapter programListAdapter : mAdapterList){
				programListAdapter.cancelAllGetImageTask();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRelatedGridview.setAdapter(mAdapterList.get(mPageIndex-1));
					if(mSelectIndex != -1) {
						mRelatedGridview.setSelection(mSelectIndex);
						mSelectIndex = -1;
					}
					mRelatedGridview.requestFocus();
				}
			}, 10L);
		}
	}
	/**
	 * The menu buttons' key listeners are detached before the view is torn down, so they no longer
	 * call back into this fragment.
	 */
	@Override
	public void onDestroyView() {
		mRecycle.setOnKeyListener(null);
       	mRelated.setOnKeyListener(null);
       	mFavoriteTextView.setOnKeyListener(null);
       	mBack.setOnKeyListener(null);
		super.onDestroyView();
	}
	
	/**
	 * This works like updateUI but never applies a pending selection.
	 */
	private void updateRelatedUI(){
		if(mAdapterList.size() != 0){
			for(ProgramListAdapter programListAdapter : mAdapterList){
				programListAdapter.cancelAllGetImageTask();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRelatedGridview.setAdapter(mAdapterList.get(mPageIndex-1));
					mRelatedGridview.requestFocus();
				}
			}, 10L);
		}
	}
	/**
	 * The page moves back only when it is past the first page. The right arrow is made active
	 * again, and the left arrow is greyed on reaching page 1.
	 */
	private void switchLastPage(){
		if (null != mAdapterList && mAdapterList.size()>0) {
			if(mPageIndex>1){
				mArrowRight.setImageResource(R.drawable.b_right);
				mPageIndex--;
				updateRelatedUI();
				if(mPageIndex == 1){
					mArrowLeft.setImageResource(R.drawable.b_lefthui);
				}
			}
		}
	}
	/**
	 * The page moves forward only when it is before the last page. The left arrow is made active,
	 * and the right arrow is greyed on reaching the last page.
	 */
	private void switchNextPage(){
		if (null != mAdapterList && mAdapterList.size()>0) {
			if(mPageIndex<mPageCount){
				mArrowLeft.setImageResource(R.drawable.b_left);
				mPageIndex++;
				updateRelatedUI();
				if(mPageIndex == mPageCount){
					mArrowRight.setImageResource(R.drawable.b_righthui);
				}
			}
		}
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case ACTION_GET_PRG_DETAIL:
			dismissProgess();
			
			JsonResponseHandler rspPrg = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (rspPrg.getErrorCode() == 0) {
				ProgramDetailPlayFragment fragment = new ProgramDetailPlayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("prg_detail_json", rspPrg.getJsonObject().toString());
				
				Bundle args = getArguments();
				if (args != null) {
					String tabname = args.getString("from_tab_name", null);
					if (tabname != null) {
						bundle.putString("from_tab_name", tabname);
					}
				}
				
				fragment.setArguments(bundle);
				switchFragment(fragment, false);
			} else {
				showErrorDialog(rspPrg.getMessage());
				// On failure the current page is redrawn behind the error dialog.
				if(mAdapterList != null && mAdapterList.size() > 0)
				 	mAdapterList.get(mPageIndex-1).notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * The work is posted to run after the current event. It clears the grid selection so that no
	 * related item stays highlighted while the related menu button takes focus.
	 */
	private void setFocusOnMenu() {
		if(mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mRelatedGridview != null) 
						mRelatedGridview.setSelection(GridView.INVALID_POSITION);
					
					if(mRelated != null)
						mRelated.requestFocus();
				}
			});
		}
	}
	
	/**
	 * DOWN from a menu button shows the current page and focuses the grid 10 ms later. When there
	 * are no pages the key is not consumed.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		
		if(event != null && event.getAction() == KeyEvent.ACTION_DOWN){
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if(mAdapterList.size() > 0) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRelatedGridview.setAdapter(mAdapterList.get(mPageIndex-1));
							mRelatedGridview.requestFocus();
						}
					}, 10L);
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Tracks the highlighted position for the CENTER and ENTER path in the grid's key listener.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position,
			long id) {
		mCurrentIndex  = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		
	}
}
