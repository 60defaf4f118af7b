package com.lannotor.waves.net

object NetApi {

    fun api(): ServiceApi = RetrofitClient.serviceApi
}
