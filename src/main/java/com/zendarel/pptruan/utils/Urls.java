package com.zendarel.pptruan.utils;

import com.zendarel.pptruan.fragments.DownloadFragment;

/**
 * Values shared between screens: the My tab to refresh after a login change, and the fees that
 * Article version answers.
 */
public class Urls {
    public static DownloadFragment downloadFragment;
    public static String fee_ppt;
    public static String fee_video;
    public static String fee_sucai;
}
