/*
 * Multi-type list adapter that maps each SchoolForumEntity item type to a row layout, using the
 * type codes from ForumPostEntity. Only THREE rows get any binding, which fills a nested
 * three-column grid.
 */
package com.lannotor.waves.ui.forum

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.ui.home.ThreePicAdapter

class SchoolForumAdapter(data: MutableList<SchoolForumEntity>) :
    BaseMultiItemQuickAdapter<SchoolForumEntity,BaseViewHolder>(data){
    init {
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC,R.layout.item_school_forum_lefttext_right_pic)
        addItemType(ForumPostEntity.THREE,R.layout.item_school_forum_three)
        addItemType(ForumPostEntity.ALLTEXT,R.layout.item_school_forum_all_text)
        // BANNER and ZHONGJIE rows share the same banner layout.
        addItemType(ForumPostEntity.BANNER,R.layout.item_school_forum_banner)
        addItemType(ForumPostEntity.ZHONGJIE,R.layout.item_school_forum_banner)
    }
    /**
     * The item itself is never read, and rows of any type other than THREE are left as inflated.
     */
    override fun convert(helper: BaseViewHolder?, item: SchoolForumEntity?) {
        if (helper?.itemViewType == ForumPostEntity.THREE){
            val rc = helper.getView<RecyclerView>(R.id.rc_three)
            // A new layout manager and ThreePicAdapter are created on every bind of a THREE row.
            rc.layoutManager = GridLayoutManager(mContext,3)
            val adapter2 = ThreePicAdapter()
            rc.adapter = adapter2
            // Three empty strings give the grid three cells whatever the item holds.
            adapter2.setNewData(arrayListOf("","",""))
        }
    }
}
