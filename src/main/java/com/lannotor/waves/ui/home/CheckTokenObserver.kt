/*
 * Saves the token from a token check response under WavesConstant.TOKEN when code is 0, and
 * otherwise writes an empty string there.
 */
package com.lannotor.waves.ui.home

import androidx.lifecycle.Observer
import com.lannotor.waves.entity.CheckTokenEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.SPUtils

object CheckTokenObserver : Observer<BaseResponse<CheckTokenEntity>> {
    override fun onChanged(response: BaseResponse<CheckTokenEntity>) {
        if (response.code == 0) {
            SPUtils.getInstance().put(WavesConstant.TOKEN, response.data.token)
        } else {
            SPUtils.getInstance().put(WavesConstant.TOKEN, "")
        }
    }
}
