// Stand-in for RichText (com.zzhoujay.richtext): hands the HTML on to android.text.Html. It keeps
// nothing for a bound tag, so clear has nothing to forget. Not the real library.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    /** Html caches nothing on disk. */
    public static void initCacheDir(Context context) {
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText bind(Object tag) {
        return this;
    }

    /** Html draws no border round pictures. */
    public RichText showBorder(boolean show) {
        return this;
    }

    @SuppressWarnings("deprecation")
    public void into(TextView tv) {
        tv.setText(Html.fromHtml(html));
    }

    public static void clear(Object tag) {
    }
}
