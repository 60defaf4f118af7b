/*
 * ViewModel that wraps two API calls: a multipart file upload and a banner lookup.
 */
package com.lannotor.waves.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lannotor.waves.entity.BannerListEntity
import com.lannotor.waves.entity.UpLoadFileEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

class UpLoadPicViewModel: ViewModel() {
    /**
     * Returns the Retrofit Call without running it, so the caller chooses when and how to execute
     * it.
     */
    fun upLoad(filePath: String): Call<BaseResponse<UpLoadFileEntity>> {
        val file = File(filePath)
        // The file is sent with a wildcard media type, whatever its real format.
        val body = RequestBody.create("*/*".toMediaTypeOrNull(), file)
        // The server receives the file under the form field "file", along with the file's own
        // name.
        val filePart: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, body)
        return NetApi.api().upLoadFile(filePart)
    }

    /**
     * type and limit default to 1, so by default a single banner is requested for the given
     * position.
     */
    fun bannerInfo(position: Int,type: Int = 1,limit: Int = 1): LiveData<BaseResponse<BannerListEntity>> {
        return NetApi.api().bannerInfo(position,type,limit)
    }
}
