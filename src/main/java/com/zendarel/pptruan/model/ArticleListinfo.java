/*
 * Data of a list reply: its articles under the key list.
 */
package com.zendarel.pptruan.model;

import java.util.List;

public class ArticleListinfo {
    public List<ArticleListbean> list;
}
