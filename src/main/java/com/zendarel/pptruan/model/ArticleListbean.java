package com.zendarel.pptruan.model;

/**
 * An article in a list reply.
 */
public class ArticleListbean {
    public String article_id;
    public String title;
    public String img;
    public String href;
}
