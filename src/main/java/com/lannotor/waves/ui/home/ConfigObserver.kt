/*
 * Copies the share URL and contact phone from the config response into SPUtils; a null response or
 * a nonzero code leaves the stored values unchanged.
 */
package com.lannotor.waves.ui.home

import androidx.lifecycle.Observer
import com.lannotor.waves.entity.ConfigEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.SPUtils

object ConfigObserver : Observer<BaseResponse<ConfigEntity>> {
    override fun onChanged(response: BaseResponse<ConfigEntity>?) {
        if (response != null) {
            if (response.code == 0) {
                SPUtils.getInstance().put(WavesConstant.SHAREURL, response.data.config_list.share_url)
                SPUtils.getInstance().put(WavesConstant.ABOUT_TEL, response.data.config_list.about_tel)
            }
        }
    }
}
