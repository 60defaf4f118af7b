/*
 * Bridges the helper's drag event to a callback, passing it the captured category list as it
 * stands when each drag fires.
 */
package com.lannotor.waves.ui.forum

import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.manager.RecycleViewHelper

import java.util.ArrayList

class DragListener(
    private val categoryData: ArrayList<CategoryEntity.Category>,
    private val function: (ArrayList<CategoryEntity.Category>) -> Unit
) : RecycleViewHelper.OnDragListener {
    override fun drag() {
        function.invoke(categoryData)
    }

}
