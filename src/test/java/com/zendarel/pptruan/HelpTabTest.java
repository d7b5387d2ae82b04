/*
 * Tests the help pages. The help tab's row opens the common-problems list. That list loads twelve
 * rows, adds a page on pull-up and goes back to twelve on pull-down, and its rows and footer links
 * open HelpmsgActivity with a title and id. HelpmsgActivity shows the publish time for ordinary
 * articles, hides it for the terms and privacy pages, and shows the server's msg for an unknown
 * id.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendarel.pptruan.activitys.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HelpTabTest extends AppTestCase {

    /**
     * Every link under test must start HelpmsgActivity with exactly these "title" and "id" extras.
     */
    private static void assertOpens(View v, String title, String id) {
        v.performClick();
        Intent i = nextStarted();
        assertEquals(HelpmsgActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(id, i.getStringExtra("id"));
    }

    private static HelpmsgActivity helpmsg(String title, String id) {
        Intent i = new Intent(context(), HelpmsgActivity.class).putExtra("title", title).putExtra("id", id);
        return Robolectric.buildActivity(HelpmsgActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void helpTabRowOpensCommonProblems() {
        login("token-1");
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        home.findViewById(R.id.homepager_lyhelp).performClick();
        // The help fragment is read through HomePagerActivity's static field once its tab has been
        // clicked.
        HomePagerActivity.help.getView().findViewById(R.id.help_wenti).performClick();
        assertEquals(CommonproblemsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void commonProblemsPageByTwelveAndOpenTheTappedQuestion() {
        CommonproblemsActivity a = Robolectric.buildActivity(CommonproblemsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.commonproblems_recy);
        View refresh = a.findViewById(R.id.refresh_layout);
        // Twelve is the size of the first page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        assertEquals("常见问题", text(a, R.id.item_tvhead));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("[如何下载模板]", texts(first).toString());
        assertOpens(first, "如何下载模板", "401");
        // Pull-up only loads more when the list cannot scroll further down, so the list is first
        // brought to its last row.
        list.scrollToPosition(11);
        waitFor(() -> !list.canScrollVertically(1));
        drag(refresh, -300);
        // Fourteen means the second page added two rows.
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertTrue(list.canScrollVertically(-1));
        list.scrollToPosition(0);
        // Pull-down refreshes only from the top, and the refresh replaces the list with the first
        // twelve rows again.
        waitFor(() -> !list.canScrollVertically(-1));
        drag(refresh, 300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // The terms and privacy links sit on this page too, and they open the same ids as in the
        // first-launch popup.
        assertOpens(a.findViewById(R.id.itemdialog_tvfwtk), "服务条款", "9734");
        assertOpens(a.findViewById(R.id.itemdialog_tvyszc), "隐私政策", "9733");
        a.findViewById(R.id.item_imageback).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpmsgShowsTitleTimeAndRichContent() {
        HelpmsgActivity a = helpmsg("如何下载模板", "401");
        waitFor(() -> text(a, R.id.helpmsg_msg).length() > 0);
        assertEquals("如何下载模板", text(a, R.id.item_tvhead));
        // The time is shown with the "发布时间:" prefix.
        assertEquals("发布时间:2026-04-01", text(a, R.id.helpmsg_time));
        assertEquals("打开模板详情页，点击下载按钮即可。", text(a, R.id.helpmsg_msg));
        a.findViewById(R.id.item_imageback).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpmsgHidesTimeOfTermsAndPrivacyAndShowsErrorMsg() {
        // Both special ids, 9734 and 9733, must hide the time row once their content has loaded.
        for (String[] page : new String[][]{{"服务条款", "9734"}, {"隐私政策", "9733"}}) {
            HelpmsgActivity a = helpmsg(page[0], page[1]);
            waitFor(() -> text(a, R.id.helpmsg_msg).length() > 0);
            assertEquals(View.GONE, a.findViewById(R.id.helpmsg_time).getVisibility());
        }
        // Unknown id 999 makes the server answer with a msg, which the page shows as a toast.
        helpmsg("常见问题", "999");
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
