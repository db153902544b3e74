/*
 * Stand-in for Umeng share's content base (com.umeng.socialize.media.BaseShareContent), which is not
 * served.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    public String text;

    public UMImage image;

    public String title;

    public String targetUrl;

    /** Sets the text. */
    public void c(String text) {
        this.text = text;
    }

    public void a(UMImage image) {
        this.image = image;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the link the share opens. */
    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
