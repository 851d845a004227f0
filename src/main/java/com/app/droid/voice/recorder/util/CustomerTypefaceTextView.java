/*
 * A text view that can take its typeface from an asset path, given either as the fontPath XML
 * attribute when inflated or later through setTypeface(String).
 */
package com.app.droid.voice.recorder.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.droid.voice.R;

public class CustomerTypefaceTextView extends AppCompatTextView {
    Context context = null;
    String fontPath = null;
    /**
     * Built from code, so no attributes are read and the default typeface stays until
     * setTypeface(String) is called.
     */
    public CustomerTypefaceTextView(Context context) {
        super(context,null);
        this.context = context;
    }

    public CustomerTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The TypedArray is recycled before the font is loaded, and an absent or empty fontPath
        // keeps the default typeface.
        TypedArray a = this.context.obtainStyledAttributes(attrs,R.styleable.CustomerTypefaceTextView);
        fontPath = a.getString(R.styleable.CustomerTypefaceTextView_fontPath);
        a.recycle();
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface tf = Typeface.createFromAsset(this.context.getAssets(), fontPath);
            setTypeface(tf);
        }
    }

    /**
     * Null or empty paths are ignored and the current typeface stays; otherwise the path is
     * recorded and loaded from the app's assets, where a missing asset makes createFromAsset
     * throw.
     */
    public void setTypeface(String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }
        this.fontPath = fontPath;
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), fontPath);
        setTypeface(tf);
    }
}
