/*
 * Shows the bundled about page: a WebView built in code becomes the whole content view, then loads
 * the HTML shipped in assets.
 */
package com.veltarex;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The about page, shipped in assets.
 */
public class WebActivity extends myBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView wvAbout = new WebView(this);
        setContentView(wvAbout);
        wvAbout.loadUrl("file:///android_asset/about.html");
    }
}
