/*
 * Data of getArticleMsg; DetailActivity shows only the first article_msg entry.
 */
package com.zendarel.pptruan.model;

import java.util.List;

public class Pptmsginfo {
    public List<Pptmsgbean> article_msg;
}
