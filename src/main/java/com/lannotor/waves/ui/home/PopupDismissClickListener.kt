/*
 * Closes the popup window held by PopUtils whenever a view is clicked.
 */
package com.lannotor.waves.ui.home

import android.view.View
import com.lannotor.waves.utils.PopUtils

object PopupDismissClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        PopUtils.popupWindow.dismiss()
    }
}
