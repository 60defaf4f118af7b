/*
 * Downloads an image by URL through Glide on a background thread, writes it as a JPEG into the
 * public Pictures collection and reports the outcome with a toast posted to the main thread.
 */
package com.lannotor.waves.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream

/**
 * 保存图片到手机相册（Pictures）
 */
object DonwloadSaveImg {

    @JvmStatic
    fun donwloadImg(context: Context, url: String) {
        val appContext = context.applicationContext
        Thread {
            val saved = try {
                // submit().get() blocks until Glide has decoded the bitmap, so this runs on its
                // own thread rather than the caller's.
                val bitmap = Glide.with(appContext).asBitmap().load(url).submit().get()
                save(appContext, bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // Toasts are shown from the main thread, so the result is posted through a Handler on
            // the main looper.
            Handler(Looper.getMainLooper()).post {
                ToastUtils.showShortToast(if (saved) "图片已保存到相册" else "保存失败")
            }
        }.start()
    }

    private fun save(context: Context, bitmap: Bitmap): Boolean {
        val name = "waves_" + System.currentTimeMillis() + ".jpg"
        // From Android 10 on, the image goes through MediaStore with a relative path under
        // Pictures; a null uri or a null stream returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            context.contentResolver.openOutputStream(uri)?.use {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            return false
        }
        // Older versions write the file straight into the public Pictures directory, then pass its
        // path to MediaStore.insertImage.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, name, null)
        return true
    }
}
