/*
 * One banner of a reply, read by field name from img.
 */
package com.zendarel.pptruan.model;

public class Bannerbean {
    public String img;
}
