package com.zendarel.pptruan.model;

/**
 * One article as getArticleMsg answers it; content is HTML.
 */
public class Pptmsgbean {
    public String article_id;
    public String title;
    public String pubtime;
    public String content;
    public String img;
    public String href;
}
