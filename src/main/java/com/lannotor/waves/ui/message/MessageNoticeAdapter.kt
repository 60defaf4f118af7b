/*
 * Binds notice entities into a multi-type list. The constructor registers one row layout for each
 * entity type, and convert fills the views of that layout. Every row sends taps on its cancel
 * button and item container to the adapter's child-click listener, and each type adds its own
 * clickable views. Avatars and banner images are loaded with Glide from the entity's nested data.
 */
package com.lannotor.waves.ui.message

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import java.text.SimpleDateFormat

class MessageNoticeAdapter :BaseMultiItemQuickAdapter<NoticeEntity, BaseViewHolder> {
    val simpleDateFormat by lazy { SimpleDateFormat("HH:mm") }

    /**
     * Each type constant is mapped to a layout here. A notice whose type is never registered has
     * no layout to inflate, so a new notice type needs its own addItemType call.
     */
    constructor(data: MutableList<NoticeEntity>?) : super(data){
        addItemType(NoticeEntity.ATTENTION,R.layout.item_notice_attention)
        addItemType(NoticeEntity.SYSTEM,R.layout.item_notice_system)
        addItemType(NoticeEntity.PINGLUN,R.layout.item_notice_pinglun)
        addItemType(NoticeEntity.BANNER,R.layout.item_home_hot_banner)
    }

    /**
     * A null helper skips binding entirely. A null item or data still binds the rows, so a missing
     * nickname shows up as "null" inside the follow message template.
     */
    override fun convert(helper: BaseViewHolder?, item: NoticeEntity?) {
        val data = item?.data
        helper?.apply {
            addOnClickListener(R.id.bt_cancel, R.id.ll_item)
            // itemViewType is the type that picked this row's layout, so each branch only looks up
            // view ids that exist in the layout registered for it.
            when(itemViewType){
                NoticeEntity.ATTENTION->{
                    Glide.with(mContext).load(data?.avatar).into(getView(R.id.iv_header))
                    setText(R.id.tv_nickname,data?.nickname)
                    setText(R.id.tv_contents,"${data?.nickname}关注了你!")
                    addOnClickListener(R.id.bt_attention)
                    addOnClickListener(R.id.ll_delete)
                }
                NoticeEntity.SYSTEM ->{
                    setText(R.id.tv_contents,data?.content)
                    addOnClickListener(R.id.ll_delete)
                }
                NoticeEntity.PINGLUN ->{
                    Glide.with(mContext).load(data?.avatar).into(getView(R.id.iv_header))
                    setText(R.id.tv_nickname,data?.nickname)
                    // A type of 1 picks the comment wording. Any other value, including a null
                    // data object, picks the reply wording.
                    if (data?.type == 1){
                        setText(R.id.tv_desc,"评论了你的帖子")
                    }else{
                        setText(R.id.tv_desc,"回复了你的帖子")
                    }
                    setText(R.id.tv_time,item?.data?.createtime_text)
                    // The content is wrapped in hash marks, so "abc" displays as "#abc#".
                    setText(R.id.tv_text,"#${data?.content}#")
                    addOnClickListener(R.id.ll_delete)
                }
                NoticeEntity.BANNER ->{
                    addOnClickListener(R.id.iv_banner)
                    Glide.with(mContext).load(data?.image).into(getView(R.id.iv_ad))
                }
            }
        }
    }
}
