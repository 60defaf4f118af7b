package com.lannotor.waves.widget.flow

import android.view.View

/**
 * Supplies the tags of a [TagFlowLayout]. It reads the list it was given, so after the caller
 * changes that list, [notifyDataChanged] rebuilds the tags.
 */
abstract class TagAdapter<T>(private val datas: List<T>) {

    internal var onDataChanged: (() -> Unit)? = null

    val count: Int
        get() = datas.size

    fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout?, position: Int, t: T?): View

    fun notifyDataChanged() {
        onDataChanged?.invoke()
    }
}
