package com.lannotor.waves.manager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.Collections

/**
 * 长按拖动排序：交换 adapter 列表中的位置，松手后回调 OnDragListener.drag()
 * Positions 0 and 1 (学校社区, 跳骚市场) stay fixed: they are not dragged and nothing is dropped on them.
 */
class RecycleViewHelper(private val adapter: BaseQuickAdapter<*, *>) {

    private var mOnDragListener: OnDragListener? = null

    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (viewHolder.adapterPosition < 2) return 0
            val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            if (from < 2 || to < 2) return false
            if (from < to) {
                for (i in from until to) Collections.swap(adapter.data, i, i + 1)
            } else {
                for (i in from downTo to + 1) Collections.swap(adapter.data, i, i - 1)
            }
            adapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            mOnDragListener?.drag()
        }
    })

    fun attacthRecycle(recyclerView: RecyclerView) {
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    fun setmOnDragListener(onDragListener: OnDragListener) {
        mOnDragListener = onDragListener
    }

    interface OnDragListener {
        fun drag()
    }
}
