/*
 * Puts the accent colour resource into a Skin value. Each getSkin call resolves the colour again
 * through the given context and returns a new Skin that cannot be changed.
 */
package com.sk.weichat.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * The app's skin; its accent colour is R.color.accent.
 */
public class SkinUtils {

    public static Skin getSkin(Context context) {
        return new Skin(ContextCompat.getColor(context, R.color.accent));
    }

    public static class Skin {
        private final int accentColor;

        Skin(int accentColor) {
            this.accentColor = accentColor;
        }

        public int getAccentColor() {
            return accentColor;
        }
    }
}
