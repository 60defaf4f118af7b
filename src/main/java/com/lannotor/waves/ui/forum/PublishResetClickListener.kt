/*
 * Undoes a sub-category choice in the publish popup. Publishing is turned off, the list goes back
 * to the first-level adapter, the sub-category labels are blanked and categoryId2 is cleared.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishResetClickListener(
    private val tvPublish: Ref.ObjectRef<TextView>,
    private val rc: Ref.ObjectRef<RecyclerView>,
    private val oneAdapter: Ref.ObjectRef<PopPublishAdapter>,
    private val t2: Ref.ObjectRef<TextView>,
    private val t3: Ref.ObjectRef<TextView>,
    private val forumFragment: ForumFragment,
    private val datas: ArrayList<CategoryEntity.Category>,
    private val categoryId1: Ref.ObjectRef<String>,
    private val schoolId: Ref.ObjectRef<String>,
    private val categoryId2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow>,
    private val function: (String, String, String) -> Unit
) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        // Publish stays off until a category is picked again through one of the item click
        // listeners.
        tvPublish.element.isClickable = false
        tvPublish.element.setBackgroundResource(R.drawable.shape_corner_small_cccccc)
        // categoryId1 and schoolId keep their values, so the first-level choice survives the
        // reset.
        rc.element.adapter = oneAdapter.element
        t2.element.text = ""
        t3.element.text = ""
        categoryId2.element = ""
    }

}
