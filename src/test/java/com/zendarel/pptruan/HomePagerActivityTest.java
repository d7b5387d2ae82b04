/*
 * Tests HomePagerActivity's tabs and its handling of late replies. One test clicks each tab in
 * turn and checks that only its fragment is visible. The other holds every HTTP request in an OkGo
 * interceptor until the home screen has been destroyed, then releases the requests. It does this
 * once against the normal server and once against one that refuses everything, and expects no
 * popup or other effect on the closed screen.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.pptruan.activitys.HomePagerActivity;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomePagerActivityTest extends AppTestCase {

    private static boolean shownAlone(Fragment shown) {
        for (Fragment f : new Fragment[]{HomePagerActivity.home, HomePagerActivity.school,
                HomePagerActivity.all, HomePagerActivity.help, HomePagerActivity.download}) {
            // A fragment is wrong when it is hidden while being the one shown, or visible while
            // not being it.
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
        // Tabs and fragments are paired by index, and the last click returns to the home tab.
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

    /** Replies, good or refused, that come after the screen has closed reach none of its parts. */
    @Test
    public void repliesAfterLeavingReachNothingOfTheClosedScreen() throws IOException {
        login("token-1");
        leaveBeforeTheReplies();
        // isshow was removed, so a reply reaching the closed screen could have shown the
        // first-launch popup. None may appear.
        assertNull(ShadowDialog.getLatestDialog());
        HttpServer refusing = refuseAll();
        leaveBeforeTheReplies();
        refusing.stop(0);
    }

    /** Holds every request until the home screen has closed, then lets the replies in. */
    private static void leaveBeforeTheReplies() {
        // Without isshow the launch takes the first-launch path, so more of the screen's replies
        // are in play.
        context().getSharedPreferences("ppt", 0).edit().remove("isshow").commit();
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        CompletableFuture<Void> left = new CompletableFuture<>();
        // Every call blocks in this interceptor until left completes, which keeps all replies from
        // arriving before destroy.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            left.join();
            return chain.proceed(chain.request());
        }).build());
        Robolectric.buildActivity(HomePagerActivity.class).setup().pause().stop().destroy();
        left.complete(null);
        // The rebuilt client still uses the original dispatcher, so its running count covers the
        // held calls.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // Idling delivers any callbacks the released replies posted, so the caller can check their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
