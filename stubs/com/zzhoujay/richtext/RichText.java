// Stand-in for RichText (com.zzhoujay.richtext): hands the HTML on to android.text.Html and
// remembers which texts were bound to which tag. Not the real library.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichText {
    private static final Map<Object, List<RichText>> bound = new HashMap<>();
    private static File cacheDir;

    private final String html;
    private boolean showBorder;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
        cacheDir.mkdirs();
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText bind(Object tag) {
        synchronized (bound) {
            List<RichText> list = bound.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                bound.put(tag, list);
            }
            list.add(this);
        }
        return this;
    }

    public RichText showBorder(boolean show) {
        showBorder = show;
        return this;
    }

    public void into(TextView tv) {
        tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    public static void clear(Object tag) {
        synchronized (bound) {
            bound.remove(tag);
        }
    }
}
