package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import com.selrito.androidtv.ui.fragment.PersonFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.leanback.widget.VerticalGridView;

import com.selrito.androidtv.ServerTest;
import com.syvivel.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import manager.Tokens;

public class PersonTabTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    /** WelcomeActivity finishes into MainActivity, whose person tab is then selected. */
    private VerticalGridView personPage() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 5000));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        main.get().selectTab(4, true);
        VerticalGridView grid = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonFragment).findFirst().get().requireView().findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(grid).contains(app.getString(R.string.check_update)), 5000));
        return grid;
    }

    @Test
    public void loggedOutThePageOffersLoginAndALoginShowsTheUsersRows() throws Exception {
        VerticalGridView grid = personPage();
        assertEquals("[注册, 登录, 登录后签到赚金豆, 检查更新]", texts(grid).toString());

        grid.findViewById(R.id.person_btn_login).performClick();
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) page.findViewById(R.id.login_account)).setText("13800138000");
        ((EditText) page.findViewById(R.id.login_password)).setText("123456");
        page.findViewById(R.id.login_submit).performClick();
        assertTrue(waitFor(page::isFinishing, 5000));
        shadowOf(main.get()).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // the user card, the sign-in tile and the play history, then (further down) the favourite and the teacher
        assertTrue(waitFor(() -> texts(grid).contains("篮球入门"), 5000));
        assertEquals("[昵称：小明, 账号：138****8000, LV3, 100, 当前金豆, 篮球入门, 瑜伽晨练]", texts(grid).toString());
        grid.setSelectedPosition(5);
        runFor(500);
        assertEquals("[篮球入门, 瑜伽晨练, 羽毛球技巧, 王教练, , , 检查更新]", texts(grid).toString());
    }
}
