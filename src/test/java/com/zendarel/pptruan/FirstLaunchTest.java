/*
 * Tests the first-launch agreement popup and the exit-on-double-back behaviour of the home screen.
 * The popup must ignore back presses and outside touches, open the terms and privacy pages, finish
 * the activity on close, and record isshow when agreed. After that it must not appear again. The
 * back test relies on real sleeps against the 800 ms window.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendarel.pptruan.activitys.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FirstLaunchTest extends AppTestCase {

    private static Dialog popup() {
        // The popup is shown from a main-looper callback, so this polls until a dialog exists and
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void assertOpens(Dialog d, int link, String title, String id) {
        d.findViewById(link).performClick();
        Intent i = nextStarted();
        assertEquals(HelpmsgActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(id, i.getStringExtra("id"));
    }

    @Test
    public void agreementPopupStaysUntilAgreedOrClosed() throws Exception {
        HomePagerActivity first = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        Dialog d = popup();
        assertTrue(((TextView) d.findViewById(R.id.webview)).getText().toString().startsWith("欢迎使用本应用"));
        // Neither back nor an outside touch may dismiss the popup, which the next assertion
        // checks.
        d.onBackPressed();
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(d.isShowing());
        assertOpens(d, R.id.itemdialog_tvfwtk, "服务条款", "9734");
        assertOpens(d, R.id.itemdialog_tvyszc, "隐私政策", "9733");
        // Closing without agreeing finishes the activity. isshow stays unset, so the next launch
        // shows the popup again.
        d.findViewById(R.id.itemdialog_tvclose).performClick();
        assertTrue(first.isFinishing());
        assertFalse(d.isShowing());

        Robolectric.buildActivity(HomePagerActivity.class).setup();
        d = popup();
        d.findViewById(R.id.itemdialog_tvbutton).performClick();
        assertFalse(d.isShowing());
        assertEquals("is", context().getSharedPreferences("ppt", 0).getString("isshow", ""));

        // isshow is now "is", so this launch must show no new dialog.
        HomePagerActivity third = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        // The sleep lets any delayed popup or reply come due. waitFor with a constant true just
        // idles the main looper once.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(third.msglist);
        // The latest dialog is still the one from the second launch, which proves this launch
        // opened none.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void secondBackPressWithin800msFinishesEveryStackedActivity() throws Exception {
        login("token-1");
        HomePagerActivity a = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        HomePagerActivity b = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the hint toast.
        b.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 900 ms is past the 800 ms window, so the next press counts as a first press again and
        // shows a second toast.
        Thread.sleep(900);
        b.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(b.isFinishing());
        // This press falls within 800 ms of the previous one. It finishes every stacked activity,
        // a as well as b.
        b.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
    }
}
