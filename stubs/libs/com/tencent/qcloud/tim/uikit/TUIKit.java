// Stand-in for Tencent TIM UIKit's TUIKit entry point: init only keeps the application context
// (no IM login, no network); the face (emoji) classes read it.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {

    private static Context sAppContext;

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
