/*
 * Exercises the school tab: a two column grid of video courses that pages by 12, plays a tapped
 * video full screen in landscape, and gates playback and payment on the stored token. open logs
 * in, switches to the tab and waits for the first page and for Urls.fee_video. item scrolls to a
 * position and idles the main looper so its view holder exists. pull drags the refresh layout from
 * an end item and waits for the new count. The after hook restores the stub payment status and
 * releases any player.
 */
package com.zendarel.pptruan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.pptruan.activitys.HomePagerActivity;
import com.zendarel.pptruan.fragments.SchoolFragment;
import com.zendarel.pptruan.utils.Urls;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SchoolFragmentTest extends AppTestCase {
    private ActivityController<HomePagerActivity> c;
    private HomePagerActivity activity;
    private SchoolFragment school;
    private RecyclerView list;

    @After
    public void reset() {
        PayTask.setResultStatusForTest("6001");
        JCVideoPlayer.releaseAllVideos();
    }

    private void open(String token) {
        login(token);
        // Cleared so the wait below passes only once this tab's own load has set it again, not on
        // a value left by an earlier test.
        Urls.fee_video = null;
        c = Robolectric.buildActivity(HomePagerActivity.class).setup();
        activity = c.get();
        activity.findViewById(R.id.homepager_lyschool).performClick();
        school = (SchoolFragment) HomePagerActivity.school;
        list = activity.findViewById(R.id.school_recyclerview);
        waitFor(() -> count() == 12 && Urls.fee_video != null);
    }

    private int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View item(int i) {
        list.scrollToPosition(i);
        // Idling runs the layout pass that binds the scrolled-to holder. Without it,
        // findViewHolderForAdapterPosition can give null.
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private void pull(int dy, int last, int expect) {
        // Scrolling to last first puts the list at the end being dragged: the last of 12 for a
        // pull up, the first for a pull down.
        item(last);
        drag(school.getView().findViewById(R.id.refresh_layout), dy);
        waitFor(() -> count() == expect);
    }

    private String played() {
        JCVideoPlayer p = JCVideoPlayer.getCurrentPlayer();
        return p == null ? null : p.url;
    }

    private String records() throws Exception {
        // The server keeps its requests in a private records field, read here by reflection. The
        // tests only search its string form.
        Field f = server.getClass().getDeclaredField("records");
        f.setAccessible(true);
        return f.get(server).toString();
    }

    @Test
    public void listsTwoColumnsPagesAndTapPlaysFullScreenUntilAnotherTabOrPause() throws Exception {
        open("token-1");
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View v = item(0);
        JCVideoPlayerStandard p = v.findViewById(R.id.itemschool_jcplay);
        String mp4 = server.url() + "/files/course.mp4";
        assertEquals(mp4, p.url);
        assertTrue(texts(v).contains("PPT基础入门"));
        waitFor(() -> p.thumbImageView.getDrawable() != null
                && ((ImageView) v.findViewById(R.id.itemschool_img)).getDrawable() != null);
        v.performClick();
        assertEquals(mp4, played());
        assertSame(activity.findViewById(android.R.id.content), JCVideoPlayer.getCurrentPlayer().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Tapping the school tab again keeps the video playing. Another tab, or a pause and resume
        // of the activity, stops it.
        activity.findViewById(R.id.homepager_lyschool).performClick();
        assertEquals(mp4, played());
        activity.findViewById(R.id.homepager_lyhelp).performClick();
        assertNull(played());
        activity.findViewById(R.id.homepager_lyschool).performClick();
        item(1).performClick();
        c.pause().resume();
        assertNull(played());
        // A pull up adds a second page of 2, taking 12 rows to 14. Item 13, the last of them, is
        // the swf video.
        pull(-300, 11, 14);
        assertTrue(list.canScrollVertically(-1));
        item(13).performClick();
        assertEquals(server.url() + "/files/old.swf", played());
        pull(300, 0, 12);
        // A refresh that fails after a load-more leaves the emptied list shown empty.
        JCVideoPlayer.releaseAllVideos();
        pull(-300, 11, 14);
        HttpServer refusing = refuseAll();
        // With the server refusing, the refresh ends at 0 items. The toast shows the failed
        // request for page 1 at 12 per page in category 2.
        pull(300, 0, 0);
        waitFor(() -> ShadowToast.showedToast("cat_id=2&p=1&per=12"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
        refusing.stop(0);
    }

    @Test
    public void showdialogRecordsThenPlaysButNotEmptySwfOrRefusedVideos() throws Exception {
        open("token-x");
        // Before any video is tapped, the dialog reports an invalid video.
        school.showdialog();
        assertEquals("无效视频", getTextOfLatestToast());
        item(0).performClick();
        JCVideoPlayer.releaseAllVideos();
        school.showdialog();
        // token-x is answered as expired, so nothing plays. After logging in as token-1 and a
        // pause and resume, the same call plays course.mp4 and the server records video 201.
        waitFor(() -> "登录已失效,请重新登录".equals(getTextOfLatestToast()));
        assertNull(played());
        login("token-1");
        c.pause().resume();
        school.showdialog();
        waitFor(() -> played() != null);
        assertEquals(server.url() + "/files/course.mp4", played());
        assertTrue(records().contains("videoId=201"));
        pull(-300, 11, 14);
        item(13).performClick();
        JCVideoPlayer.releaseAllVideos();
        // With the swf item chosen, the dialog refuses again and the server gets no record for
        // video 214.
        school.showdialog();
        assertEquals("无效视频", getTextOfLatestToast());
        assertFalse(records().contains("videoId=214"));
    }

    private PopupWindow payPopup() {
        // Confirms the pay prompt with its right button and returns the popup window it opened.
        school.showpaydialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.zdy_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private void pay(int method) {
        PopupWindow w = payPopup();
        w.getContentView().findViewById(method).performClick();
        waitFor(() -> !w.isShowing());
    }

    @Test
    public void payPromptOpensPopupAndOrdersThroughWeChatOrAlipay() throws Exception {
        open("token-x");
        school.showpaydialog();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否支付19.9元观看!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.zdy_left).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        item(0).performClick();
        PopupWindow w = payPopup();
        View anchor = activity.findViewById(R.id.school_view);
        int side = anchor.getWidth(), at[] = new int[2];
        // The popup is a square as wide as school_view and closes on an outside touch. Its left
        // edge matches the anchor's, and its bottom sits on the anchor's bottom, so lp.y plus side
        // equals the anchor's top plus its height.
        assertTrue(side > 0 && w.isShowing() && w.isOutsideTouchable() && w.getWidth() == side && w.getHeight() == side);
        anchor.getLocationInWindow(at);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getContentView().getRootView().getLayoutParams();
        assertEquals(at[0], lp.x);
        assertEquals(at[1] + anchor.getHeight(), lp.y + side);
        assertTrue(texts(w.getContentView()).contains("支付金额:19.9元"));
        // The window is dimmed to 0.4 while the popup shows and goes back to 1 once it closes.
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0);
        View wx = w.getContentView().findViewById(R.id.itemselectpay_wxpay);
        wx.performClick();
        waitFor(() -> "登录已失效,请重新登录".equals(getTextOfLatestToast()));
        // With token-x the WeChat order is refused and the popup stays open.
        assertTrue(w.isShowing());
        login("token-1");
        c.pause().resume();
        wx.performClick();
        waitFor(() -> !w.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        assertTrue(ShadowLog.getLogsForTag("weixin请求").get(0).msg.contains("prepayid:wx1001"));
        pull(-300, 11, 14);
        pay(R.id.itemselectpay_zfbpay);
        // With the stub's default status 6001 the popup still closes but nothing reloads: after
        // 300 ms and idling, the list still holds 14 rows. Status 9000 makes the list reload its
        // first page, back to 12.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(14, count());
        PayTask.setResultStatusForTest("9000");
        pay(R.id.itemselectpay_zfbpay);
        waitFor(() -> count() == 12);
    }
}
