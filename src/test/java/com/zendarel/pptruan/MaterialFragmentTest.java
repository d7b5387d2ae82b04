package com.zendarel.pptruan;

import static com.zendarel.pptruan.HomeFragmentTest.assertStarted;
import static com.zendarel.pptruan.HomeFragmentTest.list;
import static com.zendarel.pptruan.HomeFragmentTest.pull;
import static com.zendarel.pptruan.HomeFragmentTest.tap;

import android.view.View;

import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.activitys.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MaterialFragmentTest extends AppTestCase {

    @Test
    public void listsMaterialsPagesOnPullUpReloadsOnPullDownAndOpensOneAsType2() {
        login("token-1");
        Robolectric.buildActivity(HomePagerActivity.class).setup().get().findViewById(R.id.homepager_lyall).performClick();
        View root = HomePagerActivity.all.getView();
        tap(list(root, R.id.material_recyclerview, 6), 0);
        assertStarted(DetailActivity.class, "type", "2", "articleid", "301");
        pull(root, -300);
        tap(list(root, R.id.material_recyclerview, 8), 1);
        assertStarted(DetailActivity.class, "type", "2", "articleid", "302");
        pull(root, 300);
        list(root, R.id.material_recyclerview, 6);
        pull(root, -300);
        list(root, R.id.material_recyclerview, 8);
    }
}
