/*
 * Handles a tap on the hot list of the location picker. It builds a pair from the left column's
 * current entry and the tapped hot entry, hands the pair to the callback, then closes the PopUtils
 * popup.
 */
package com.lannotor.waves.ui.home

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.ui.forum.SelectPotionLeftAdapter
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import com.lannotor.waves.utils.PopUtils
import kotlin.jvm.internal.Ref

class SelectLocationHotItemClickListener(
    private val leftAdapter: Ref.ObjectRef<SelectPotionLeftAdapter>,
    private val hotAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val fragment: HomeFragment,
    private val function: (first: String, second: String) -> Unit
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        // A left entry named "推荐" is reported as "中国", and any other left entry passes its own
        // name. For example, left "X" plus hot "Y" gives ("X", "Y").
        val first = if (leftAdapter.element.data[leftAdapter.element.currentPosition].name == "推荐") {
            "中国"
        } else {
            leftAdapter.element.data[leftAdapter.element.currentPosition].name
        }
        val second = hotAdapter.element.data[position].name
        function.invoke(first, second)
        // The callback runs first, so it sees the choice while the popup is still open.
        PopUtils.popupWindow.dismiss()
    }
}
