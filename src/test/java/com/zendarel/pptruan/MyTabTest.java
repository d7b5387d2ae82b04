/*
 * Checks the "my" tab of the home pager for a visitor and for a logged-in user, then the log out
 * and account cancel flows of the settings screen. The helpers read views from the fragment held
 * in HomePagerActivity.download and wait for the bitmap that Glide scales into the image view.
 * They also click a view and check which activity the next started intent names. Tests that need a
 * user call login before building the activity.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.zendarel.pptruan.activitys.*;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyTabTest extends AppTestCase {

    private static View my(int id) {
        return HomePagerActivity.download.getView().findViewById(id);
    }

    private static String name() {
        return ((TextView) my(R.id.my_name)).getText().toString();
    }

    /** Scale from source to the 72 px view: 1.5 for the 48 px logo, 2.25 for the 32 px avatar. */
    private static void waitForPicture(String scale) {
        // Polls until Glide has set a bitmap drawable and the shadow bitmap's description names
        // the expected scale. The space after the number stops a longer scale that starts with the
        // same digits from matching.
        waitFor(() -> ((ImageView) my(R.id.my_img)).getDrawable() instanceof GlideBitmapDrawable && shadowOf(
                ((GlideBitmapDrawable) ((ImageView) my(R.id.my_img)).getDrawable()).getBitmap())
                .getDescription().contains("scale=" + scale + " "));
    }

    /**
     * Clicks v, takes the next intent the app started and checks that it targets screen. The
     * intent is returned so the caller can check its extras.
     */
    private static Intent opens(View v, Class<?> screen) {
        v.performClick();
        Intent i = nextStarted();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Clicks a settings row and checks the confirm dialog's texts in order: title, question,
     * cancel, confirm. It then clicks the given button and expects the dialog to close whichever
     * button it was.
     */
    private static void confirm(SettingsActivity s, int row, String question, int button) {
        s.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("[操作提示, " + question + ", 取消, 确定]", texts(d.getWindow().getDecorView()).toString());
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void withoutTokenShowsAppNameAndLogoAndSendsToLogin() {
        context().getSharedPreferences("ppt", 0).edit().putString("isshow", "is").commit();
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        // With no token the tab shows the app name and the 48 px logo, and downloads and settings
        // both lead to the login screen. Help still opens its page.
        assertEquals("PPT模板", name());
        waitForPicture("1.5");
        opens(my(R.id.my_lydownload), MainActivity.class);
        opens(my(R.id.ll_settings), MainActivity.class);
        Intent help = opens(my(R.id.my_lyhelp), HelpmsgActivity.class);
        assertEquals("常见问题", help.getStringExtra("title"));
        assertEquals("6330", help.getStringExtra("id"));
    }

    @Test
    public void withTokenShowsUserAndOpensDownloadsAndSettings() {
        login("token-1");
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        waitFor(() -> name().equals("测试用户"));
        waitForPicture("2.25");
        opens(my(R.id.my_lydownload), NewdownloadActivity.class);
        opens(my(R.id.ll_settings), SettingsActivity.class);
    }

    @Test
    public void unknownTokenSendsToLoginWithTheMsg() {
        login("bad-token");
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        // An unknown token gets the expiry toast and then the login screen.
        waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingsLogOutAfterConfirming() {
        login("token-1");
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        waitFor(() -> name().equals("测试用户"));
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("设置", ((TextView) s.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("9734", opens(s.findViewById(R.id.txt_service), HelpmsgActivity.class).getStringExtra("id"));
        assertEquals("9733", opens(s.findViewById(R.id.txt_private), HelpmsgActivity.class).getStringExtra("id"));
        // The left button cancels, so the token stays. The right one confirms: it clears the token
        // and uid to empty strings, starts the login screen, resets the tab to the app name and
        // finishes settings.
        confirm(s, R.id.txt_exit, "确定要退出登录?", R.id.zdy_left);
        assertEquals("token-1", token());
        confirm(s, R.id.txt_exit, "确定要退出登录?", R.id.zdy_right);
        assertEquals("", token());
        assertEquals("", context().getSharedPreferences("ppt", 0).getString("uid", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("PPT模板", name());
        assertTrue(s.isFinishing());
        // A fresh settings screen is built only to check that its back button finishes it.
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.txt_back).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void cancelAccountClearsLoginAndDownloadsAndAFailureKeepsTheLogin() {
        login("token-1");
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        waitFor(() -> name().equals("测试用户"));
        // The map is fetched before the cancel, so the later emptiness check runs on that same map
        // object. It is cleared first so only the one saved task counts.
        Map<String, ?> tasks = OkDownload.getInstance().getTaskMap();
        tasks.clear();
        OkDownload.request("t", OkGo.<File>get(server.url() + "/files/sample.zip")).save();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        confirm(s, R.id.ll_logout, "确定要注销该账户?", R.id.zdy_right);
        waitFor(() -> token().isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(tasks.isEmpty());
        waitFor(() -> name().equals("PPT模板"));
        // The server dropped token-1, so a second cancel answers 106.
        login("token-1");
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        confirm(s, R.id.ll_logout, "确定要注销该账户?", R.id.zdy_right);
        waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("token-1", token());
        // A refused cancel keeps the stored token and starts no activity.
        assertNull(nextStarted());
    }
}
