/*
 * Closes the publish popup when tapped. Setting the shared popWindow box to null lets every
 * listener holding that box see that no window is open, and the null-safe call makes a second tap
 * do nothing.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.PopupWindow
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishDismissClickListener(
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
        popWindow.element?.dismiss()
        popWindow.element = null
    }
}
