package com.lannotor.waves.widget.xrichtext;

import android.widget.ImageView;

/**
 * Holds the image loader that RichTextEditor and RichTextView use for their pictures. The app
 * sets it once at start (App.onCreate); until then pictures stay empty.
 */
public class XRichText {
    private static final XRichText instance = new XRichText();

    private IImageLoader imageLoader;

    private XRichText() {
    }

    public static XRichText getInstance() {
        return instance;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * imageHeight 0 lets the loader size the picture from its width; the ImageView's parent is a
     * RelativeLayout, as the loader sets RelativeLayout params on it.
     */
    public void loadImage(String imagePath, ImageView imageView, int imageHeight) {
        if (imageLoader != null) {
            imageLoader.loadImage(imagePath, imageView, imageHeight);
        }
    }

    public interface IImageLoader {
        void loadImage(String imagePath, ImageView imageView, int imageHeight);
    }
}
