/*
 * Binds one listing row. It builds an HTML title line from the name and the isleft == 0 attribute
 * values, shows the price and unit, colors tv_tag from the category and fills it from the last
 * isleft == 1 attribute, then loads the first cover.
 */
package com.lannotor.waves.ui.forum

import android.graphics.Color
import android.text.Html
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.TiaoSaoListEntity

class ForumCarAdapter :
    BaseQuickAdapter<TiaoSaoListEntity.PostsList.Data, BaseViewHolder>(R.layout.item_forum_car) {
    override fun convert(helper: BaseViewHolder?, item: TiaoSaoListEntity.PostsList.Data?) {
        if (helper == null) return
        val list = ArrayList<String>()
        // The bold name comes first, then each isleft == 0 value, joined with " | ", for example
        // "Name | A | B".
        list.add("<font style='color: #333333;font-size: 16px;'><strong>" + item?.name + "</strong></font>")
        item?.attr?.forEach {
            if (it?.isleft == 0) {
                list.add("<font style='color: #020202;font-size: 14px;'>" + it.value + "</font>")
            }
        }

        helper.setText(R.id.tv_right, Html.fromHtml(list.joinToString(" | ")))
        // A null item or price becomes the text "null" through Kotlin's nullable toString.
        helper.setText(R.id.tv_price, item?.price.toString())
        helper.setText(R.id.tv_unit, item?.category?.price_unit)
        helper.setTextColor(R.id.tv_tag, Color.parseColor(item?.category?.left_color))

        val list1 = item?.attr?.filter { it.isleft == 1 }
        if (list1?.isNotEmpty() == true) {
            // The last matching attribute wins. With none, tv_tag keeps whatever text it already
            // had.
            val attr = list1[list1.size - 1]
            helper.setText(R.id.tv_tag,attr?.value)
        }

        // When covers is null or empty, iv_view is left unchanged.
        if (item?.covers!=null&&item.covers.isNotEmpty())
            Glide.with(mContext).load(item.covers[0]).into(helper.getView<ImageView>(R.id.iv_view))
    }

}
