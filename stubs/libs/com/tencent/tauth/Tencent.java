// Stand-in for the QQ Open SDK's Tencent entry point. No QQ app and no network: a share hands its
// title, summary and link to Android's share sheet (ACTION_SEND); what the user picks there is not
// known, so the listener hears only of a share that could not start.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        if (activity == null) {
            listener.onError(new UiError(-1, "no activity to share from", null));
            return;
        }
        StringBuilder text = new StringBuilder();
        String summary = params.getString(QQShare.SHARE_TO_QQ_SUMMARY);
        String url = params.getString(QQShare.SHARE_TO_QQ_TARGET_URL);
        if (!TextUtils.isEmpty(summary)) text.append(summary);
        if (!TextUtils.isEmpty(url)) text.append(text.length() > 0 ? "\n" : "").append(url);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE))
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, params.getString(QQShare.SHARE_TO_QQ_TITLE)));
    }
}
