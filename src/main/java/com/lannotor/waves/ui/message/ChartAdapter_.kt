/*
 * Binds rows of a multi-type chat list: the init block maps six item types, a text, image and
 * voice variant for each of the ME and NOME groups, to row layouts, and convert fills each row
 * from the item's data. Every bind first handles the shared parts: the avatar click, a timestamp
 * on every fifth position and the avatar image. It then branches on the row's view type to set
 * text, load a sized image, or show a voice length with a play or idle icon. Clicks and long
 * clicks registered here reach the adapter's child-click listeners. imageWidth is reset on each
 * bind and read later by the asynchronous image callbacks.
 */
package com.lannotor.waves.ui.message

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.tools.ScreenUtils
import com.lannotor.waves.R

/** @Package:com.lannotor.waves.ui.message @Description:chart item */
class ChartAdapter_(data: MutableList<ChartEntity_>?) : BaseMultiItemQuickAdapter<ChartEntity_, BaseViewHolder>(data) {

    /**
     * Each constant must match a value the entity's getItemType returns, or that row has no layout
     * registered.
     */
    init {
        addItemType(ChartEntity_.METEXT, R.layout.item_chart_me_text)
        addItemType(ChartEntity_.MEIMAGE, R.layout.item_chart_me_image)
        addItemType(ChartEntity_.MEVOICE, R.layout.item_chart_me_voice)

        addItemType(ChartEntity_.NOMETEXT, R.layout.item_chart_not_me_text)
        addItemType(ChartEntity_.NOMEIMAGE, R.layout.item_chart_not_me_image)
        addItemType(ChartEntity_.NOMEVOICE, R.layout.item_chart_not_me_voice)
    }

    /**
     * Target image width in pixels, kept in a field so the Glide callbacks below can read it after
     * convert returns.
     */
    var imageWidth: Int = 0

    override fun convert(helper: BaseViewHolder?, item: ChartEntity_?) {
        // Screen width less 140dp: on a 1080px screen at density 3 this gives 1080 - 420 = 660px.
        imageWidth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 140f)
        var data = item?.data

