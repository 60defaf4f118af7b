/*
 * Dismisses whatever PopupWindow sits in the shared popWindow box when clicked, then empties that
 * box.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.PopupWindow
import com.lannotor.waves.entity.CategoryEntity
import kotlin.jvm.internal.Ref

class PublishDismissClickListener(
    private val fragment: HomeFragment,
    private val data: ArrayList<CategoryEntity.Category>,
    private val school_id: Ref.ObjectRef<String>,
    private val category_id_1: Ref.ObjectRef<String>,
    private val category_id_2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow?>,
    private val function: (String, String, String) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View?) {
        popWindow.element?.dismiss()
        // Emptying the box makes a second click do nothing, because the ?. call above skips a null
        // window.
        popWindow.element = null
    }
}
