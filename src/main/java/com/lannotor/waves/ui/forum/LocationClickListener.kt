/*
 * On click, opens the fragment's location picker; once a province and city are chosen, it stores
 * them on the fragment and app, shows the city, then requests that area's id.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.TextView

import com.lannotor.waves.App
import com.lannotor.waves.R

class LocationClickListener(private val fragment: ForumFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.showSelectLocation { province, city ->
            fragment.province = province
            fragment.city = city
            App.province = province
            App.city = fragment.city
            fragment.view!!.findViewById<TextView>(R.id.tv_location).text = city
            fragment.getAreaId(province, city)
        }
    }
}
