/*
 * Shared observer that does nothing with any response it receives.
 */
package com.lannotor.waves.ui.forum

import androidx.lifecycle.Observer

import com.lannotor.waves.net.BaseResponse

object EmptyResponseObserver : Observer<BaseResponse<Any>> {
    override fun onChanged(t: BaseResponse<Any>) {

    }

}
