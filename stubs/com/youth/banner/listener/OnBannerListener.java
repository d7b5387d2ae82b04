// Stand-in for the Banner library (com.youth.banner): page tap listener. Not the real library.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
