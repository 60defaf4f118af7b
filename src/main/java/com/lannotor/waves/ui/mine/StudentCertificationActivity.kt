/*
 * Lets the user submit a student verification: a name, a student number, a school picked from a
 * tag list and a major picked from that school's majors. On start it loads the current
 * verification detail, which decides between a filled-in view with the name locked and a blank
 * form. It also loads the city's schools, and that request in turn fetches majors for the first
 * school. Picking a school stores its id in schoolId and reloads tecData through getTec; the two
 * tag lists open one at a time, tracked by two flags. Submitting checks the fields, sends them
 * through SchoolViewModel.confirm and, on code 0, saves the school id and closes the screen.
 */
package com.lannotor.waves.ui.mine

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.School
import com.lannotor.waves.entity.SchoolEntity
import com.lannotor.waves.entity.StudentVerfityDetailEntity
import com.lannotor.waves.entity.TecEntity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.SchoolViewModel
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.flow.FlowLayout
import com.lannotor.waves.widget.flow.TagFlowLayout
import kotlinx.android.synthetic.main.activity_student_certification.*

class StudentCertificationActivity : BaseActivity() {

    // Created in init; the loaders and the submit handler all read it, so none of them may run
    // before init.
    lateinit var schoolViewModel: SchoolViewModel

    // Open/closed flags for the school and major lists; each toggle handler clears the other
    // list's flag.
    var isSelectSchool = false
    var isSelectTecno = false


    // Filled in place by getSchoolInfo and getTec, each followed by notifyDataChanged on the
    // matching adapter.
    var schoolData: ArrayList<School> = ArrayList()
    var tecData: ArrayList<String> = ArrayList()

    val schoolAdapter by lazy { StudentVerifyAdapter(schoolData) }
    val tecAdapter by lazy { StudentTecAdapter(tecData) }

    // -1 means no school picked yet, and the major picker and submit both refuse while it stays
    // -1. Only a school tag click sets it, so a school shown from the loaded detail still has to
    // be picked again.
    var schoolId = -1

    // Tints the status bar with the app colour and picks dark or light status-bar icons
    // automatically.
    override fun initBar() {
        ImmersionBar.with(this)
                .reset()
                .autoStatusBarDarkModeEnable(true)
                .statusBarColor(R.color.c_3BB0FF)
                .navigationBarEnable(false)
                .keyboardEnable(false)
                .init()
    }


    override fun init() {
        schoolViewModel = ViewModelProvider(this).get(SchoolViewModel::class.java)


        // The adapters are attached while both lists are still empty; the tags appear when the
        // loaders' observers fire.
        rc_select_school.setAdapter(schoolAdapter)
        rc_select_tec.setAdapter(tecAdapter)

        // Code 0 means a verification record exists, so the result group is shown, the name field
        // is locked and the fields are filled from the record. Any other code, or a null response,
        // shows the blank form with the name editable.
        schoolViewModel.detail().observe(this, Observer<BaseResponse<StudentVerfityDetailEntity>> { data ->
            if (data != null && data.code == 0) {
                findViewById<Group>(R.id.g_not).visibility = View.GONE
                findViewById<Group>(R.id.g_yes).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_name).isEnabled = false


                val student = data.data.student
                findViewById<EditText>(R.id.et_name).setText(student.name)
                findViewById<EditText>(R.id.et_no).setText(student.no)
                findViewById<TextView>(R.id.et_zhuanye).text = student.major
                findViewById<TextView>(R.id.tv_select_school).text = student.school_name
                findViewById<TextView>(R.id.tv_commit).text = "重新认证"

            }else{
                findViewById<Group>(R.id.g_not).visibility = View.VISIBLE
                findViewById<Group>(R.id.g_yes).visibility = View.GONE
                findViewById<EditText>(R.id.et_name).isEnabled = true
                findViewById<TextView>(R.id.tv_commit).text = "提交"
            }

        })


        // Starts the school request; its observer also triggers the first majors request.
        getSchoolInfo()


