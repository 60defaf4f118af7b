/*
 * Handles a tap on the second-level list of the publish picker. It puts ">" in t2 and the picked
 * entry's name in t3, turns tv_publish on with the 3bb0ff background, and stores the entry's id.
 * PublishResetClickListener undoes these view changes.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishTwoItemClickListener(
    private val t2: Ref.ObjectRef<TextView>,
    private val t3: Ref.ObjectRef<TextView>,
    private val twoAdapter: Ref.ObjectRef<PopPublishTwoAdapter>,
    private val tv_publish: Ref.ObjectRef<TextView>,
    private val fragment: HomeFragment,
    private val data: ArrayList<CategoryEntity.Category>,
    private val school_id: Ref.ObjectRef<String>,
    private val category_id_1: Ref.ObjectRef<String>,
    private val category_id_2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow?>,
    private val function: (String, String, String) -> Unit
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        t2.element.text = ">"
        // The entry is read from twoAdapter's own data by position, not from the adapter argument,
        // so the index must match the list twoAdapter currently shows.
        t3.element.text = twoAdapter.element.data[position].name
        tv_publish.element.isClickable = true
        tv_publish.element.setBackgroundResource(R.drawable.shape_corner_small_3bb0ff)
        // A selected school takes the picked id, otherwise it becomes the second-level category
        if (school_id.element != "") {
            // Example: with school_id "12" and a tapped entry of id 40, school_id becomes "40" and
            // category_id_2 keeps its old value. With school_id "" the 40 goes to category_id_2
            // instead.
            school_id.element = twoAdapter.element.data[position].id.toString()
        } else {
            category_id_2.element = twoAdapter.element.data[position].id.toString()
        }
    }
}
