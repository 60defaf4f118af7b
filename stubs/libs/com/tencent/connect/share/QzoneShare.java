// Stand-in for the QQ Open SDK's QzoneShare: the Bundle keys and values of a share to QZone
// (title, summary, target url as for QQShare; the images as a string list).
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "shareType";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = QQShare.SHARE_TO_QQ_TITLE;
    public static final String SHARE_TO_QQ_SUMMARY = QQShare.SHARE_TO_QQ_SUMMARY;
    public static final String SHARE_TO_QQ_TARGET_URL = QQShare.SHARE_TO_QQ_TARGET_URL;
    public static final String SHARE_TO_QQ_IMAGE_URL = QQShare.SHARE_TO_QQ_IMAGE_URL;
}
