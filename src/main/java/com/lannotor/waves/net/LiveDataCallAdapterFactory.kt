package com.lannotor.waves.net

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ServiceApi 中返回 LiveData<BaseResponse<T>> 的方法：第一次被观察时发出请求（只发一次），
 * 在 OkHttp 的线程上 postValue 结果；请求失败时也给出一个 code 不为 0、带 msg 的 BaseResponse。
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) return null
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        return LiveDataCallAdapter<Any>(responseType)
    }

    class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<R>> {

        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): LiveData<R> = object : LiveData<R>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                if (!started.compareAndSet(false, true)) return
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        postValue(response.body() ?: failure(response.code(), "请求失败：${response.code()} ${response.message()}"))
                    }

                    override fun onFailure(call: Call<R>, t: Throwable) {
                        postValue(failure(-1, "网络连接失败：${t.message}"))
                    }
                })
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun failure(code: Int, msg: String): R = BaseResponse<Any>(code, msg, null) as R
    }
}
