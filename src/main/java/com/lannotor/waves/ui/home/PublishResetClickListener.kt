/*
 * Returns the publish picker to its starting state. It disables tv_publish and gives it the cccccc
 * background, puts oneAdapter back on the RecyclerView, blanks t2 and t3, and clears the
 * second-level category id. Every value is read and written through Ref boxes, so anything holding
 * the same Refs sees the reset.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishResetClickListener(
    private val tv_publish: Ref.ObjectRef<TextView>,
    private val rc: Ref.ObjectRef<RecyclerView>,
    private val oneAdapter: Ref.ObjectRef<PopPublishAdapter>,
    private val t2: Ref.ObjectRef<TextView>,
    private val t3: Ref.ObjectRef<TextView>,
    private val fragment: HomeFragment,
    private val data: ArrayList<CategoryEntity.Category>,
    private val school_id: Ref.ObjectRef<String>,
    private val category_id_1: Ref.ObjectRef<String>,
    private val category_id_2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow?>,
    private val function: (String, String, String) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Publishing stays off until PublishTwoItemClickListener re-enables it and sets the 3bb0ff
        // background after a second-level pick.
        tv_publish.element.isClickable = false
        tv_publish.element.setBackgroundResource(R.drawable.shape_corner_small_cccccc)
        rc.element.adapter = oneAdapter.element
        t2.element.text = ""
        t3.element.text = ""
        // Only category_id_2 is cleared. school_id and category_id_1 keep their values, so a
        // school choice survives the reset.
        category_id_2.element = ""
    }
}
