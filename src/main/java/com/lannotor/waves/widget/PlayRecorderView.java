/*
 * Shows a voice recording as a tappable bar with a duration label and a play icon, built from
 * view_playrecorder. It works like PlayRecorderMeView, through the same MediaPlayerUtils singleton
 * and its single listener. A tap takes the listener for this view and starts its path. The icon
 * plays a GIF while sounding and goes back to the drawable voice image on end, on failure or on
 * another view's tap. The bar is hidden until a path is set.
 */
package com.lannotor.waves.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.lannotor.waves.R;
import com.lannotor.waves.utils.MediaPlayerUtils;

public class PlayRecorderView extends LinearLayout {
    Context mContext;
    ConstraintLayout ll_lunyinview_luyin;
    TextView tv_lunyinview_time;
    ImageView iv_lunyinview_playicon;
    String mPlayPath = "";
    View inflate;
    MediaPlayerUtils.PlayRecorderFinalListener finalListener;
    MediaPlayerUtils instance;


    public PlayRecorderView(@NonNull Context context) {
        this(context, null);
    }

    public PlayRecorderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRecorderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        this.mContext = mContext;
        // Same singleton as PlayRecorderMeView. The listener set below replaces any earlier one;
        // a tap sets it again, so the tapped view gets its own callbacks.
        instance = MediaPlayerUtils.getInstance();
        // Both callbacks touch the icon, which is looked up further down; they run only after a
        // tap, when it exists.
        finalListener = new MediaPlayerUtils.PlayRecorderFinalListener() {
            @Override
            public void onStart() {
                Glide.with(getContext())
                        .asGif()
                        .load(R.mipmap.voice)
                        .into(iv_lunyinview_playicon);
            }

            @Override
            public void onFinal() {
                iv_lunyinview_playicon.setImageResource(R.drawable.voice);
            }
        };
        instance.setmPlayRecorderFinalListener(finalListener);
        inflate = LayoutInflater.from(mContext).inflate(R.layout.view_playrecorder, this);
        ll_lunyinview_luyin = inflate.findViewById(R.id.ll_lunyinview_luyin);
        tv_lunyinview_time = inflate.findViewById(R.id.tv_lunyinview_time);
        iv_lunyinview_playicon = inflate.findViewById(R.id.iv_lunyinview_playicon);
        ll_lunyinview_luyin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens for an empty path. Tapping the view that is already playing
                // starts the recording over, since startPlay releases the old player first.
                if (!TextUtils.isEmpty(mPlayPath)) {
                    // The tapped view takes the shared listener; the one that had it shows its
                    // still icon again (its playback, if any, stops).
                    instance.getmPlayRecorderFinalListener().onFinal();
                    instance.setmPlayRecorderFinalListener(finalListener);
                    instance.startPlay(mPlayPath);
                }

            }
        });
        // inflate is this view itself, so hiding it hides the whole bar.
        inflate.setVisibility(GONE);
    }


    public void setPlayPath(String s) {
        mPlayPath = s;
        inflate.setVisibility(VISIBLE);
    }

    /**
     * Identical to setPlayPath: both store the path and show the bar.
     */
    public void setOffLinePlayPath(String s) {
        mPlayPath = s;
        inflate.setVisibility(VISIBLE);
    }

    public void setDuration(String s) {
        // Concatenating with an empty string shows a null argument as the text null instead of
        // passing null to setText.
        tv_lunyinview_time.setText("" + s);
    }
}
