/*
 * Handles a tap on the right-hand list of the location popup. It passes the name of the group
 * selected on the left, with "推荐" mapped to "中国", and the name of the tapped right-side item to
 * the callback, and then closes the shared popup. Both adapters are read from their Ref.ObjectRef
 * holders when the click happens.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lannotor.waves.utils.PopUtils
import kotlin.jvm.internal.Ref

class LocationRightItemClickListener(
  private val leftAdapter: Ref.ObjectRef<Any?>,
  private val rightAdapter: Ref.ObjectRef<Any?>,
  private val fragment: ForumFragment,
  private val function: (String, String) -> Unit
) : BaseQuickAdapter.OnItemClickListener {

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
    // The "推荐" (recommended) group stands for the whole country
    function.invoke(
      if ((leftAdapter.element as SelectPotionLeftAdapter).data[(leftAdapter.element as SelectPotionLeftAdapter).currentPosition].name == "推荐")
        "中国"
      else
        (leftAdapter.element as SelectPotionLeftAdapter).data[(leftAdapter.element as SelectPotionLeftAdapter).currentPosition].name,
      (rightAdapter.element as SelectPotionRightAdapter).data[i].name
    )
    PopUtils.popupWindow.dismiss()
  }
}
