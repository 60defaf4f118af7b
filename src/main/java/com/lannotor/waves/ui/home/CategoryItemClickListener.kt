/*
 * Handles a tap on a first-level category in the publish pop. The pop's views, adapters and chosen
 * ids come in Ref boxes, so what is written here is seen by the pop's other listeners and its
 * publish callback. A category with no children enables the publish button at once. For a category
 * with children, the button is disabled and the children are shown in the second list.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class CategoryItemClickListener constructor(private val oneAdapter: Ref.ObjectRef<Any?>, private val t1: Ref.ObjectRef<Any?>, private val tvPublish: Ref.ObjectRef<Any?>, private val rc: Ref.ObjectRef<Any?>, private val twoAdapter: Ref.ObjectRef<Any?>, val fragment: HomeFragment, private val data: ArrayList<*>, private val schoolId: Ref.ObjectRef<Any?>, private val categoryId1: Ref.ObjectRef<Any?>, private val categoryId2: Ref.ObjectRef<Any?>, popWindow: Ref.ObjectRef<Any?>, private val function: (String, String, String) -> Unit) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        (oneAdapter.element as PopPublishAdapter).current = position
        (t1.element as TextView).text = (oneAdapter.element as PopPublishAdapter).data[position].name
        if ((data[position] as CategoryEntity.Category).son_category.isEmpty()) {
            (tvPublish.element as TextView).isClickable = true
            (tvPublish.element as TextView).setBackgroundResource(R.drawable.shape_corner_small_3bb0ff)
        } else {
            (rc.element as RecyclerView).adapter = (twoAdapter.element as PopPublishTwoAdapter)
            (tvPublish.element as TextView).isClickable = false
            (tvPublish.element as TextView).setBackgroundResource(R.drawable.shape_corner_small_cccccc)
            (twoAdapter.element as PopPublishTwoAdapter).setNewData((data[position] as CategoryEntity.Category).son_category)
        }
        // Only index 0, the school group that CategoryDataObserver adds first, sets schoolId. Any
        // other pick clears it, so a school from an earlier pick is not carried over.
        if (position == 0) {
            schoolId.element = (oneAdapter.element as PopPublishAdapter).data[position].id.toString()
        } else {
            schoolId.element = ""
        }
        // categoryId1 is set on every pick, the school group included.
        categoryId1.element = (oneAdapter.element as PopPublishAdapter).data[position].id.toString()
    }
}
