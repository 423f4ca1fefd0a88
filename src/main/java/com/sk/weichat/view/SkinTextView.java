/*
 * A text view coloured in the skin's accent colour.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sk.weichat.util.SkinUtils;

/**
 * A TextView drawn in the skin's accent colour.
 */
public class SkinTextView extends AppCompatTextView {

    public SkinTextView(Context context) {
        this(context, null);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super has applied the layout attributes, so it overrides any textColor
        // set in XML.
        setTextColor(SkinUtils.getSkin(context).getAccentColor());
    }
}
