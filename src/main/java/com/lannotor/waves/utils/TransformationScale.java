/*
 * A Glide target that shows the loaded bitmap and then resizes the ImageView to the view's width
 * and the bitmap's aspect ratio.
 */
package com.lannotor.waves.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * description：图片比例拉伸不失真CustomTarget
 */
public class TransformationScale extends ImageViewTarget<Bitmap> {
    // 拉伸目标
    private ImageView target;

    public TransformationScale(ImageView ivDest) {
        super(ivDest);
        target = ivDest;
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
        if (resource != null) {
            //图片的实际宽度
            int width = resource.getWidth();
            // 按目标宽度等比计算高度
            int imgViewHeight = (int) (resource.getHeight() * ((float) (target.getWidth() * 0.1) / (float) (width * 0.1)));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgViewHeight);
            params.bottomMargin = 10;
            target.setLayoutParams(params);
        }
    }
}
