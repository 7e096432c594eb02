// Stand-in for ShareSDK's one-key share: collects the share fields and opens Android's share
// sheet. The method names are the ones the callers use.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class b_2 {

    // The share sheet carries the title, text and url; the other fields are kept only.
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    /** Turns off single sign-on. */
    public void a() {
        ssoDisabled = true;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the title link. */
    public void b(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /** Sets the text. */
    public void c(String text) {
        this.text = text;
    }

    /** Sets the image url. */
    public void d(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Sets the url. */
    public void e(String url) {
        this.url = url;
    }

    /** Sets the comment. */
    public void f(String comment) {
        this.comment = comment;
    }

    /** Sets the site name. */
    public void g(String site) {
        this.site = site;
    }

    /** Sets the site url. */
    public void h(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** Shows the share sheet. */
    public void a(Context context) {
        String body = text == null ? "" : text;
        if (url != null && !url.isEmpty()) body = body + "\n" + url;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
