/*
 * Switches the fragment shown in main_content when a bottom tab is chosen. changeTab first
 * highlights and focuses the matching tab button. It then blacks out the video view of the
 * previously shown fragment and lets play or related detail fragments handle a back press. Finally
 * it clears the whole back stack and replaces the content with the new fragment. The static
 * sLastFragment remembers the last fragment shown: changeTab and setLastTabFragment write it, and
 * setVideoViewBackgroudBlack reads it.
 */
package com.selrito.androidtv;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrito.androidtv.info.NewFragment;
import com.selrito.androidtv.info.SchoolFragment;
import com.syvivel.sports.R;

public class TabManager {
    /**
     * Several tags share one button: the person, person_reg and person_pay tags all select the
     * person tab, and information and info_new both select the information tab.
     */
    public static final String TAG_HOT = "hot";
    public static final String TAG_CAT = "category";
    public static final String TAG_PER = "person";
    public static final String TAG_PER_REG = "person_reg";
    public static final String TAG_PER_PAY = "person_pay";
    public static final String TAG_INF = "information";
    public static final String TAG_INF_NEW = "info_new";
    
    /**
     * Fragment most recently placed in main_content; it is null until the first change or an
     * explicit set.
     */
    public static CommonFragment sLastFragment = null;

    
    public static void setLastTabFragment(CommonFragment fragment){
        sLastFragment = fragment;
    }
    
    /**
     * 切换底部Fragment标签
     * @param activity
     * @param tag tab tag
     * @param f fragment
     */
    public static void changeTab(FragmentActivity activity, String tag, CommonFragment f){
        updateTabSelected(activity, tag);

        try {
            if (null != sLastFragment) {
                setVideoViewBackgroudBlack();
                // Only these two detail fragment types get their back handling run before they are
                // replaced.
                if(sLastFragment instanceof ProgramDetailPlayFragment
                        ||sLastFragment instanceof ProgramDetailRelatedFragment){
                    sLastFragment.onBackPressed();
                }
            }

            int back_count = activity.getSupportFragmentManager().getBackStackEntryCount();
            if (back_count != 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new fragment
                // becomes the only content rather than stacking on old detail screens.
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_content, f);
            // Allowing state loss lets a tab switch happen even after the activity has saved its
            // state, instead of throwing. The trade-off is that this change may not survive a
            // restore.
            ft.commitAllowingStateLoss();
            // Recorded only after the commit call returns; if anything above throws, sLastFragment
            // keeps the previous fragment.
            sLastFragment = f;
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
    
    /**
     * Each supported fragment type keeps its video view under its own id. Any other fragment type
     * leaves vv null, and nothing changes.
     */
    public static void setVideoViewBackgroudBlack(){
        // A fragment whose view is already destroyed has no clip left to black out.
        if(null != sLastFragment && null != sLastFragment.getView()){
            VideoView vv = null; 
            if(sLastFragment instanceof SchoolFragment){
                vv = (VideoView) sLastFragment.getView().findViewById(R.id.info_school_videoView);
            }else if(sLastFragment instanceof com.selrito.androidtv.info.CategoryFragment){
                vv = (VideoView) sLastFragment.getView().findViewById(R.id.info_category_videoView);
            }else if(sLastFragment instanceof NewFragment){
                vv = (VideoView) sLastFragment.getView().findViewById(R.id.info_new_videoView);
            }
            if(null != vv){
                vv.setBackgroundColor(sLastFragment.getResources().getColor(R.color.black));
            }
        }
    }
    
    /**
     * update tab status
     * @param activity
     * @param tag
     */
    public static void updateTabSelected(FragmentActivity activity, String tag){
        // Each of the four buttons is either selected and focused or reset. For example, the tag
        // "person_pay" selects and focuses only the person button. An unknown tag resets all four
        // buttons and focuses none of them.
        TextView btnTabHot = (TextView) activity.findViewById(R.id.tab_hot);
        TextView btnTabCategory = (TextView) activity.findViewById(R.id.tab_category);
        TextView btnTabPerson = (TextView) activity.findViewById(R.id.tab_person);
        TextView btnTabInfo = (TextView) activity.findViewById(R.id.tab_information);
        
        if(TAG_HOT.equals(tag)){
            btnTabHot.setBackgroundResource(R.drawable.tab_bg_selected_selector);
            btnTabHot.requestFocus();
            btnTabHot.setSelected(true);
        }else{
            btnTabHot.setBackgroundResource(R.drawable.tab_bg_selector);
            btnTabHot.setSelected(false);
        }
        
        if(TAG_CAT.equals(tag)){
            btnTabCategory.setBackgroundResource(R.drawable.tab_bg_selected_selector);
            btnTabCategory.requestFocus();
            btnTabCategory.setSelected(true);
        }else{
            btnTabCategory.setBackgroundResource(R.drawable.tab_bg_selector);
            btnTabCategory.setSelected(false);
        }
        
        if((TAG_PER.equals(tag))
                ||(TAG_PER_REG.equals(tag))
                ||(TAG_PER_PAY.equals(tag))){
            btnTabPerson.setBackgroundResource(R.drawable.tab_bg_selected_selector);
            btnTabPerson.requestFocus();
            btnTabPerson.setSelected(true);
        }else{
            btnTabPerson.setBackgroundResource(R.drawable.tab_bg_selector);
            btnTabPerson.setSelected(false);
        }
        
        if((TAG_INF.equals(tag))
                ||(TAG_INF_NEW.equals(tag))){
            btnTabInfo.setBackgroundResource(R.drawable.tab_bg_selected_selector);
            btnTabInfo.requestFocus();
            btnTabInfo.setSelected(true);
        }else{
            btnTabInfo.setBackgroundResource(R.drawable.tab_bg_selector);
            btnTabInfo.setSelected(false);
        }
    }
}
