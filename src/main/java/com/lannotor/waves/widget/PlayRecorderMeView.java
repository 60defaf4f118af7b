/*
 * Shows one playable voice recording as a tappable bar with a duration label and a play icon.
 * Every instance shares the MediaPlayerUtils singleton, which keeps one listener. A tap hands that
 * listener to this view and starts its path, so the icon animates as a GIF while playing. It
 * returns to the still image when playback ends, fails or another view is tapped. The bar stays
 * hidden until a path is given.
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

public class PlayRecorderMeView extends LinearLayout {
    Context mContext;
    ConstraintLayout ll_lunyinview_luyin;
    TextView tv_lunyinview_time;
    ImageView iv_lunyinview_playicon;
    View inflate;
    /**
     * Field initializers run before the constructor body, so instance is ready when initView uses
     * it.
     */
    MediaPlayerUtils instance = MediaPlayerUtils.getInstance();
    String mPlayPath = "";
    MediaPlayerUtils.PlayRecorderFinalListener finalListener;

    public PlayRecorderMeView(@NonNull Context context) {
        this(context, null);
    }

    public PlayRecorderMeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRecorderMeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        this.mContext = mContext;
        // The callbacks read iv_lunyinview_playicon, which is assigned later in initView; they
        // only run once playback starts, and by then it is set.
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
                iv_lunyinview_playicon.setImageResource(R.mipmap.voice_me);
            }
        };
        // The shared player keeps one listener: the view created last holds it until a view is
        // tapped, which takes it for its own playback.
        instance.setmPlayRecorderFinalListener(finalListener);
        inflate = LayoutInflater.from(mContext).inflate(R.layout.view_playrecorder1, this);
        ll_lunyinview_luyin = inflate.findViewById(R.id.ll_lunyinview_luyin);
        tv_lunyinview_time = inflate.findViewById(R.id.tv_lunyinview_time);
        iv_lunyinview_playicon = inflate.findViewById(R.id.iv_lunyinview_playicon);
        ll_lunyinview_luyin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path makes the tap do nothing. A second tap on the playing view
                // restarts the recording, because startPlay releases the old player.
                if (!TextUtils.isEmpty(mPlayPath)) {
                    // The tapped view takes the shared listener; the one that had it shows its
                    // still icon again (its playback, if any, stops).
                    instance.getmPlayRecorderFinalListener().onFinal();
                    instance.setmPlayRecorderFinalListener(finalListener);
                    instance.startPlay(mPlayPath);
                }
            }
        });
        // inflate is this view, since inflating with a parent attaches and returns that parent.
        // Hiding it therefore hides the whole bar until setPlayPath or setOffLinePlayPath is
        // called.
        inflate.setVisibility(GONE);
    }

    public void setPlayPath(String playPath) {
        this.mPlayPath = playPath;
        inflate.setVisibility(VISIBLE);

    }

    public void setOffLinePlayPath(String playPath) {
        this.mPlayPath = playPath;
        inflate.setVisibility(VISIBLE);
    }


    public void setDuration(String s) {
        tv_lunyinview_time.setText(s);
    }
}
