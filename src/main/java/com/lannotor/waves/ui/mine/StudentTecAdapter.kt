/*
 * Turns each major name in the shared list into one tag view, inflated from item_school and
 * showing the string as is.
 */
package com.lannotor.waves.ui.mine

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lannotor.waves.R
import com.lannotor.waves.widget.flow.FlowLayout
import com.lannotor.waves.widget.flow.TagAdapter

class StudentTecAdapter(datas: ArrayList<String>) : TagAdapter<String>(datas) {
    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
        // The root of item_school must be a TextView, or this cast throws.
        val tv = LayoutInflater.from(parent?.context).inflate(R.layout.item_school, parent, false) as TextView
        tv.text = t
        return tv
    }

}
