/*
 * Shows short messages in an AlarmDailog kept in one static field. showShortToast and
 * showLongToast always build a new dialog, the first on the current activity and the second on the
 * given context. showMomentToast reuses the stored dialog while it still belongs to the current
 * activity and cancels it again after two seconds.
 */
package com.lannotor.waves.utils;

import android.content.Context;
import android.os.Handler;

import com.lannotor.waves.App;

public class ToastUtils {
    private static AlarmDailog alarmDialog;

    /***
     * 短吐司
     */
    public static void showShortToast(String msg) {
        if (alarmDialog != null) {
            alarmDialog = null;
        }
        alarmDialog = new AlarmDailog(App.Companion.getCurrentActivity());
        alarmDialog.setShowText(msg);
        alarmDialog.setDuration(0);
        alarmDialog.show();

    }

    /***
     * 长吐司
     */
    public static void showLongToast(Context context, String msg) {
        if (alarmDialog != null) {
            alarmDialog = null;
        }
        alarmDialog = new AlarmDailog(context);
        alarmDialog.setShowText(msg);
        alarmDialog.show();
    }

    public static void showMomentToast(String showMsg) {
        // Runs on the UI thread of the current activity, so callers may be on any thread. The
        // dialog is reused while it belongs to the current activity, and recreated otherwise.
        App.Companion.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alarmDialog == null || alarmDialog.getOwnerActivity() != App.Companion.getCurrentActivity()) {
                    alarmDialog = new AlarmDailog(App.Companion.getCurrentActivity());
                    alarmDialog.setShowText(showMsg);
                    alarmDialog.setDuration(0);
                } else {
                    alarmDialog.setShowText(showMsg);
                }
                alarmDialog.show();
                // The Handler is created inside the UI runnable, so it posts to the main thread.
                // After 2000 ms it cancels whatever dialog the field holds at that moment, which
                // may be one shown by a later call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (alarmDialog != null) {
                            alarmDialog.cancel();
                        }
                    }
                }, 2000);

            }
        });
    }
}