        rc_select_school.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?) {
                // The school's id becomes the value submitted, and its majors are reloaded. A major
                // shown for another school is cleared, so one from the new list must be picked.
                if (findViewById<TextView>(R.id.tv_select_school).text.toString() != schoolData[position].name) findViewById<TextView>(R.id.et_zhuanye).text = ""
                findViewById<TextView>(R.id.tv_select_school).text = schoolData[position].name
                rc_select_school.visibility = View.GONE
                schoolId = schoolData[position].id
                // Example: tapping the tag at position 2 sets schoolId to schoolData[2].id and
                // requests that id's majors, which replace tecData.
                getTec(schoolId)
            }
        })


        // Picking a major only fills the field, and that text, not an id, is what submit sends.
        rc_select_tec.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?) {
                findViewById<TextView>(R.id.et_zhuanye).text = tecData[position]
                rc_select_tec.visibility = View.GONE
            }
        })


    }

    // Appends without clearing, so every emission of the returned LiveData adds to schoolData. A
    // non-zero code leaves the list as it is. Majors for the first school are preloaded, but
    // schoolId stays -1 until a tag is tapped.
    private fun getSchoolInfo() {
        schoolViewModel.schoolListInfo(App.cityId).observe(this, Observer<BaseResponse<SchoolEntity>> { data ->
            if (data.code != 0) return@Observer
            schoolData.addAll(data.data.school_list)
            if (data.data.school_list.isNotEmpty()) {
                getTec(data.data.school_list[0].id)
            }
            schoolAdapter.notifyDataChanged()
        })
    }

    // Clears and then refills tecData, so the list shows only the latest successful response. A
    // non-zero code keeps the previous majors. Each call registers a new observer.
    private fun getTec(schoolId: Int) {
        schoolViewModel.tec(schoolId).observe(this, Observer<BaseResponse<TecEntity>> { data ->
            if (data.code != 0) return@Observer
            tecData.clear()
            tecData.addAll(data.data.major_list)
            tecAdapter.notifyDataChanged()
        })
    }


    override fun setContentView(): Int = R.layout.activity_student_certification


    override fun setListener() {
        super.setListener()

        tv_select_school.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When the list is open, this tap hides it. When it is closed, the tap opens it,
                // hides the majors list and swaps the arrow. Afterwards the majors flag is reset,
                // so the next tap on the major field opens that list.
                if (isSelectSchool) {
                    //收
                    rc_select_school.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv1).setImageResource(R.mipmap.arrow_right)
                } else {
                    //展开
                    rc_select_school.visibility = View.VISIBLE
                    rc_select_tec.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv1).setImageResource(R.mipmap.xiala)
                }
                isSelectTecno = false
                isSelectSchool = !isSelectSchool

            }
        })


        et_zhuanye.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Majors depend on a chosen school, so this list cannot open before schoolId is
                // set.
                if (schoolId == -1) {
                    ToastUtils.showShortToast("请先选择学校")
                    return
                }
                if (isSelectTecno) {
                    //收
                    rc_select_tec.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv2).setImageResource(R.mipmap.arrow_right)
                } else {
                    //展开
                    rc_select_school.visibility = View.GONE
                    rc_select_tec.visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.iv2).setImageResource(R.mipmap.xiala)
                }
                isSelectSchool = false

                isSelectTecno = !isSelectTecno


            }
        })


        tv_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The checks run in the order name, school, major, number; only the first failure
                // is shown as a toast.
                if (TextUtils.isEmpty(et_name.text.toString())) {
                    ToastUtils.showShortToast("请输入真实姓名")
                    return
                }
                if (schoolId == -1) {
                    ToastUtils.showShortToast("请选择学校")
                    return
                }

                if (TextUtils.isEmpty(et_zhuanye.text.toString())) {
                    ToastUtils.showShortToast("请选择专业")
                    return
                }

                if (TextUtils.isEmpty(et_no.text.toString())) {
                    ToastUtils.showShortToast("请输入学号")
                    return
                }

                // The server message is toasted for any response. On code 0, the school id is
                // saved as a string under WavesConstant.SCHOOLID and posted to
                // UserInfoManager.verifyInfo before the screen closes.
                schoolViewModel.confirm(et_name.text.toString(), schoolId, et_zhuanye.text.toString(), et_no.text.toString()).observe(this@StudentCertificationActivity, Observer<BaseResponse<Any>> {
                    ToastUtils.showShortToast(it?.msg)
                    if (it != null && it.code == 0) {
                        SPUtils.getInstance().put(WavesConstant.SCHOOLID, schoolId.toString())
                        UserInfoManager.verifyInfo.postValue(schoolId)

                        finish()
                    }
                })
            }
        })


        // Closes the screen without submitting.
        fl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }


}
