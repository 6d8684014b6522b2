/*
 * Adds a right-hand pair of member panels, rights and points, to the information menu and wires
 * remote focus between the left menu and that panel. Clicking a panel switches to its fragment
 * unless that page is already shown; the rights panel passes from_member_menu so the new page
 * focuses the panel rather than the left Member entry. The base onCreateView must run first, since
 * the left menu fields it fills are used here.
 */
package com.selrito.androidtv.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvivel.sports.R;

public abstract class MemberCommonFragment extends InfoCommonFragment{

    protected LinearLayout mMenuRight = null;
    protected LinearLayout mMenuScore = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId) {

        View view = super.onCreateView(inflater, container, savedInstanceState, layoutId);

        mMenuRight = (LinearLayout)(view.findViewById(R.id.member_menu_right_container));
        mMenuRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(MemberCommonFragment.this instanceof MemberRightFragment)) {
                    MemberRightFragment fragment = new MemberRightFragment();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_member_menu",true);
                    fragment.setArguments(bundle);

                    switchFragment(fragment,false);
                }
            }

        });
        mMenuRight.setNextFocusLeftId(R.id.info_menu_member_benefit);
        mMenuRight.setNextFocusUpId(R.id.tab_information);

        mMenuScore = (LinearLayout)(view.findViewById(R.id.member_menu_score_container));
        mMenuScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(MemberCommonFragment.this instanceof MemberScoreFragment)) {
                    switchFragment(new MemberScoreFragment(),false);
                }
            }

        });
        mMenuScore.setNextFocusUpId(R.id.tab_information);

        // Right from every left menu entry and the order button goes to the rights panel, so focus
        // enters the right side at its top.
        mMenuSchool.setNextFocusRightId(R.id.member_menu_right_container);
        mMenuCategory.setNextFocusRightId(R.id.member_menu_right_container);
        mMenuNew.setNextFocusRightId(R.id.member_menu_right_container);
        mMenuExperience.setNextFocusRightId(R.id.member_menu_right_container);
        mMenuMember.setNextFocusRightId(R.id.member_menu_right_container);
        mMenuAbout.setNextFocusRightId(R.id.member_menu_right_container);
        mOrderBtn.setNextFocusRightId(R.id.member_menu_right_container);
        // mTabPer is used here without the null check the base class applies; right from it goes
        // to the information tab.
        mTabPer.setNextFocusRightId(R.id.tab_information);

        // Marks the Member entry as selected on both member pages.
        mMenuMember.setSelected(true);

        return view;
    }
}
