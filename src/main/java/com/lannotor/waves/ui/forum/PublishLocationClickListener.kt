/*
 * Lets the publish popup change location. A click opens the fragment's picker. The chosen province
 * and city are shown in the popup and the forum header and stored on the app. It then looks up the
 * area id and, on success, stores the city id and loads that city's schools into the popup's
 * second adapter. The Ref holders share mutable references with the code that built the popup.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer

import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.entity.CategoryEntity

import java.util.ArrayList

import kotlin.jvm.internal.Ref

class PublishLocationClickListener<T>(
    private val tvLocation11: Ref.ObjectRef<TextView>,
    private val twoAdapter: Ref.ObjectRef<PopPublishTwoAdapter>,
    private val fragment: ForumFragment,
    private val datas: ArrayList<T>,
    private val categoryId1: Ref.ObjectRef<String>,
    private val schoolId: Ref.ObjectRef<String>,
    private val categoryId2: Ref.ObjectRef<String>,
    private val popWindow: Ref.ObjectRef<PopupWindow>,
    private val function: (String, String, String) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.showSelectLocation { province, city ->
            tvLocation11.element.text =  "$province - $city"
            App.province = province
            App.city = city
            fragment.view!!.findViewById<TextView>(R.id.tv_location).text = city
            fragment.forumViewModel.getAreaId(province, city)
                .observe(
                    fragment.requireActivity(),
                    Observer { entity ->
                        if (entity != null && entity.code == 0) {
                            fragment.cityId = entity.data.city_id.toString()
                            // App.cityId is set before the school request, which reads it.
                            App.cityId = fragment.cityId
                            fragment.forumViewModel.schoolListInfo(App.cityId)
                                .observe(fragment.requireActivity(),
                                    Observer {
                                        // The shared son list is cleared and refilled, so the
                                        // adapter shows only the new city's schools.
                                        fragment.son.clear()
                                        it.data.school_list.forEach { school ->
                                            fragment.son.add(
                                                CategoryEntity.Category.SonCategory(
                                                    id = school.id,
                                                    image = school.image,
                                                    name = school.name
                                                )
                                            )
                                        }
                                        twoAdapter.element.setNewData(fragment.son)

                                    }
                                )

                        }
                    }
                )
        }
    }

}
