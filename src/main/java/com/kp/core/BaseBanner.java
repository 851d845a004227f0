/*
 * Base for banner providers, exposing the view a subclass stores.
 */
package com.kp.core;

import android.view.View;

public class BaseBanner extends BaseAd {

    protected View view;

    public View getView() {
        return view;
    }
}
