/*
 * Turns the editor's blocks into post content and submits it. Images are uploaded one at a time,
 * suspending on each, while text blocks are collected in order. Then the i-th text is paired with
 * the i-th uploaded image URL. The finished list goes to the activity's submit method on the main
 * thread. If an upload fails, `await` throws out of this function and nothing is submitted.
 */
package com.lannotor.waves.ui.publish

import android.text.TextUtils
import com.lannotor.waves.bean.ImageAndTextBean
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import retrofit2.await

 suspend fun buildPublishContent(
    activity: PostDetailActivity,
    buildEditData:List<RichTextEditor.EditData>
) {
    val listImages = ArrayList<String>()
    val listText = ArrayList<String>()
    val list = ArrayList<ImageAndTextBean>()
    //upload images
    buildEditData
        .forEach {
            when {
                // The image branch is tested first, so a block that has both an image path and
                // text counts only as an image.
                !TextUtils.isEmpty(it.imagePath) -> {
                    val result = activity.upLoadPicViewModel.upLoad(it.imagePath!!).await()
                    listImages.add(result.data.url)
                    // Gallery images are also recorded as cover candidates on the activity, as the
                    // URL the server returned.
                    if (it.isGallery){
                        activity.coverDatas.add(result.data.url)
                    }
                }
                !TextUtils.isEmpty(it.inputStr) -> {
                    listText.add(it.inputStr!!)
                }
            }
        }
    // Pairing is by position within each list, not by the blocks' original layout order.
    val imageSize = listImages.size
    val textSize = listText.size
    //获取post content集合
    if (imageSize > textSize) {
        // More images than texts. For example, 3 images and 1 text give (t0,i0), ("",i1), ("",i2).
        listImages.forEachIndexed { index, s ->
            if (index < listText.size) {
                val content = ImageAndTextBean(listText[index],listImages[index])
                list.add(content)
            } else {
                val content = ImageAndTextBean("",listImages[index])
                list.add(content)
            }
        }
    } else {
        // Texts are at least as many as images. With no blocks at all, this branch runs over an
        // empty list and an empty list is submitted.
        listText.forEachIndexed { index, s ->
            if (index < listImages.size) {
                val content = ImageAndTextBean(listText[index],listImages[index])
                list.add(content)
            } else {
                val content = ImageAndTextBean(listText[index],"")
                list.add(content)
            }
        }
    }


    // The submit is posted to the UI thread, whatever thread resumed this function after the
    // uploads.
    activity.runOnUiThread {
        activity.subMitPublish(list)
    }
}
