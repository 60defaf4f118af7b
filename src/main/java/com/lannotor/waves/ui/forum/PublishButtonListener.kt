/*
 * Starts the publish flow from the forum. It builds the popup's category list from the top
 * adapter's data. A logged-out user goes to login instead. A user whose stored school id is "0"
 * must pass school verification first. Otherwise the popup opens directly. Picking categories and
 * a school in the popup launches the publish screen with those ids and the fragment's city id.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.publish.PublishActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils

class PublishButtonListener(private val fragment: ForumFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.categoryData.clear()
        fragment.categoryData.addAll(fragment.topadapter.data)
        // The first two top-adapter entries are dropped and the fragment's school entry is put in
        // front; with fewer than two entries removeAt throws.
        fragment.categoryData.removeAt(0)
        fragment.categoryData.removeAt(0)
        // 所属学校
        fragment.categoryData.add(0, fragment.schoolInfo)
        // The stored school id decides the branch below; a value of "0" counts as not yet
        // verified.
        val auth = SPUtils.getInstance().getString(WavesConstant.SCHOOLID).toString()
        if (UserInfoManager.hasLogin()) {
            if (auth == null || "0" == auth) {
                // 验证学校认证
                PopUtils.showVerify {
                    UserInfoManager.verifySchool().observe(fragment, Observer {
                        // A verification result of 0 stops here without opening the popup.
                        if (it == 0) return@Observer
                        // Same launch as the verified branch below: type 1, both category ids, the
                        // school id and the fragment's city id go as extras.
                        fragment.showPublish(fragment.categoryData) { categoryId1, categoryId2, schoolId ->
                            fragment.startActivity(
                                Intent(
                                    fragment.requireContext(),
                                    PublishActivity::class.java
                                ).putExtra("type", 1)
                                    .putExtra("category_id_1", categoryId1)
                                    .putExtra("school_id", schoolId)
                                    .putExtra("city_id", fragment.cityId)
                                    .putExtra("category_id_2", categoryId2)
                            )

                        }
                    })
                }
            } else {
                fragment.showPublish(fragment.categoryData) { categoryId1, categoryId2, schoolId ->
                    fragment.startActivity(
                        Intent(
                            fragment.requireContext(),
                            PublishActivity::class.java
                        ).putExtra("type", 1)
                            .putExtra("category_id_1", categoryId1)
                            .putExtra("school_id", schoolId)
                            .putExtra("city_id", fragment.cityId)
                            .putExtra("category_id_2", categoryId2)
                    )

                }
            }
        } else {
            // Without a login, no category popup is shown.
            fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
        }
    }

}
