/*
 * Opens the PPT list screen with a name, a search term and a category id as intent extras. A
 * search must show only the matching titles, with the name as header. A category listing pages on
 * pull up and starts again on pull down. Taps open the detail screen with type 1 and the item's
 * article id.
 */
package com.zendarel.pptruan;

import static com.zendarel.pptruan.HomeFragmentTest.assertStarted;
import static com.zendarel.pptruan.HomeFragmentTest.list;
import static com.zendarel.pptruan.HomeFragmentTest.pull;
import static com.zendarel.pptruan.HomeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.activitys.PptlistActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PptlistActivityTest extends AppTestCase {

    /**
     * A null extra is stored as null, which the category test uses to leave out the search term.
     */
    private static Activity launch(String name, String seek, String catid) {
        return Robolectric.buildActivity(PptlistActivity.class, new Intent(context(), PptlistActivity.class)
                .putExtra("name", name).putExtra("seek", seek).putExtra("catid", catid)).setup().get();
    }

    @Test
    public void searchListsOnlyTheMatchesUnderItsNameOpensOneAndGoesBack() {
        Activity activity = launch("总结", "总结", "");
        RecyclerView list = list(activity.getWindow().getDecorView(), R.id.pptlist_recyclerview, 3);
        assertEquals(Arrays.asList("总结"), texts(activity.findViewById(R.id.item_tvhead)));
        assertEquals(Arrays.asList("年终工作总结", "季度工作总结", "学期总结课件"), texts(list));
        tap(list, 2);
        assertStarted(DetailActivity.class, "type", "1", "articleid", "106");
        activity.findViewById(R.id.item_imageback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullUpAddsTheNextPageAndPullDownStartsAgainFromPageOne() {
        View root = launch("查看全部", null, "1").getWindow().getDecorView();
        list(root, R.id.pptlist_recyclerview, 6);
        pull(root, -300);
        // Pulling up adds a second page of 2, taking 6 rows to 8. Pulling down reloads page one
        // alone, back to 6.
        RecyclerView list = list(root, R.id.pptlist_recyclerview, 8);
        assertTrue(list.canScrollVertically(-1));
        tap(list, 1);
        assertStarted(DetailActivity.class, "type", "1", "articleid", "102");
        pull(root, 300);
        list(root, R.id.pptlist_recyclerview, 6);
        pull(root, -300);
        list(root, R.id.pptlist_recyclerview, 8);
    }
}
