// Stand-in for MZBannerView (com.zhouwei.mzbanner): makes a new holder per page. Not the real library.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
