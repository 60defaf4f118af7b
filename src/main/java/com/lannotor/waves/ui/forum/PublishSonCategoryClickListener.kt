/*
 * Handles a tap on a second-level entry in the publish popup: t2 shows a separator, t3 shows the
 * entry's name, and publishing is turned on.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishSonCategoryClickListener(
    private val t2: Ref.ObjectRef<TextView>,
    private val t3: Ref.ObjectRef<TextView>,
    private val twoAdapter: Ref.ObjectRef<PopPublishTwoAdapter>,
    private val tvPublish: Ref.ObjectRef<TextView>,
    private val forumFragment: ForumFragment,
    private val datas: ArrayList<CategoryEntity.Category>,
    private val categoryId1: Ref.ObjectRef<String>,
    private val schoolId: Ref.ObjectRef<String>,
    private val categoryId2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow>,
    private val function: (String, String, String) -> Unit
) :
    BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        t2.element.text = ">"
        t3.element.text = twoAdapter.element.data[i].name
        tvPublish.element.isClickable = true
        tvPublish.element.setBackgroundResource(R.drawable.shape_corner_small_3bb0ff)
        // The branch depends on whether schoolId holds a value. If it does, the picked id
        // overwrites schoolId. If it is blank, as PublishCategoryClickListener leaves it for every
        // position but 0, the id goes into categoryId2. Example: after a first-level pick at
        // position 3, schoolId is blank, so a tap on entry 1 writes that entry's id into
        // categoryId2.
        if (schoolId.element != "") {
            schoolId.element = twoAdapter.element.data[i].id.toString()
        } else {
            categoryId2.element = twoAdapter.element.data[i].id.toString()
        }
    }

}
