/*
 * Data of a sub-category reply: its entries under the key sublist.
 */
package com.zendarel.pptruan.model;

import java.util.List;

public class SubCatListinfo {
    public List<SubCatListbean> sublist;
}
