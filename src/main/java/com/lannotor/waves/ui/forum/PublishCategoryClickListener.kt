/*
 * Handles a tap on a first-level category in the publish popup. The tap marks the category as
 * current, shows its name in t1 and stores its id in the shared categoryId1 box. A category with
 * sub-categories swaps the popup list to the second-level adapter and turns publishing off until a
 * sub-category is picked. All state lives in Ref boxes shared with the other publish listeners, so
 * they see the writes made here.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishCategoryClickListener(
    val oneAdapter: Ref.ObjectRef<PopPublishAdapter>,
    private val t1: Ref.ObjectRef<TextView>,
    private val tvPublish: Ref.ObjectRef<TextView>,
    private val rc: Ref.ObjectRef<RecyclerView>,
    val twoAdapter: Ref.ObjectRef<PopPublishTwoAdapter>,
    val fragment: ForumFragment,
    private val datas: ArrayList<CategoryEntity.Category>,
    private val categoryId1: Ref.ObjectRef<String>,
    val schoolId: Ref.ObjectRef<String>,
    private val categoryId2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow>,
    private val function: (String, String, String) -> Unit
) :
    BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        oneAdapter.element.current = i
        t1.element.text = oneAdapter.element.data[i].name
        // datas is read at the same position as the adapter's data, so both lists must be in the
        // same order.
        categoryId1.element = oneAdapter.element.data[i].id.toString()
        // A category without sub-categories is final. Publish is enabled and the method returns
        // here.
        if (datas[i].son_category.isEmpty()) {
            tvPublish.element.isClickable = true
            tvPublish.element.setBackgroundResource(R.drawable.shape_corner_small_3bb0ff)
            return
        } else {
            rc.element.adapter = twoAdapter.element
            tvPublish.element.isClickable = false
            tvPublish.element.setBackgroundResource(R.drawable.shape_corner_small_cccccc)
            twoAdapter.element.setNewData(datas[i].son_category)
            // Position 0 starts an area lookup from App.province and App.city. Any other position
            // clears schoolId, so a later sub-category pick goes into categoryId2 instead.
            if (i == 0) {
                fragment.forumViewModel.getAreaId(App.province, App.city)
                    .observe(fragment.requireActivity(), PublishAreaObserver(this, i))
            } else {
                schoolId.element = ""
            }
        }
    }
}
