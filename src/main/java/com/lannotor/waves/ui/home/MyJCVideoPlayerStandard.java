package com.lannotor.waves.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The inline player of the hot-video rows (iv_video). The row's own play button starts it with
 * startPlayLogic().
 */
public class MyJCVideoPlayerStandard extends JCVideoPlayerStandard {

    public MyJCVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares the player for the url given to setUp and starts playing, as the player's own
     * start button does.
     */
    public void startPlayLogic() {
        startVideo();
    }
}
