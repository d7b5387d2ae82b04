package com.zendarel.pptruan.utils;

import android.view.View;
import android.widget.TextView;

import com.zendarel.pptruan.R;

/**
 * The header (item_head) that the screens include: its title and its back arrow.
 */
public class Topmenuhead {
    public TextView tv_head;
    public TextView iv_back;

    public Topmenuhead(View view) {
        tv_head = view.findViewById(R.id.item_tvhead);
        iv_back = view.findViewById(R.id.item_imageback);
    }
}
