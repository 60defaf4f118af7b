/*
 * Measures and empties the app's cache. cacheDirs collects the internal cache directory, plus the
 * external one when storage is mounted. getTotalCacheSize sums their file sizes recursively and
 * formats the total. clearAllCache deletes the contents of each directory but keeps the
 * directories themselves.
 */
package com.lannotor.waves.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 缓存：应用的内部缓存目录和外部缓存目录
 */
object ClearUtil {

    private fun cacheDirs(context: Context): List<File> {
        val dirs = arrayListOf(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.externalCacheDir?.let { dirs.add(it) }
        }
        return dirs
    }

    fun getTotalCacheSize(context: Context): String {
        return formatSize(cacheDirs(context).map { sizeOf(it) }.sum())
    }

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun sizeOf(file: File): Long {
        if (file.isFile) return file.length()
        return file.listFiles()?.map { sizeOf(it) }?.sum() ?: 0L
    }

    /**
     * Divides by 1024 per unit and keeps two decimals, rounding half up: 1,572,864 bytes gives kb
     * 1536 and mb 1.5, so "1.50MB"; anything under 1024 bytes returns "0K".
     */
    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        val gb = mb / 1024
        if (gb < 1) return BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        return BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
    }
}
