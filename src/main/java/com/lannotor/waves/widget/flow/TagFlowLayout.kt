/*
 * Builds one child view per adapter item and re-creates them all whenever the adapter calls
 * notifyDataChanged.
 */
package com.lannotor.waves.widget.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A [FlowLayout] filled from a [TagAdapter]: one view per item, in order. Tapping a tag reports
 * its view and position.
 */
class TagFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr) {

    interface OnTagClickListener {
        fun onTagClick(view: View?, position: Int, parent: FlowLayout?)
    }

    private var adapter: TagAdapter<*>? = null
    private var onTagClickListener: OnTagClickListener? = null

    fun setAdapter(adapter: TagAdapter<*>) {
        // Unhooks the previous adapter so that its later notifyDataChanged calls no longer rebuild
        // this layout.
        this.adapter?.onDataChanged = null
        this.adapter = adapter
        adapter.onDataChanged = { buildTags() }
        buildTags()
    }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        onTagClickListener = listener
    }

    private fun buildTags() {
        // Old tags are always removed first, so a rebuild leaves no stale views; with no adapter
        // the layout stays empty.
        removeAllViews()
        val adapter = adapter ?: return
        for (position in 0 until adapter.count) {
            val tag = tagView(adapter, position)
            // The position captured here is the one reported on click, and it holds until the next
            // rebuild.
            tag.setOnClickListener { onTagClickListener?.onTagClick(it, position, this) }
            addView(tag)
        }
    }

    /**
     * The generic helper ties getItem's type to getView's parameter, which TagAdapter<*> alone
     * cannot express.
     */
    private fun <T> tagView(adapter: TagAdapter<T>, position: Int): View =
        adapter.getView(this, position, adapter.getItem(position))
}
