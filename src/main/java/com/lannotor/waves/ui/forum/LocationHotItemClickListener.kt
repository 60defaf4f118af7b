/*
 * Handles a tap on a hot location in the location popup. It sends two names to the callback, the
 * selected left-side group and the tapped item, and then dismisses the shared popup. The adapters
 * arrive in Ref.ObjectRef holders, so the listener reads whichever adapter each holder contains at
 * click time.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lannotor.waves.utils.PopUtils
import kotlin.jvm.internal.Ref

class LocationHotItemClickListener(
  private val leftAdapter: Ref.ObjectRef<Any?>,
  private val hotAdapter: Ref.ObjectRef<Any?>,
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
      (hotAdapter.element as SelectPotionRightAdapter).data[i].name
    )
    PopUtils.popupWindow.dismiss()
  }
}
