package com.zendarel.pptruan.model;

/**
 * A sub-category of the home grid.
 */
public class SubCatListbean {
    public String cat_id;
    public String cat_name;
    public String img;
    public String img2;
}
