/*
 * Shows a full-screen, non-looping banner of pictures and lets the user either save the one on
 * screen or replace it with a new avatar. The pictures come from WaveViewModelManager.pictures,
 * whose observer fills datas and builds the adapter. The save click and the activity results both
 * depend on that adapter, so they only work after the first emission. The "position" extra picks
 * the mode: if present, the banner opens on that picture with saving enabled. If absent, saving is
 * hidden and the change button offers camera or gallery. The result is uploaded, its URL is sent
 * through changeHead, and on success the URL is stored as the avatar.
 */
package com.lannotor.waves.base

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.lannotor.waves.R
import com.lannotor.waves.adapter.WavesBannerPreviewAdapter
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.PersonalViewModel
import com.lannotor.waves.utils.DonwloadSaveImg
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_waves_picture_preview.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

class WavesPicturePreviewActivity : BaseActivity() {
    lateinit var wavesBannerPreviewAdapter: WavesBannerPreviewAdapter
    lateinit var viewModel: PersonalViewModel
    lateinit var upLoadPicViewModel: UpLoadPicViewModel

    /**
     * The list the banner shows. The observer points it at the emitted list itself, and the
     * activity results clear and refill that same object.
     */
    var datas = ArrayList<String>()
    override fun initBar() {
        ImmersionBar.with(this)
            .reset()
            .fullScreen(true)
            .autoStatusBarDarkModeEnable(true)
            .statusBarColor(R.color.white)
            .navigationBarEnable(false)
            .keyboardEnable(false)
            .init()
    }

    override fun setContentView(): Int {
        return R.layout.activity_waves_picture_preview
    }

    override fun init() {
        // NewInstanceFactory.create builds a plain new instance that is not kept in this
        // activity's ViewModelStore.
        viewModel = ViewModelProvider.NewInstanceFactory().create(PersonalViewModel::class.java)
        upLoadPicViewModel =
            ViewModelProvider.NewInstanceFactory().create(UpLoadPicViewModel::class.java)
        preview_pager.setIndicator(CircleIndicator(this))
        preview_pager.isAutoLoop(false)
        // Runs on each emission while the activity is started, and rebuilds the adapter each time,
        // so the save click always reads the latest adapter.
        WaveViewModelManager.pictures.observe(this, Observer {
            datas = it
            wavesBannerPreviewAdapter = WavesBannerPreviewAdapter(datas)
            (preview_pager as Banner<String, WavesBannerPreviewAdapter>).setAdapter(wavesBannerPreviewAdapter)
            // Here -1 means no position was passed, which selects change mode instead of viewing
            // mode.
            val intExtra = intent.getIntExtra("position", -1)
            if (intExtra != -1) {
                tv_change.visibility = View.GONE
                // The +1 is the banner's offset between page and picture index, which
                // getRealPosition reverses when saving. For example, position 2 opens page 3.
                preview_pager.setCurrentItem(intExtra + 1, false)
            } else {
                iv_save.visibility = View.GONE
                tv_change.visibility = View.VISIBLE
            }
            wavesBannerPreviewAdapter.notifyDataSetChanged()
        })

        iv_save.setOnClickListener {
            // getRealPosition maps the banner's current page back to an index in datas, so the
            // saved URL matches the picture on screen.
            DonwloadSaveImg.donwloadImg(this, datas[wavesBannerPreviewAdapter.getRealPosition(preview_pager.currentItem)])
        }
        picture_left_back.setOnClickListener {
            finish()
        }
        tv_change.setOnClickListener {
            // The callback gets the id of the tapped popup option. Any other id does nothing.
            PopUtils.selectPicture {
                when (it) {
                    R.id.tv_camera -> {
                        PictureSelectUtils.openCamera(this)
                    }
                    R.id.tv_select_pic -> {
                        PictureSelectUtils.galleryActivity(this, 1)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored and leave the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Only the first selected item is used, even if the result holds several.
                    val selectRes = PictureSelector.obtainMultipleResult(data)
                    if (selectRes.size > 0) {
                        datas.clear()
                        // The new picture is previewed from its compressed local path before the
                        // upload begins.
                        datas.add(selectRes[0].compressPath)
                        wavesBannerPreviewAdapter.notifyDataSetChanged()
                        // The upload must finish first, because its returned URL is what
                        // changeHead sends. This block runs off the main thread, so its UI work
                        // goes through runOnUiThread. A failed upload or change says so and leaves
                        // the screen open.
                        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> runOnUiThread { ToastUtils.showShortToast("更换失败") } }) {
                            val photoPath = selectRes[0].compressPath
                            val upLoadPic = upLoadPicViewModel.upLoad(photoPath).await()
                            val changeHead = viewModel.changeHead(upLoadPic.data.url).await()
                            // Any code other than 0 shows no message and leaves the screen open
                            // with the new picture still shown.
                            if (changeHead.code == 0) {
                                runOnUiThread {
                                    // The uploaded URL is saved under WavesConstant.AVATAR before
                                    // the screen closes.
                                    SPUtils.getInstance().put(WavesConstant.AVATAR, upLoadPic.data.url)
                                    ToastUtils.showShortToast("更换成功")
                                    finish()
                                }
                            }
                        }
                    }
                }
                // Same steps as the gallery branch.
                PictureConfig.REQUEST_CAMERA -> {
                    // Camera results are read through obtainMultipleResult, just like gallery
                    // results.
                    val selectRes = PictureSelector.obtainMultipleResult(data)
                    if (selectRes.size > 0) {
                        datas.clear()
                        datas.add(selectRes[0].compressPath)
                        wavesBannerPreviewAdapter.notifyDataSetChanged()
                        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> runOnUiThread { ToastUtils.showShortToast("更换失败") } }) {
                            val photoPath = selectRes[0].compressPath
                            val upLoadPic = upLoadPicViewModel.upLoad(photoPath).await()
                            val changeHead = viewModel.changeHead(upLoadPic.data.url).await()
                            if (changeHead.code == 0) {
                                runOnUiThread {
                                    SPUtils.getInstance().put(WavesConstant.AVATAR, upLoadPic.data.url)
                                    ToastUtils.showShortToast("更换成功")
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
