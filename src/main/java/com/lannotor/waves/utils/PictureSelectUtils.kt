/*
 * Starts the PictureSelector picker with fixed settings for three cases: multi-image gallery
 * picks, a single camera shot and a single video pick. Each is started from a fragment or an
 * activity, uses GlideEngineMy for images and asks for compression. None returns a value, because
 * the picked files come back later in the caller's activity result under the request code that
 * ends each chain. Gallery picks and the video pick both use PictureConfig.CHOOSE_REQUEST, so a
 * caller that starts both must tell the results apart itself.
 */
package com.lannotor.waves.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lannotor.waves.R

object PictureSelectUtils {

    /**
     * Multi-image pick from a fragment: num caps the selection and at least one image is required;
     * the grid shows four per row and includes a camera tile.
     */
    fun gallery(fragment: Fragment, num: Int) {
        // glideOverride(200, 200) sets the size of the grid thumbnails, and minimumCompressSize
        // sets a lower size limit of 100 for compression.
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(num) //多选数量
                .loadImageEngine(GlideEngineMy.createGlideEngine())
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true) //预览图片
                .previewVideo(true) //预览视频
                .enablePreviewAudio(true)
                .isCamera(true) //相机
                .isZoomAnim(true)
                .enableCrop(false) //裁剪
                .compress(true)  //是否压缩
                .synOrAsy(true)
                .glideOverride(200, 200)
                .openClickSound(true)
                .rotateEnabled(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * A single camera shot whose result comes back with PictureConfig.REQUEST_CAMERA, so the receiving
     * activity must test that exact value.
     */
    fun openCamera(activity: Activity) {
        // No crop or selection limits are set here, so the library defaults apply.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngineMy.createGlideEngine())
                .compress(true)
                .forResult(PictureConfig.REQUEST_CAMERA)
    }


    /**
     * Same settings as gallery, but started from an activity, so the result goes to that activity.
     */
    fun galleryActivity(activity: Activity, num: Int) {
        // Keep this chain in step with gallery's, or the fragment and activity entry points will
        // behave differently.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(num) //多选数量
                .loadImageEngine(GlideEngineMy.createGlideEngine())
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true) //预览图片
                .previewVideo(true) //预览视频
                .enablePreviewAudio(true)
                .isCamera(true) //相机
                .isZoomAnim(true)
                .enableCrop(false) //裁剪
                .compress(true)  //是否压缩
                .synOrAsy(true)
                .glideOverride(200, 200)
                .openClickSound(true)
                .rotateEnabled(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Single video pick from a fragment, with the result under PictureConfig.CHOOSE_REQUEST. Crop settings
     * here sit alongside enableCrop(false).
     */
    fun  video(activity: Fragment){
        // Despite its name the parameter is a fragment; the picker uses the app's
        // picture_default_style theme and 160 by 160 thumbnails, leaves out GIFs and plays no
        // click sound.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .loadImageEngine(GlideEngineMy.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)
                .theme(R.style.picture_default_style)
                .previewImage(true) //预览图片
                .previewVideo(true) //预览视频
                .enablePreviewAudio(true)
                .isZoomAnim(true)
                .enableCrop(false) //裁剪
                .compress(true)  //是否压缩
                .glideOverride(160, 160)
                 .withAspectRatio(19,9)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }
}
