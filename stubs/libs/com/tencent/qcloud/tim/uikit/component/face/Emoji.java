// Stand-in for Tencent TIM UIKit's face.Emoji: one face, its text code (e.g. "[微笑]") and image.
package com.tencent.qcloud.tim.uikit.component.face;

import androidx.annotation.DrawableRes;

public class Emoji {
    private final String filter;
    @DrawableRes
    final int icon;

    Emoji(String filter, @DrawableRes int icon) {
        this.filter = filter;
        this.icon = icon;
    }

    /** The face's code as it is written in the text. */
    public String getFilter() {
        return filter;
    }
}
