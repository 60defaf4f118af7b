// Stand-in for PictureSelector 2.x's ImageEngine: how the selector would load an image into a
// view. The stand-in hands picking to Android's own picker, which draws its own thumbnails, so it
// only keeps the engine it is given.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public interface ImageEngine {
    void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);
}
