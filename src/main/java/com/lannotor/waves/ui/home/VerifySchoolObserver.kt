/*
 * Reacts to the school verification status: null or any nonzero value opens the category pop, and
 * the pop's callback launches PublishActivity with the chosen ids and the fragment's cityId.
 */
package com.lannotor.waves.ui.home

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.lannotor.waves.ui.publish.PublishActivity

class VerifySchoolObserver(private val parent: ShowPubLishPopAction) : Observer<Int> {
    override fun onChanged(isVerify: Int?) {
        if (isVerify == null || isVerify != 0) {
            parent.fragment.showPublish(parent.fragment.categoryData, { category_id_1, category_id_2, school_id ->

                val type: Int = if (!TextUtils.isEmpty(school_id)) {
                    2
                } else {
                    1
                }
                parent.fragment.startActivity(Intent(parent.fragment.requireContext(), PublishActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("city_id", parent.fragment.cityId)
                        .putExtra("category_id_1", category_id_1)
                        .putExtra("school_id", school_id)
                        .putExtra("category_id_2", category_id_2))
            })
        }
    }
}
