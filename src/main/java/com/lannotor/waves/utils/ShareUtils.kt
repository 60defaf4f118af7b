/*
 * Shares a link to QQ, Qzone or WeChat, always pointing at the share URL stored in SPUtils under
 * WavesConstant.SHAREURL. The QQ and Qzone paths build a Bundle and pass it to App.mTencent with
 * the shared qqlistener; when mTencent is null, nothing happens. The WeChat path sends a web-page
 * message through App.api, first attaching a thumbnail when a picture URL is given.
 */
package com.lannotor.waves.utils

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lannotor.waves.App
import com.lannotor.waves.net.WavesConstant
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

object ShareUtils {
    fun shareToQzone(title:String, summary:String, images:ArrayList<String>){
        //分享类型
        val params = Bundle().apply {
            putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
            putString(QzoneShare.SHARE_TO_QQ_TITLE, title)//必填
            putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary)//选填
            putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, SPUtils.getInstance().getString(WavesConstant.SHAREURL))//必填
            // Qzone takes a list of image URLs, while QQ takes at most one.
            putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images)
        }
        App.mTencent?.shareToQzone(App.currentActivity, params, qqlistener)
    }

    fun shareQQ(title: String, summary: String, imageUrl: String) {
        val params = Bundle().apply {
            putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            putString(QQShare.SHARE_TO_QQ_TITLE, title)//必填
            putString(QQShare.SHARE_TO_QQ_SUMMARY, summary)//选填
            putString(QQShare.SHARE_TO_QQ_TARGET_URL, SPUtils.getInstance().getString(WavesConstant.SHAREURL))//必填
            // An empty imageUrl leaves the image key out of the Bundle entirely.
            if (!TextUtils.isEmpty(imageUrl))
                putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
        }

        App.mTencent?.shareToQQ(App.currentActivity, params, qqlistener)
    }


    /**
     * Both QQ paths use this listener; all of its callbacks are empty, so success, error or cancel
     * leads to nothing here.
     */
    val qqlistener = object : IUiListener {
        override fun onComplete(o: Any?) {

        }

        override fun onError(uiError: UiError?) {
        }

        override fun onCancel() {
        }

        override fun onWarning(i: Int) {
        }
    }

    fun shareWx(title: String, content: String, scene: Int, pic: String){
        val webpage = WXWebpageObject()
        webpage.webpageUrl = SPUtils.getInstance().getString(WavesConstant.SHAREURL)
        val msg = WXMediaMessage(webpage)
        msg.title = title

        // An empty content falls back to the fixed app slogan as the description.
        msg.description = if(TextUtils.isEmpty(content)) "小海浪-百万留学生社区。每日一海浪,Offer到手上" else content
        if (!TextUtils.isEmpty(pic)){
            // With a picture, the request is sent only from inside the Glide callback, after the
            // bitmap loads; if the load fails, nothing is sent. A null currentActivity throws
            // here.
            Glide.with(App.currentActivity?:throw NullPointerException()).asBitmap().load(pic).into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Scales to exactly 200 by 200 regardless of the source's shape, so non-square
                    // pictures are stretched.
                    val thumbBmp = Bitmap.createScaledBitmap(resource, 200, 200, true)
                    msg.setThumbImage(thumbBmp)
                    thumbBmp.recycle()
                    val req = SendMessageToWX.Req()
                    req.message = msg
                    req.scene = scene
                    App.api.sendReq(req)
                }
            })
            // Returning here stops the no-picture send below from firing a second request.
            return
        }
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = scene
        App.api.sendReq(req)
    }
}
