package com.zendarel.pptruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.zendarel.pptruan.activitys.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomePagerActivityTest extends AppTestCase {

    private static boolean shownAlone(Fragment shown) {
        for (Fragment f : new Fragment[]{HomePagerActivity.home, HomePagerActivity.school,
                HomePagerActivity.all, HomePagerActivity.help, HomePagerActivity.download}) {
            if (f.isHidden() == (f == shown)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void launchesOnTheHomeTabAndEachTabShowsItsFragmentAlone() {
        login("token-1");
        HomePagerActivity activity = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        assertTrue(shownAlone(HomePagerActivity.home));
        int[] tabs = {R.id.homepager_lyschool, R.id.homepager_lyall, R.id.homepager_lyhelp,
                R.id.homepager_lymy, R.id.homepager_lyhome};
        Fragment[] fragments = {HomePagerActivity.school, HomePagerActivity.all, HomePagerActivity.help,
                HomePagerActivity.download, HomePagerActivity.home};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(shownAlone(fragments[i]));
        }
    }
}
