/*
 * Posts 2 to homeSearchJump whenever the search view is clicked.
 */
package com.lannotor.waves.ui.home

import android.view.View
import com.lannotor.waves.manager.WaveViewModelManager

object SearchClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        WaveViewModelManager.homeSearchJump.postValue(2)
    }
}
