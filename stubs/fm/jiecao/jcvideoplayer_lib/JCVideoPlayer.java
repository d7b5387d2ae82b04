// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): keeps a url and title; a tap or
// startFullscreen shows a full-screen player with an android.widget.VideoView over the activity.
// Not the real library.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video only full-screen, in a VideoView laid over the activity content, with no controls
 * and no playback in place; the library's players draw their own controls and can also play inside
 * the list item.
 */
public class JCVideoPlayer extends FrameLayout {
    private static final int SCREEN_FULLSCREEN = 2;
    private static JCVideoPlayer currentPlayer;

    public String url;
    public int screen;
    public Object title;
    private VideoView videoView;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null && currentPlayer != JCVideoPlayer.this) {
                    startFullscreen(getContext(), JCVideoPlayer.this.getClass(), url, title);
                }
            }
        });
    }

    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.screen = screen;
        this.title = objects != null && objects.length > 0 ? objects[0] : null;
        return true;
    }

    public static JCVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public static void startFullscreen(Context context, Class _class, String url, Object... objects) {
        releaseAllVideos();
        Activity activity = findActivity(context);
        JCVideoPlayer player;
        try {
            player = (JCVideoPlayer) _class.getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make player " + _class, e);
        }
        player.setUp(url, SCREEN_FULLSCREEN, objects);
        player.setBackgroundColor(Color.BLACK);
        player.videoView = new VideoView(activity);
        // Under the player's own views, so a title stays over the video.
        player.addView(player.videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(player, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        currentPlayer = player;
        player.videoView.setVideoURI(Uri.parse(url));
        player.videoView.start();
    }

    public static void releaseAllVideos() {
        JCVideoPlayer player = currentPlayer;
        if (player == null) {
            return;
        }
        currentPlayer = null;
        if (player.videoView != null) {
            player.videoView.stopPlayback();
        }
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) {
            parent.removeView(player);
        }
    }

    public static boolean backPress() {
        if (currentPlayer == null) {
            return false;
        }
        releaseAllVideos();
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("no activity in " + context);
    }
}
