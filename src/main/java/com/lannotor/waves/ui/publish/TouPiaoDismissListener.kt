/*
 * Closes the vote popup held in PopUtils.popupWindow when a view is clicked.
 */
package com.lannotor.waves.ui.publish

import android.view.View
import com.lannotor.waves.utils.PopUtils

internal object TouPiaoDismissListener: View.OnClickListener {
    override fun onClick(v: View?) {
        PopUtils.popupWindow.dismiss()
    }
}
