package com.sk.weichat.helper;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sk.weichat.R;

/**
 * Shows avatars: the image at the URL, or the default avatar when there is none.
 */
public class AvatarHelper {
    private static final AvatarHelper INSTANCE = new AvatarHelper();

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    public void displayAvatarUrl(String nickName, String userId, String url, ImageView imageView, boolean isThumb) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.avatar_normal);
        } else {
            Glide.with(imageView).load(url).placeholder(R.mipmap.avatar_normal).error(R.mipmap.avatar_normal).into(imageView);
        }
    }
}
