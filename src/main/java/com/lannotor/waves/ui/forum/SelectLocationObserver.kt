/*
 * Fills the left column of the location picker from the first successful response, then loads the
 * right side for entry 0 the same way SelectLocationItemClickListener does for a tapped entry. A
 * recommended first entry gets one plain list with both headers hidden. Otherwise the hot list
 * drives hotAdapter and t1, and the area list drives rightAdapter and t2. Unlike the item click
 * listener, the nested callbacks do not compare against leftAdapter.currentPosition, so they write
 * whenever a successful answer arrives.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.net.BaseResponse
import kotlin.jvm.internal.Ref

class SelectLocationObserver(
    private val leftAdapter: Ref.ObjectRef<SelectPotionLeftAdapter>,
    private val t1: Ref.ObjectRef<TextView>,
    private val t2: Ref.ObjectRef<TextView>,
    private val rightAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val hotAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val forumFragment: ForumFragment,
    private val function: (String, String) -> Unit
) :
    Observer<BaseResponse<AreaDataEntity>> {

    override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
        if (response != null) {
            if (response.code == 0) {
                // A null response or a non-zero code leaves the left column and both right-side
                // lists untouched.
                leftAdapter.element.setNewData(response.data.list)
                // the "recommended" entry only has a plain list, no hot list or headers
                if (response.data.list[0].name == "推荐") {
                    t1.element.visibility = View.GONE
                    t2.element.visibility = View.GONE
                    forumFragment.forumViewModel.areaRecommend(1)
                        .observe(forumFragment.requireActivity(), object :
                            Observer<BaseResponse<AreaDataEntity>> {
                            override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
                                if (response != null) {
                                    if (response.code == 0) {
                                        rightAdapter.element.setNewData(response.data.list)
                                    }
                                }
                            }
                        })
                } else {
                    // This reads entry 0 back from leftAdapter, so it must stay after the
                    // setNewData call above, which put the new list there.
                    forumFragment.forumViewModel.areaRecommendHot(leftAdapter.element.data[0].id, 1)
                        .observe(forumFragment.requireActivity(),
                            object : Observer<BaseResponse<AreaDataEntity>> {
                                override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
                                    if (response != null) {
                                        if (response.code == 0) {
                                            hotAdapter.element.setNewData(response.data.list)
                                            // t1 is hidden for an empty hot list and shown
                                            // otherwise, whatever the area list holds.
                                            if (response.data.list.isEmpty()) {
                                                t1.element.visibility = View.GONE
                                            } else {
                                                t1.element.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }
                            })
                    // Both requests run at the same time. hotAdapter and rightAdapter are separate
                    // targets, so the order in which their answers land does not matter.
                    forumFragment.forumViewModel.area(2, leftAdapter.element.data[0].id, 0)
                        .observe(forumFragment.requireActivity(), object :
                            Observer<BaseResponse<AreaDataEntity>> {
                            override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
                                if (response != null) {
                                    if (response.code == 0) {
                                        rightAdapter.element.setNewData(response.data.list)
                                        // Example: an area list of 3 entries shows t2, while an
                                        // empty one hides it and rightAdapter is set to the empty
                                        // list.
                                        if (response.data.list.isEmpty()) {
                                            t2.element.visibility = View.GONE
                                        } else {
                                            t2.element.visibility = View.VISIBLE
                                        }
                                    }
                                }

                            }
                        })
                }
            }
        }
    }

}
