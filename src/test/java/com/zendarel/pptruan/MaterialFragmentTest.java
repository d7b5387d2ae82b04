/*
 * Drives the materials tab of the home pager against the test server. It checks the first page,
 * loading more with a pull up and reloading with a pull down. Tapping an item opens the detail
 * screen with type 2 and that item's article id. A refresh that the server refuses leaves the list
 * empty.
 */
package com.zendarel.pptruan;

import static com.zendarel.pptruan.HomeFragmentTest.assertStarted;
import static com.zendarel.pptruan.HomeFragmentTest.list;
import static com.zendarel.pptruan.HomeFragmentTest.pull;
import static com.zendarel.pptruan.HomeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.activitys.HomePagerActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MaterialFragmentTest extends AppTestCase {

    @Test
    public void listsMaterialsPagesOnPullUpReloadsOnPullDownAndOpensOneAsType2() throws Exception {
        login("token-1");
        Robolectric.buildActivity(HomePagerActivity.class).setup().get().findViewById(R.id.homepager_lyall).performClick();
        View root = HomePagerActivity.all.getView();
        tap(list(root, R.id.material_recyclerview, 6), 0);
        assertStarted(DetailActivity.class, "type", "2", "articleid", "301");
        // A negative distance pulls up to load the next page, taking the list from 6 rows to 8. A
        // positive one refreshes it back to 6.
        pull(root, -300);
        tap(list(root, R.id.material_recyclerview, 8), 1);
        assertStarted(DetailActivity.class, "type", "2", "articleid", "302");
        pull(root, 300);
        list(root, R.id.material_recyclerview, 6);
        pull(root, -300);
        RecyclerView list = list(root, R.id.material_recyclerview, 8);
        assertTrue(list.canScrollVertically(-1));
        // A refresh that fails leaves the emptied list shown empty.
        HttpServer refusing = refuseAll();
        pull(root, 300);
        // The toast carries the query of the refused request, page 1 at 6 per page in category 3,
        // so the wait ends once the refresh has failed.
        waitFor(() -> ShadowToast.showedToast("cat_id=3&p=1&per=6"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
        refusing.stop(0);
    }
}
