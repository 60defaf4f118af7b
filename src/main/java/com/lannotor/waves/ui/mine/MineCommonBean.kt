/*
 * Holds one row's drawable resource id and title for MineCommonAdapter.
 */
package com.lannotor.waves.ui.mine

data class MineCommonBean(var resourceId: Int, var title: String)
