/*
 * Handles a tap on the left column of the location picker and reloads the right side for the
 * picked entry. The recommended entry loads one plain list into rightAdapter. Any other entry
 * fires two requests, one for the hot list in hotAdapter and one for the area list in
 * rightAdapter, and their answers may arrive in either order. leftAdapter.currentPosition is the
 * shared selection, and each callback checks it before writing, so answers for an entry the user
 * has since left are dropped.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.net.BaseResponse
import kotlin.jvm.internal.Ref

class SelectLocationItemClickListener(
    private val leftAdapter: Ref.ObjectRef<SelectPotionLeftAdapter>,
    private val t1: Ref.ObjectRef<TextView>,
    private val t2: Ref.ObjectRef<TextView>,
    private val rightAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val hotAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val forumFragment: ForumFragment,
    private val function: (String, String) -> Unit
) :
    BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {

        // Tapping the entry that is already selected does nothing, so no duplicate requests are
        // sent.
        if (leftAdapter.element.currentPosition == i) return

        // This is set before any request so that the callbacks below can compare their own
        // position i with the live selection.
        leftAdapter.element.currentPosition = i
        // the "recommended" entry only has a plain list, no hot list or headers
        if (leftAdapter.element.data[i].name == "推荐") {

            t1.element.visibility = View.GONE
            t2.element.visibility = View.GONE

            // The observer is bound to the activity's lifecycle, so it stays registered until the
            // activity is destroyed, not when the fragment's view goes away.
            forumFragment.forumViewModel.areaRecommend(1)
                .observe(forumFragment.requireActivity(), object :
                    Observer<BaseResponse<AreaDataEntity>> {
                    override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
                        if (response != null) {
                            // A response for an earlier tap fails the position check, which keeps
                            // a slow answer from overwriting the list of the entry now selected.
                            if (response.code == 0 && leftAdapter.element.currentPosition == i) {
                                rightAdapter.element.setNewData(response.data.list)
                            }
                        }
                    }
                })
        } else {
            // The hot list fills hotAdapter and drives t1; the area request below fills
            // rightAdapter and drives t2. A null response or a non-zero code leaves the previous
            // entry's data and header state in place, as does a late answer for an entry that is
            // no longer the picked one.
            forumFragment.forumViewModel.areaRecommendHot(leftAdapter.element.data[i].id, 1)
                .observe(forumFragment.requireActivity(), object :
                    Observer<BaseResponse<AreaDataEntity>> {
                    override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
                        if (response != null) {
                            if (response.code == 0 && leftAdapter.element.currentPosition == i) {
                                hotAdapter.element.setNewData(response.data.list)
                                // t1 depends only on the hot list: an empty hot list hides it even
                                // when the area list below has entries.
                                if (response.data.list.isNotEmpty()) {
                                    t1.element.visibility = View.VISIBLE
                                } else {
                                    t1.element.visibility = View.GONE
                                }
                            }
                        }
                    }
                })
            forumFragment.forumViewModel.area(2, leftAdapter.element.data[i].id, 0)
                .observe(forumFragment.requireActivity(), object :
                    Observer<BaseResponse<AreaDataEntity>> {
                    override fun onChanged(response: BaseResponse<AreaDataEntity>?) {
                        if (response != null) {
                            if (response.code == 0 && leftAdapter.element.currentPosition == i) {
                                rightAdapter.element.setNewData(response.data.list)
                                // Example: a hot list of 0 entries and an area list of 5 leave t1
                                // hidden and t2 visible.
                                if (response.data.list.size == 0) {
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