        helper?.apply {

            // The avatar click is registered for every row type, so the listener sees it whatever
            // the message kind.
            addOnClickListener(R.id.civ_image)
            var tv = getView<TextView>(R.id.tv_time)
            // The position in the adapter decides this, so positions 0, 5, 10 and so on show the
            // time label, whatever the gap between messages.
            if (adapterPosition % 5 == 0) {
                tv.text = data?.createtime_text
                tv.visibility = View.VISIBLE
            } else {
                tv.visibility = View.GONE
            }

            // Loaded on every bind, so a recycled row does not keep the avatar of the message it
            // showed before.
            Glide.with(mContext).load(data?.avatar).into(getView<ImageView>(R.id.civ_image))

            var itemType = itemViewType

            // itemViewType is the value the entity returned from getItemType, so it selects the
            // same case as the layout registered above.
            when (itemType) {
                ChartEntity_.METEXT -> {//me text
                    addOnLongClickListener(R.id.tv_text)
                    setText(R.id.tv_text, data?.content)
                }

                ChartEntity_.MEIMAGE -> { //me image
                    addOnClickListener(R.id.image)
                    addOnLongClickListener(R.id.image)
                    val ima = getView<ImageView>(R.id.image)
                    // For image rows, content holds the image source; loading it as a Bitmap gives
                    // its pixel size, which the view is sized from.
                    Glide.with(mContext).asBitmap().load(data?.content)
                            .into(object : CustomViewTarget<ImageView, Bitmap>(ima) {
                                // Bound to the view: a new load into this reused view cancels the
                                // earlier one, and its bitmap is cleared.
                                override fun onLoadFailed(errorDrawable: Drawable?) {}
                                override fun onResourceCleared(placeholder: Drawable?) { ima.setImageDrawable(placeholder) }
                                // Scales the view to imageWidth and keeps the aspect ratio: an
                                // 800x600 bitmap with imageWidth 660 gives a height of 660*600/800
                                // = 495px, and integer division drops any fraction.
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    //控制图片大小
                                    val width = resource.width
                                    val hight = resource.height
                                    val mImageWidth = imageWidth
                                    val mImageHeight = imageWidth * hight / width

                                    // The cast requires the image view's parent in this row layout
                                    // to be a RelativeLayout.
                                    val linearParams = ima.layoutParams as RelativeLayout.LayoutParams//取控件ima当前的布局参数
                                    linearParams.width = mImageWidth// 控件的宽强制设成
                                    linearParams.height = mImageHeight// 控件的高强制设成
                                    ima.layoutParams = linearParams//使设置好的布局参数应用到控件ima

                                    ima.setImageBitmap(resource)
                                }
                            })
                }

                ChartEntity_.MEVOICE -> {//me voice
                    addOnClickListener(R.id.tv_lunyinview_time)
                    addOnLongClickListener(R.id.tv_lunyinview_time)
                    // Shows the clip length, or "0" when second is null.
                    setText(R.id.tv_lunyinview_time, data?.second?:"0")
                    // isPlay chooses the animated GIF, so the item must be rebound for the icon to
                    // change when playback starts or stops.
                    if (data?.isPlay == true)
                        Glide.with(mContext).asGif().load(R.mipmap.chart_dynimac).into(getView<ImageView>(R.id.iv_lunyinview_playicon))
                    else
                        Glide.with(mContext).load(R.mipmap.voice_me).into(getView<ImageView>(R.id.iv_lunyinview_playicon))
                }

                ChartEntity_.NOMETEXT -> {//not me text
                    addOnLongClickListener(R.id.tv_text)
                    setText(R.id.tv_text, data?.content)
                }

                // Same sizing as the own-image branch; both read the shared imageWidth field.
                ChartEntity_.NOMEIMAGE -> {//not me image
                    addOnClickListener(R.id.image)
                    addOnLongClickListener(R.id.image)
                    val ima = getView<ImageView>(R.id.image)
                    Glide.with(mContext).asBitmap().load(data?.content)
                            .into(object : CustomViewTarget<ImageView, Bitmap>(ima) {
                                // Bound to the view: a new load into this reused view cancels the
                                // earlier one, and its bitmap is cleared.
                                override fun onLoadFailed(errorDrawable: Drawable?) {}
                                override fun onResourceCleared(placeholder: Drawable?) { ima.setImageDrawable(placeholder) }
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    //控制图片大小
                                    val width = resource.width
                                    val hight = resource.height
                                    val mImageWidth = imageWidth
                                    val mImageHeight = imageWidth * hight / width

                                    val linearParams = ima.layoutParams as RelativeLayout.LayoutParams//取控件ima当前的布局参数
                                    linearParams.width = mImageWidth// 控件的宽强制设成
                                    linearParams.height = mImageHeight// 控件的高强制设成
                                    ima.layoutParams = linearParams//使设置好的布局参数应用到控件ima

                                    ima.setImageBitmap(resource)
                                }
                            })
                }

                ChartEntity_.NOMEVOICE -> { //not me voice
                    addOnClickListener(R.id.tv_lunyinview_time)
                    addOnLongClickListener(R.id.tv_lunyinview_time)
                    setText(R.id.tv_lunyinview_time, data?.second?:"0")
                    // In this branch the play icon is also registered for clicks, which the
                    // MEVOICE branch does not do.
                    addOnClickListener(R.id.iv_lunyinview_playicon)
                    if (data?.isPlay == true)
                        Glide.with(mContext).asGif().load(R.mipmap.chart_dynimac).into(getView<ImageView>(R.id.iv_lunyinview_playicon))
                    else {
                        // The idle icon here comes from a drawable resource, while the MEVOICE
                        // branch loads a mipmap.
                        Glide.with(mContext).load(R.drawable.voice).into(getView<ImageView>(R.id.iv_lunyinview_playicon))
                    }
                }
            }
        }
    }
}
