/*
 * Closes the shared popup window held by PopUtils whenever the attached view is clicked.
 */
package com.lannotor.waves.ui.forum

import android.view.View
import com.lannotor.waves.utils.PopUtils

object ForumFragmentLocationDismissClickListener : View.OnClickListener {

  override fun onClick(view: View?) {
    PopUtils.popupWindow.dismiss()
  }
}
