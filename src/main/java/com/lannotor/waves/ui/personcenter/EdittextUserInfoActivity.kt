/*
 * Edits either the user's nickname or their intro, chosen by the integer "type" extra, and returns
 * the saved text to the caller. init reads the mode and sets the title and hint. setListener wires
 * the back arrow, a live length hint for nicknames, and the confirm button. For a nickname,
 * confirming runs checkNickname and then changeNickName on PersonalViewModel; for an intro it
 * calls changeintro alone. Each call returns LiveData observed with this activity. When the
 * response code is 0, the text goes into the result under "data" with result code 1 or 2, and the
 * activity finishes.
 */
package com.lannotor.waves.ui.personcenter

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils

class EdittextUserInfoActivity : BaseActivity() {
   /**
    * A value of 2 selects intro editing. Any other value leaves the layout's own title and hint,
    * and the confirm button then does nothing.
    */
   var type=1//1是昵称
   lateinit var viewModel: PersonalViewModel
   override fun setContentView(): Int {
    return R.layout.activity_edittext_user_info
   }

   override fun init() {
      // NewInstanceFactory builds the instance directly rather than getting it from the activity's
      // ViewModelStore, so the instance is not kept when the activity is recreated.
      viewModel = ViewModelProvider.NewInstanceFactory().create(PersonalViewModel::class.java)
      // Without the extra, the screen falls back to nickname mode.
      type=intent.getIntExtra("type",1)
      if (type==1){
         findViewById<TextView>(R.id.tv_title).setText("编辑昵称")
         findViewById<EditText>(R.id.et_content).setHint("请输入昵称")
      }else if (type==2){
         findViewById<TextView>(R.id.tv_title).setText("编辑简介")
         findViewById<EditText>(R.id.et_content).setHint("请输入简介")
      }
   }

   override fun setListener() {
      super.setListener()
      findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object :View.OnClickListener{
         override fun onClick(v: View?) {
            finish()
         }

      })
      // The length hint is wired only in nickname mode, using the type that init read from the
      // intent.
      if (type==1){
         findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
               s: CharSequence?,
               start: Int,
               count: Int,
               after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // The allowed range is 2 to 24 characters. One or 25 characters shows tv_tap, and 2
               // or 24 hides it. The hint does not block saving, since confirm checks only that
               // the field is not empty.
               if(findViewById<EditText>(R.id.et_content).text.length<2||findViewById<EditText>(R.id.et_content).text.length>24){
                  findViewById<TextView>(R.id.tv_tap).visibility=View.VISIBLE
               }else{
                  findViewById<TextView>(R.id.tv_tap).visibility=View.GONE
               }
            }

            override fun afterTextChanged(s: Editable?) {

            }

         })
      }
      findViewById<TextView>(R.id.tv_sure).setOnClickListener(object : View.OnClickListener{
         override fun onClick(v: View?) {

            // An empty field stops here with a toast before any request is sent.
            if (type==1){
               if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())){
                  ToastUtils.showShortToast("请输入名称")
                  return
               }
               // The rename is requested only after checkNickname passes, and it reads the field
               // again at that moment. A refusal or failure shows its message and stays here.
               viewModel.checkNickname(findViewById<EditText>(R.id.et_content).text.toString()).observe(this@EdittextUserInfoActivity,object :Observer<BaseResponse<Any>>{
                  override fun onChanged(t: BaseResponse<Any>?) {
                          // Any code other than 0 is treated as a refusal. This includes a null
                          // response, whose code reads as null, and then the toast shows a null
                          // message.
                          if (t?.code != 0) {
                             ToastUtils.showShortToast(t?.msg)
                             return
                          }
                          viewModel.changeNickName(findViewById<EditText>(R.id.et_content).text.toString()).observe(this@EdittextUserInfoActivity,object :Observer<BaseResponse<Any>>{
                             override fun onChanged(t: BaseResponse<Any>?) {
                                if (t?.code != 0) {
                                   ToastUtils.showShortToast(t?.msg)
                                   return
                                }
                                // Only the nickname is cached locally, once the server has
                                // changed it; the intro path stores nothing.
                                SPUtils.getInstance().put(WavesConstant.NICKNAME,findViewById<EditText>(R.id.et_content).text.toString())
                                var intent=Intent()
                                intent.putExtra("data",findViewById<EditText>(R.id.et_content).text.toString())
                                // Result code 1 tells the caller that "data" holds a nickname.
                                setResult(1,intent)
                                finish()
                             }

                          })
                  }

               })

            }

            if (type==2){
               if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())){
                  ToastUtils.showShortToast("请输入简介")
                  return
               }
               // An intro needs only one server call and no availability check.
               viewModel.changeintro(findViewById<EditText>(R.id.et_content).text.toString()).observe(this@EdittextUserInfoActivity,object :Observer<BaseResponse<Any>>{
                  override fun onChanged(t: BaseResponse<Any>?) {
                     if (t?.code != 0) {
                        ToastUtils.showShortToast(t?.msg)
                        return
                     }
                     var intent=Intent()
                     intent.putExtra("data",findViewById<EditText>(R.id.et_content).text.toString())
                     // Result code 2 marks the returned "data" as the intro. Nothing is saved to
                     // local storage for it.
                     setResult(2,intent)
                     finish()
                  }

               })
            }

         }

      })

   }
}
