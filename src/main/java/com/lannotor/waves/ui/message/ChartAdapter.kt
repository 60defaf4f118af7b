package com.lannotor.waves.ui.message

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.tools.ScreenUtils
import com.lannotor.waves.R

import java.text.SimpleDateFormat

/**
 * Binds chat rows of three layouts, chosen by each ChartEntity's item type, and fills the sent and
 * received bubbles with text, an image or a voice clip according to the entry's data type.
 */
class ChartAdapter(data: MutableList<ChartEntity>) :
    BaseMultiItemQuickAdapter<ChartEntity, BaseViewHolder>(data) {
    /**
     * Width in pixels for every image bubble, worked out once on the first bind and then reused by
     * all later Glide callbacks.
     */
    var imageWidth = 0
    var sdf: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm")

    init {
        // Each addItemType pairs an item type with its layout, so an entity's type decides which
        // layout the adapter inflates and which itemViewType convert later matches on.
        addItemType(ChartEntity.ME, R.layout.item_chart_me)
        addItemType(ChartEntity.NOTME, R.layout.item_chart_not_me)
        addItemType(ChartEntity.TIME, R.layout.item_chart_time)
    }

    /**
     * Every branch sets the visibility of the text, image and voice views, because recycled
     * holders keep whatever state the previous row left behind.
     */
    override fun convert(helper: BaseViewHolder?, item: ChartEntity?) {
        if (imageWidth == 0) {
            // Screen width minus 140dp: on a 1080px screen at density 3, dip2px gives 420, so
            // imageWidth becomes 660.
            imageWidth = ScreenUtils.getScreenWidth(mContext) -ScreenUtils.dip2px(mContext,140f)
        }
        val bean = item?.data
        when (helper?.itemViewType) {
            ChartEntity.ME -> if (helper != null) {
                val tvTime = helper.getView<TextView>(R.id.tv_time)

                // Only rows at positions 0, 5, 10 and so on show the timestamp; all other rows
                // hide it with GONE so it takes no space.
                if(helper.adapterPosition % 5 ==0) {
                    tvTime.text = item?.data?.createtime_text
                    tvTime.visibility = View.VISIBLE
                }else {
                    tvTime.visibility = View.GONE
                }

                val ivSend = helper.getView<TextView>(R.id.chart_me_send)
                val image = helper.getView<ImageView>(R.id.image)
                val llmalluopan = helper.getView<ConstraintLayout>(R.id.ll_lunyinview_luyin)
                // The registered ids are passed to the adapter's item child click listener, so
                // whoever owns the adapter handles voice, avatar and image taps.
                helper.addOnClickListener(R.id.ll_lunyinview_luyin)
                helper.addOnClickListener(R.id.image_avatar)
                helper.addOnClickListener(R.id.image)
                // The avatar loads on every bind, whatever the message type, and the ME and NOTME
                // rows both read it from the same bean field.
                Glide.with(mContext)
                    .load(bean?.avatar)
                    .into(helper.getView<ImageView>(R.id.image_avatar))
                when (bean?.type) {
                    // text
                    1 -> {
                        // A text message shows only the bubble TextView; the image and voice views
                        // are hidden so a recycled row shows none of them.
                        ivSend.visibility = View.VISIBLE
                        image.visibility = View.GONE
                        llmalluopan.visibility = View.GONE
                        helper.setText(R.id.chart_me_send,bean?.content)
                    }
                    // image
                    2 -> {
                        // An image message shows only the ImageView, whose size is set once the
                        // bitmap has loaded.
                        ivSend.visibility = View.GONE
                        image.visibility = View.VISIBLE
                        llmalluopan.visibility = View.GONE
                        val imageView = helper.getView<ImageView>(R.id.image)
                        Glide.with(mContext)
                            .asBitmap()
                            .load(bean?.content)
                            .into(object : CustomViewTarget<ImageView, Bitmap?>(imageView) {
                                // Bound to the view: a new load into this reused view cancels the
                                // earlier one, and its bitmap is cleared.
                                override fun onLoadFailed(errorDrawable: Drawable?) {}
                                // On clear, the placeholder replaces the old bitmap so a recycled
                                // row shows none of the previous message's image.
                                override fun onResourceCleared(placeholder: Drawable?) { imageView.setImageDrawable(placeholder) }
                                override fun onResourceReady(
                                    bitmap: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    val intrinsicWidth: Int = bitmap.width
                                    val intrinsicHeight: Int = bitmap.height
                                    val imgWidth = imageWidth //宽固定,为设置的宽
                                    // The height keeps the bitmap's aspect ratio at the fixed
                                    // width: with imageWidth 660, a 1200x900 bitmap gives
                                    // 660*900/1200 = 495. The multiply comes before the divide, so
                                    // integer division loses less.
                                    val imgHeight = imageWidth * intrinsicHeight / intrinsicWidth
                                    // This cast requires the image's parent to be a
                                    // ConstraintLayout, as in both chat layouts; any other parent
                                    // type would throw here.
                                    val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                                    params.width = imgWidth
                                    params.height = imgHeight
                                    //设置图片显示区域大小
                                    imageView.layoutParams = params
                                    imageView.setImageBitmap(bitmap)
                                }
                            })
                    }
                    // voice
                    3 -> {
                        // A voice message shows only the recording row, with its duration and play
                        // icon.
                        ivSend.visibility = View.GONE
                        image.visibility = View.GONE
                        llmalluopan.visibility = View.VISIBLE
                        // Falls back to "0" when the data or its second field is null, so the
                        // duration label is never left blank.
                        val text = item?.data?.second ?: "0"
                        helper.setText(R.id.tv_lunyinview_time,
                            text)
                        // isPlay picks between the animated GIF for a clip that is playing and a
                        // static icon, so the icon changes only when the row is bound again.
                        if (bean!!.isPlay) {
                            Glide.with(mContext)
                                .asGif()
                                .load(R.mipmap.chart_dynimac)
                                .into(helper.getView<ImageView>(R.id.iv_lunyinview_playicon))
                        } else {
                            // Sent clips use the voice_me mipmap here; received clips use a
                            // different icon in the NOTME branch.
                            Glide.with(mContext).load(R.mipmap.voice_me).into(helper.getView<ImageView>(R.id.iv_lunyinview_playicon))
                        }
                    }
                    else -> {
                        // Any other type or a null bean hides all three content views, leaving
                        // only the avatar and the optional timestamp.
                        ivSend.visibility = View.GONE
                        image.visibility = View.GONE
                        llmalluopan.visibility = View.GONE
                    }
                }
            }
            // Received messages follow the same steps as the ME branch; only the idle voice icon
            // differs, so a change to one branch usually needs the same change in the other.
            ChartEntity.NOTME -> if (helper != null) {
                val timene = helper.getView<TextView>(R.id.tv_time)
                // Same every-fifth-position rule as sent rows, so timestamps follow position in
                // the list, not who sent the message.
                if(helper.adapterPosition % 5 ==0) {
                    timene.text = item?.data?.createtime_text
                    timene.visibility = View.VISIBLE
                }else {
                    timene.visibility = View.GONE
                }
                helper.addOnClickListener(R.id.ll_lunyinview_luyin)
                helper.addOnClickListener(R.id.image_avatar)
                helper.addOnClickListener(R.id.image)
                // The received layout reuses the chart_me_send id for its text bubble, so the same
                // id serves both layouts.
                val ivReive = helper.getView<TextView>(R.id.chart_me_send)
                val image = helper.getView<ImageView>(R.id.image)
                val llmalluopan = helper.getView<ConstraintLayout>(R.id.ll_lunyinview_luyin)
                Glide.with(mContext)
                    .load(bean?.avatar)
                    .into(helper.getView<ImageView>(R.id.image_avatar))
                when (bean?.type) {
                    // text
                    1 -> {
                        ivReive.visibility =View.VISIBLE
                        image.visibility =View.GONE
                        llmalluopan.visibility = View.GONE
                        helper.setText(R.id.chart_me_send,bean?.content)
                    }
                    // image
                    2 -> {
                        ivReive.visibility = View.GONE
                        image.visibility = View.VISIBLE
                        llmalluopan.visibility = View.GONE
                        val imageView = helper.getView<ImageView>(R.id.image)
                        // The same view-bound target as in the ME branch: it scales the bitmap to
                        // imageWidth and clears to the placeholder when the view is reused.
                        Glide.with(mContext)
                            .asBitmap()
                            .load(bean?.content)
                            .into(object : CustomViewTarget<ImageView, Bitmap?>(imageView) {
                                // Bound to the view: a new load into this reused view cancels the
                                // earlier one, and its bitmap is cleared.
                                override fun onLoadFailed(errorDrawable: Drawable?) {}
                                override fun onResourceCleared(placeholder: Drawable?) { imageView.setImageDrawable(placeholder) }
                                override fun onResourceReady(
                                    bitmap: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    val intrinsicWidth: Int = bitmap.width
                                    val intrinsicHeight: Int = bitmap.height
                                    val imgWidth = imageWidth //宽固定,为设置的宽
                                    // Height scales with the bitmap's aspect ratio at the shared
                                    // fixed width, as worked out in the ME branch.
                                    val imgHeight = imageWidth * intrinsicHeight / intrinsicWidth
                                    val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                                    params.width = imgWidth
                                    params.height = imgHeight
                                    imageView.layoutParams = params
                                    imageView.setImageBitmap(bitmap)
                                }
                            })
                    }
                    // voice
                    3 -> {
                        ivReive.visibility = View.GONE
                        image.visibility = View.GONE
                        llmalluopan.visibility = View.VISIBLE
                        // A null duration shows as "0", as for sent clips.
                        val text = item?.data?.second ?: "0"
                        helper.setText(R.id.tv_lunyinview_time,
                            text)
                        // The playing state shows the same GIF as sent clips, so only the idle
                        // icon tells the two sides apart.
                        if (bean!!.isPlay) {
                            Glide.with(mContext)
                                .asGif()
                                .load(R.mipmap.chart_dynimac)
                                .into(helper.getView<ImageView>(R.id.iv_lunyinview_playicon))
                        } else {
                            // The idle icon for received clips comes from drawable, not the mipmap
                            // used for sent ones.
                            Glide.with(mContext).load(R.drawable.voice).into(helper.getView<ImageView>(R.id.iv_lunyinview_playicon))
                        }
                    }
                    else -> {
                        // An unknown type hides all content views, as in the ME branch, so a
                        // reused row does not keep stale content.
                        ivReive.visibility = View.GONE
                        image.visibility = View.GONE
                        llmalluopan.visibility = View.GONE
                    }
                }
            }
        }
    }
}
