/*
 * Groups a list of ServiceTool items with one Userinfos record.
 */
package com.lannotor.waves.entity

data class UserInfoEntity(
    val service_tool_list: List<ServiceTool>,
    val userinfo: Userinfos
)
