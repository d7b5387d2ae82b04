/*
 * Tests the home tab's fragment against the test server. It covers the category grid and its
 * see-all cell, the top and carousel banners, the fees read from the version reply, paging of the
 * PPT list including a refused page, search, and the PPT and material shortcuts. It also checks
 * pictures given as https URLs. The package-visible helpers launch the home screen logged in, wait
 * for a list to reach a row count, tap rows, and check the next started intent. The pull helper
 * first scrolls the refresh layout's child to the edge a drag needs.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.activitys.HomePagerActivity;
import com.zendarel.pptruan.activitys.PptlistActivity;
import com.zendarel.pptruan.fragments.HomeFragment;
import com.zendarel.pptruan.fragments.SchoolFragment;
import com.zendarel.pptruan.utils.Urls;
import com.zhouwei.mzbanner.MZBannerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTestCase {

    private static View launch() {
        login("token-1");
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        // The fragments are read through HomePagerActivity's static fields, so this relies on
        // setup having created them.
        return HomePagerActivity.home.getView();
    }

    /** Waits until the list holds count items, then lays it out. */
    static RecyclerView list(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Advancing the looper 100 ms lets the pending layout pass run, so the rows have view
        // holders before a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void assertStarted(Class<?> cls, String... extras) {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Extras come as key, value pairs. For example ("name", "商务汇报", "catid", "12") checks two
        // extras, and an odd count would overrun the array.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    /** Scrolls the refresh layout's child to its end (dy < 0) or top, then drags by dy. */
    static void pull(View root, int dy) {
        ViewGroup refresh = root.findViewById(R.id.refresh_layout);
        View child = refresh.getChildAt(0);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).scrollToPosition(dy < 0 ? ((RecyclerView) child).getAdapter().getItemCount() - 1 : 0);
        } else {
            // A child that is not a list is scrolled to its top or far down.
            child.scrollTo(0, dy < 0 ? 99999 : 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(refresh, dy);
    }

    @Test
    public void subCategoriesFillFourColumnsWithSeeAllLastAndOpenTheirList() {
        // Four categories plus the see-all cell make five.
        RecyclerView grid = list(launch(), R.id.home_recyclerview, 5);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("工作总结", "商务汇报", "教育课件", "简历模板", "查看全部"), texts(grid));
        tap(grid, 1);
        assertStarted(PptlistActivity.class, "name", "商务汇报", "catid", "12");
        tap(grid, 4);
        // See-all opens the list with catid "1".
        assertStarted(PptlistActivity.class, "name", "查看全部", "catid", "1");
    }

    @Test
    public void bannersShowTheirPicturesAndATapAsksForLoginOnlyWithoutAToken() {
        View home = launch();
        ViewPager top = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, top.getAdapter().getCount());
        ImageView page = (ImageView) top.getChildAt(0);
        waitFor(() -> page.getDrawable() != null);
        page.performClick();
        // With a token a banner tap starts nothing. After login("") clears the token, the same tap
        // asks for login.
        assertNull(nextStarted());
        login("");
        page.performClick();
        assertStarted(MainActivity.class);
        ViewPager pager = ((MZBannerView<?>) home.findViewById(R.id.home_mzbanner)).getViewPager();
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView image = pager.getChildAt(0).findViewById(R.id.itembanner_img);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void versionStoresTheFees() {
        // The fees are static, so they are cleared first. Otherwise values left from an earlier
        // test would satisfy the wait.
        Urls.fee_ppt = Urls.fee_video = Urls.fee_sucai = null;
        launch();
        waitFor(() -> Urls.fee_sucai != null);
        // The fees are stored in the order ppt, video, material.
        assertEquals(Arrays.asList("9.9", "19.9", "5.9"), Arrays.asList(Urls.fee_ppt, Urls.fee_video, Urls.fee_sucai));
    }

    @Test
    public void pptListPagesOnPullUpOpensAnArticleAndKeepsItsPageOnAnError() throws Exception {
        View home = launch();
        RecyclerView ppt = list(home, R.id.home_pptrecy, 6);
        assertEquals(2, ((GridLayoutManager) ppt.getLayoutManager()).getSpanCount());
        tap(ppt, 2);
        assertStarted(DetailActivity.class, "type", "1", "articleid", "103");
        // Every request now fails, and the toast below shows the refused request's body, asking
        // for page 2 with 6 per page.
        HttpServer failing = refuseAll();
        pull(home, -300);
        waitFor(() -> ShadowToast.showedToast("search=&cat_id=1&p=2&per=6"));
        failing.stop(0);
        // The property must be set back by hand. refuseAll does not restore it.
        System.setProperty("pptruan.server", server.url());
        pull(home, -300);
        // Eight rows and article 108 at position 7 show that the second pull asked for page 2
        // again, so the refused page was not counted.
        tap(list(home, R.id.home_pptrecy, 8), 7);
        assertStarted(DetailActivity.class, "type", "1", "articleid", "108");
    }

    @Test
    public void searchActionOpensTheListWithTheTypedText() {
        EditText seek = launch().findViewById(R.id.home_etseek);
        seek.setText("总结");
        seek.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search sends an empty catid, and the typed text goes in both "name" and "seek".
        assertStarted(PptlistActivity.class, "name", "总结", "seek", "总结", "catid", "");
    }

    @Test
    public void pptAndMaterialButtonsShowTheirTabAlone() {
        View home = launch();
        home.findViewById(R.id.home_ppt).performClick();
        assertShownAlone(HomePagerActivity.school);
        home.findViewById(R.id.home_sc).performClick();
        assertShownAlone(HomePagerActivity.all);
    }

    private static void assertShownAlone(Fragment shown) {
        // Executing pending transactions first makes isHidden reflect the click.
        HomePagerActivity.fm_2.executePendingTransactions();
        for (Fragment f : new Fragment[]{HomePagerActivity.home, HomePagerActivity.school,
                HomePagerActivity.all, HomePagerActivity.help, HomePagerActivity.download}) {
            assertEquals(f != shown, f.isHidden());
        }
    }

    /** An https picture URL is used as it is, and the grid loads the img it tested. */
    @Test
    public void picturesAtHttpsUrlsShowInTheGridWithoutImg2AndInTheSchoolList() {
        View home = launch();
        HomeFragment fragment = (HomeFragment) HomePagerActivity.home;
        list(home, R.id.home_recyclerview, 5);
        // Row 0 gets an https img and no img2. The test then expects the grid to load the picture
        // from img as it is.
        fragment.subcatlist.get(0).img = "https://cdn.example/files/icon.png";
        fragment.subcatlist.get(0).img2 = null;
        assertPictureShows(home, R.id.home_recyclerview, 5, R.id.itemarticle_img);
        home.findViewById(R.id.home_ppt).performClick();
        View school = HomePagerActivity.school.getView();
        list(school, R.id.school_recyclerview, 12);
        ((SchoolFragment) HomePagerActivity.school).articlist.get(0).img = "https://cdn.example/files/video.png";
        assertPictureShows(school, R.id.school_recyclerview, 12, R.id.itemschool_img);
    }

    private static void assertPictureShows(View root, int listId, int count, int imageId) {
        RecyclerView list = root.findViewById(listId);
        // Rebinding row 0 makes the adapter pick up the changed URL, and list then runs the layout
        // before the image is checked.
        list.getAdapter().notifyItemChanged(0);
        ImageView image = list(root, listId, count).findViewHolderForAdapterPosition(0).itemView.findViewById(imageId);
        waitFor(() -> image.getDrawable() != null);
    }
}
