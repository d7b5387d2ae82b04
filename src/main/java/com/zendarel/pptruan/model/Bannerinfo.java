/*
 * Data of a banner reply: its Bannerbean entries under list.
 */
package com.zendarel.pptruan.model;

import java.util.List;

public class Bannerinfo {
    public List<Bannerbean> list;
}
