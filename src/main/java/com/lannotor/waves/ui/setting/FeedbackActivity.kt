/*
 * Lets the user send feedback made of a contact, a description and up to nine screenshots. init
 * requests storage and camera permissions, creates the two view models and wires the photo grid,
 * whose add action opens the gallery for the remaining slots. onActivityResult appends the picked
 * images to the adapter's list and refreshes the counter. The commit button checks that all three
 * inputs are present, then in a coroutine uploads each photo in turn, joins the returned URLs and
 * submits them with the text. The adapter's data list is the shared state read and changed by each
 * of these steps.
 */
package com.lannotor.waves.ui.setting

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.await

class FeedbackActivity : BaseActivity() {
    /**
     * Used both for the first request in init and for the repeat request in
     * onRequestPermissionsResult.
     */
    var permissions = arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    )

    override fun initBar() {
        ImmersionBar.with(this).reset().fullScreen(true).autoStatusBarDarkModeEnable(true).navigationBarEnable(false).keyboardEnable(true).init()
    }


    override fun init() {
        requestPermissions(permissions, 1)
        // Both view models come straight from NewInstanceFactory rather than an activity-scoped
        // provider, and they must be assigned here before tv_commit is clicked, since they are
        // lateinit.
        feedBackViewModel = ViewModelProvider.NewInstanceFactory().create(FeedBackViewModel::class.java)
        upLoadPicViewModel = ViewModelProvider.NewInstanceFactory().create(UpLoadPicViewModel::class.java)
        rc_photo.layoutManager = GridLayoutManager(this, 3)
        rc_photo.adapter = photoAdapter
        photoAdapter.setOnDeleteClickListener(object : PhotoAdapter.OnPhotoClickListener {
            override fun onItemClick(position: Int) {

            }

            // Removes by grid position and rewrites the counter: with 4 photos, one delete shows
            // "(3/9)" and redraws the whole grid.
            override fun delete(position: Int) {
                photoAdapter.data.removeAt(position)
                t4.setText("(${photoAdapter.data.size}/9)")
                photoAdapter.notifyDataSetChanged()
            }

            override fun add() {
                // Limits the picker to the free slots: with 3 photos already added, 9 - 3 = 6 more
                // may be chosen.
                PictureSelectUtils.galleryActivity(this@FeedbackActivity, 9 - photoAdapter.data.size)
            }

        })
    }

    lateinit var feedBackViewModel: FeedBackViewModel
    lateinit var upLoadPicViewModel: UpLoadPicViewModel

    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener { finish() }
        tv_commit.setOnClickListener {
            // The checks run in this order, so only the first missing input is reported and
            // nothing is uploaded.
            if (TextUtils.isEmpty(et_mobile.text.toString())) {
                ToastUtils.showShortToast("请输入联系方式")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_content.text.toString())) {
                ToastUtils.showShortToast("请输入问题描述")
                return@setOnClickListener
            }

            if (photoAdapter.data.size == 0) {
                ToastUtils.showShortToast("请上传问题截图")
                return@setOnClickListener
            }

            // A failed upload or submit says so and leaves the screen open.
            GlobalScope.launch(CoroutineExceptionHandler { _, _ -> runOnUiThread { ToastUtils.showShortToast("反馈失败") } }) {
                //上传图片 成功后拿到连接 随后调用反馈接口

                var images: MutableList<String> = ArrayList()
                // Uploads run one after another, and each await suspends until its response
                // arrives. A thrown error ends the loop and goes to the handler, so the submit is
                // not called.
                photoAdapter.data.forEach {
                    images.add(upLoadPicViewModel.upLoad(it).await().data.url)
                }
                // For example, URLs a and b become "a,b".
                val join = images.joinToString(",") { it }
                Log.i("images", join)
                val opinionSubmit = feedBackViewModel.opinionSubmit(et_mobile.text.toString(), et_content.text.toString(), join).await()
                // Any other code leaves the screen open without a message.
                if (opinionSubmit.code == 0) {
                    // GlobalScope.launch without a dispatcher does not run on the main thread, so
                    // the toast and finish are posted back to it.
                    runOnUiThread {
                        ToastUtils.showShortToast("反馈成功")
                        finish()
                    }
                }


            }


        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_feedback;
    }

    /**
     * Created on first access, which is in init.
     */
    val photoAdapter: PhotoAdapter by lazy {
        PhotoAdapter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        for (localMedia in selectList) {
                            // Each picked item's compressed path is appended after the existing
                            // photos. The nine-photo cap comes from the count passed to the picker
                            // in add.
                            photoAdapter.data.add(localMedia.compressPath)
                        }
                        t4.setText("(${photoAdapter.data.size}/9)")
                        photoAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permission: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults)
        // Collects only the denied results, and only their count is used below.
        var list = ArrayList<Int>()
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_DENIED) {
                list.add(it)
            }
        }
        // Asks again only when more than one permission was denied and may still be asked for (not
        // after "don't ask again"); a single denial does not re-prompt.
        if (list.size>1 && permission.any { shouldShowRequestPermissionRationale(it) }) {
            requestPermissions(permissions, 1)
        }
    }

}
