// Stand-in for ShareSDK's one-key share: collects the share fields and opens Android's share
// sheet. The method names are the ones the callers use.
package com.b.a;

import android.content.Context;
import android.content.Intent;

public class b_2 {

    // The share sheet carries the title, text and url; the other fields have no place in it.
    private String title;
    private String text;
    private String url;

    /** Turns off single sign-on. */
    public void a() {
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the title link. */
    public void b(String titleUrl) {
    }

    /** Sets the text. */
    public void c(String text) {
        this.text = text;
    }

    /** Sets the image url. */
    public void d(String imageUrl) {
    }

    /** Sets the url. */
    public void e(String url) {
        this.url = url;
    }

    /** Sets the comment. */
    public void f(String comment) {
    }

    /** Sets the site name. */
    public void g(String site) {
    }

    /** Sets the site url. */
    public void h(String siteUrl) {
    }

    /** Shows the share sheet. */
    public void a(Context context) {
        String body = text == null ? "" : text;
        if (url != null && !url.isEmpty()) body = body + "\n" + url;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(send, title));
    }
}
