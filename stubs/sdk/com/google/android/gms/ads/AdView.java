/*
 * Stand-in for the Google Mobile Ads banner view, which can't be had here: a plain, empty text
 * view (the app never loads it); resume, pause and destroy have nothing to do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
