/*
 * Toggles the category-sorting popup: a click while it shows dismisses it, otherwise it refills
 * the fragment's working list from the top adapter and opens the drag view, whose callback saves
 * and applies the new order.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.FrameLayout

import com.lannotor.waves.R

class PopupButtonListener(private val fragment: ForumFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.popupWindow.isShowing) {
            fragment.popupWindow.dismiss()
            return
        }
        fragment.categoryData.clear()
        fragment.categoryData.addAll(fragment.topadapter.data)
        fragment.drag(
            fragment.view!!.findViewById<FrameLayout>(R.id.fl),
            fragment.categoryData
        ) { data ->
            val join = data.joinToString(",") {
                it.id.toString()
            }
            // Ids are joined in their new order, e.g. ids 3, 7, 1 become "3,7,1"; the response is
            // ignored.
            fragment.forumViewModel.sortInfo(join)
                .observe(fragment, EmptyResponseObserver)
            fragment.topadapter.data.clear()
            fragment.topadapter.data.addAll(data)
            fragment.topadapter.notifyDataSetChanged()
        }
    }


}
