/*
 * Tests the article detail screen. One test loads article 101 from the server, starts a download
 * and follows it through the my-downloads list until the row reads finished and the saved file
 * matches the served bytes. The other opens an unknown article while logged out, checks that the
 * server's message is shown, and checks that download then opens the login screen instead.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lzy.okserver.OkDownload;
import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.activitys.HomePagerActivity;
import com.zendarel.pptruan.activitys.NewdownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

public class DetailActivityTest extends AppTestCase {

    @After
    public void dropTasks() {
        // Download tasks belong to a process-wide OkDownload instance, so without this a finished
        // task would still be listed in the next test.
        OkDownload.getInstance().removeAll();
    }

    private static DetailActivity detail(String id) {
        // The detail screen is chosen by the "type" and "articleid" extras, and "1" is the only
        // type these tests use.
        Intent intent = new Intent(context(), DetailActivity.class).putExtra("type", "1").putExtra("articleid", id);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** The first row of the list, after a layout pass. */
    private static View row(RecyclerView list) {
        // Rows are only bound after a measure and layout pass. Without it
        // findViewHolderForAdapterPosition returns null and the itemView access fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void downloadFromAnArticleComesInAndShowsFinishedInMyDownloads() throws Exception {
        login("token-1");
        // Home is built first because its my-downloads button is what starts NewdownloadActivity,
        // which is then read back through nextStarted.
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        DetailActivity detail = detail("101");
        View screen = detail.getWindow().getDecorView();
        // The title only appears once the server's reply has been handled on the main looper.
        waitFor(() -> texts(screen).contains("年终工作总结"));
        String shown = texts(screen).toString();
        assertTrue(shown, shown.contains("PPT详情") && shown.contains("年终工作总结，共20页，可自由编辑。"));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.detail_img)).getDrawable() != null);

        detail.findViewById(R.id.detail_download).performClick();
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.my_lydownload).performClick();
        NewdownloadActivity downloads = Robolectric.buildActivity(NewdownloadActivity.class, nextStarted())
                .create().start().resume().get();
        RecyclerView list = downloads.findViewById(R.id.download_recyclerview);
        // Right after the click the row must not yet show finished. This proves the later wait
        // sees real progress.
        assertFalse(texts(row(list)).contains("已完成"));
        waitFor(() -> texts(row(list)).equals(List.of("sample.pptx", "已完成")));
        assertEquals(100, ((ProgressBar) row(list).findViewById(R.id.itemdownload_progress)).getProgress());
        // The saved file is compared byte for byte with the sample.pptx resource the server sends.
        File file = new File(OkDownload.getInstance().getFolder(), "sample.pptx");
        assertArrayEquals(AppServer.class.getResourceAsStream("files/sample.pptx").readAllBytes(),
                Files.readAllBytes(file.toPath()));

        detail.findViewById(R.id.item_imageback).performClick();
        downloads.findViewById(R.id.newdownload_lyback).performClick();
        assertTrue(detail.isFinishing() && downloads.isFinishing());
    }

    @Test
    public void unknownArticleShowsTheServersMsgAndDownloadWithoutTokenOpensLogin() {
        // Nothing is logged in here, so the token is empty when download is pressed.
        DetailActivity detail = detail("999");
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.detail_download).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
