/*
 * Opens the location picker from the publish pop. On a pick, it shows the place, stores it in App
 * and sets isPopClick. It then subscribes to publishHome, so the child list can be refilled when
 * the categories come back, and requests the area id.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lannotor.waves.App
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.manager.WaveViewModelManager
import kotlin.jvm.internal.Ref

class LocationClickListener(private val tvLocation: Ref.ObjectRef<Any?>, private val oneAdapter: Ref.ObjectRef<Any?>, private val twoAdapter: Ref.ObjectRef<Any?>, private val fragment: HomeFragment, private val data: ArrayList<*>, schoolId: Ref.ObjectRef<Any?>, categoryId1: Ref.ObjectRef<Any?>, categoryId2: Ref.ObjectRef<Any?>, popWindow: Ref.ObjectRef<Any?>, private val function: (String, String, String) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.showSelectLocation { province, city ->
            (tvLocation.element as TextView).text = "$province - $city"
            App.province = province
            App.city = city
            // Tells CategoryInfoObserver to post publishHome on its next load instead of reopening
            // the pop.
            fragment.isPopClick = true
            // Bound to the activity's lifecycle. The observer of an earlier pick is removed first,
            // so one observer refreshes the open pop.
            WaveViewModelManager.publishHome.removeObservers(fragment.requireActivity())
            WaveViewModelManager.publishHome.observe(fragment.requireActivity(), Observer<Boolean> {
                // current is -1 while no first-level category is chosen, so there is no child list
                // to refresh.
                if ((oneAdapter.element as PopPublishAdapter).current == -1) {
                    return@Observer
                } else {
                    (twoAdapter.element as PopPublishTwoAdapter).setNewData(fragment.categoryData[(oneAdapter.element as PopPublishAdapter).current].son_category)
                }
            })
            fragment.getAreaId(province, city)
        }
    }
}
