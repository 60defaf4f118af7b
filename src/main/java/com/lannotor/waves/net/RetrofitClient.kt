package com.lannotor.waves.net

import com.lannotor.waves.utils.SPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    //每个请求都在 header "token" 中带上当前保存的token
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("token", SPUtils.getInstance().getString(WavesConstant.TOKEN))
                    .build()
            )
        }
        .build()

    val serviceApi: ServiceApi = Retrofit.Builder()
        .baseUrl(WavesConstant.BASEURL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(LiveDataCallAdapterFactory())
        .build()
        .create(ServiceApi::class.java)
}
