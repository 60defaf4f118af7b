/*
 * Renders each School as a tag from item_school that shows only its name; the click handler reads
 * the id from the list by position.
 */
package com.lannotor.waves.ui.mine

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lannotor.waves.R
import com.lannotor.waves.entity.School
import com.lannotor.waves.widget.flow.FlowLayout
import com.lannotor.waves.widget.flow.TagAdapter

class StudentVerifyAdapter(datas: ArrayList<School>) : TagAdapter<School>(datas) {
    override fun getView(parent: FlowLayout?, position: Int, t: School?): View {
        val tv = LayoutInflater.from(parent?.context).inflate(R.layout.item_school, parent, false) as TextView
        // A null School gives a tag with empty text.
        tv.text = t?.name
        return tv
    }

}
