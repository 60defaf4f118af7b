/*
 * A placeholder view for empty content: it inflates view_empty into itself and offers chainable
 * setters for the image and the text.
 */
package com.lannotor.waves.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannotor.waves.R;

/**
 * Description：EmptyView
 */
public class EmptyView extends FrameLayout {
    private View rootView;
    private ImageView iv;
    private TextView tv;

    public EmptyView(@NonNull Context context) {
        this(context, null);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With attachToRoot true, inflate returns this FrameLayout, so rootView is the view
        // itself. iv_empty and tv_empty must exist in that layout for the setters to work.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, this, true);
        iv = findViewById(R.id.iv_empty);
        tv = findViewById(R.id.tv_empty);
    }

    public EmptyView setImage(int resId) {
        iv.setImageResource(resId);
        return this;
    }

    public EmptyView setEmptyText(String text) {
        tv.setText(text);
        return this;
    }
}
