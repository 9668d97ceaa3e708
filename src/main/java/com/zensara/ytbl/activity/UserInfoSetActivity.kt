/*
 * Shows and edits the user's profile. onCreate fetches the user info once from queryUserInfo,
 * fills the avatar, name, registration time, invite code and referrer views, and then routes their
 * clicks to onClick. onClick maps each view to one action: opening the address screen, picking and
 * uploading a new avatar, starting EditActivity for the nickname or referrer, or copying the
 * invite code. Edits come back through onActivityResult. It shows the new text at once and sends
 * it to updateUserInfo under a field chosen by the request code. Every network failure is reported
 * only as a toast of the error message.
 */
package com.zensara.ytbl.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.blankj.rxbus.RxBus
import com.leaf.library.StatusBarUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.BaseDto
import com.zensara.ytbl.bean.UploadImageBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.http.httpPostFile
import com.zensara.ytbl.util.GlideEngine
import com.zensara.ytbl.util.StatUtil
import com.zensara.ytbl.util.invisible
import com.zensara.ytbl.util.setImage
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.visible

import kotlinx.android.synthetic.main.cloud_activity_user_set.*

import java.io.File

/**
 * The activity is the one click listener for all the profile rows, so onClick tells them apart by
 * comparing the clicked view with each synthetic view reference.
 */
class UserInfoSetActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_user_set)
        StatUtil.INSTANCE.onEvent("information_page")
        StatusBarUtil.setDarkMode(this)
        // The request sends an empty parameter map. Every field is read through safe calls, so a
        // missing data object leaves the text views empty instead of throwing.
        httpPost("/business-user/v1/tribe/user/queryUserInfo", hashMapOf<String, String>(), UserBean::class.java, sh = null, success = {
            val data = it?.data
            civ_header.setImage(data?.imageUrl)
            // Fall back to the mobile number when no nickname is set
            if (TextUtils.isEmpty(data?.nickName)) {
                tv_user_name.text = data?.mobile
            } else {
                tv_user_name.text = data?.nickName
            }
            tv_register_time.text = data?.createTime
            tv_vip_number.text = data?.inviteCode
            // The referrer can only be entered once
            if (TextUtils.isEmpty(data?.inviteUser)) {
                iv_next.visible()
                cl_recommend.isClickable = true
            } else {
                // A referrer is already stored, so the arrow is hidden and the row is made
                // non-clickable to block a second entry.
                iv_next.invisible()
                cl_recommend.isClickable = false
                tv_recommend_number.text = data?.inviteUser
            }
        }, error = {
            this@UserInfoSetActivity.toast(it.message)
        })
        // These listeners are attached right after the request is started, whether or not it
        // succeeds.
        cl_address.setOnClickListener(this)
        civ_header.setOnClickListener(this)
        iv_camera.setOnClickListener(this)
        tv_user_name.setOnClickListener(this)
        cl_recommend.setOnClickListener(this)
        msv_copy.setOnClickListener(this)
        titleBar.leftView.setOnClickListener {
            StatUtil.INSTANCE.onEvent("information_return_button")
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            cl_address -> {
                StatUtil.INSTANCE.onEvent("shipping_address_page")
                AddressSelectionActivity.start(this, 3)
            }
            civ_header, iv_camera -> {
                // The gallery allows one image with compression on, so the result list normally
                // holds a single LocalMedia.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .isAndroidQTransform(true)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .compress(true)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: List<LocalMedia>?) {
                                result?.forEach {
                                    // The preview is drawn from compressPath before any upload
                                    // starts.
                                    GlideEngine.createGlideEngine().loadImage(this@UserInfoSetActivity, it.compressPath, civ_header)
                                    var file: File? = null
                                    it.let { localMedia ->
                                        if (localMedia.isCompressed) {
                                            file = File(localMedia.compressPath)
                                        }
                                        // Without a compressed copy, prefer the Android Q sandbox path
                                        file = if (file == null)
                                            if (TextUtils.isEmpty(localMedia.androidQToPath))
                                                File(localMedia.path)
                                            else
                                                File(localMedia.androidQToPath)
                                        else
                                            file
                                        val map = hashMapOf<String, String>()
                                        map["function"] = "headImg"
                                        map["project"] = "ytbl"
                                        // The update has two steps. The upload response's data is
                                        // taken as the image URL and sent as avatarUrl to
                                        // updateUserInfo, and that second request starts only
                                        // after the upload succeeds.
                                        httpPostFile("/business-user/v1/upload/uploadImage", map, file, UploadImageBean::class.java, sh = null, success = { res ->
                                            val avatarMap = hashMapOf<String, String>()
                                            avatarMap["avatarUrl"] = res?.data!!
                                            httpPost("/business-user/v1/tribe/user/updateUserInfo", avatarMap, BaseDto::class.java, sh = null, success = {
                                                this@UserInfoSetActivity.toast("用户头像更新成功")
                                            }, error = { re ->
                                                this@UserInfoSetActivity.toast(re.message)
                                            })
                                        }, error = { re ->
                                            this@UserInfoSetActivity.toast(re.message)
                                        })
                                    }
                                }
                            }

                            // Closing the picker changes nothing, so the current avatar stays.
                            override fun onCancel() {}
                        })
            }
            tv_user_name -> {
                // Request code 17 is the value onActivityResult handles as a nickname edit.
                EditActivity.startForResult(this, "昵称", 0, 17, "请输入昵称", 10, true)
            }
            cl_recommend -> {
                // Request code 18 sends the result to the referrer branch. The row only reaches
                // here while it is clickable, which is when no referrer was loaded.
                EditActivity.startForResult(this, "推荐人", 0, 18, "请输入推荐码", 20, true)
            }
            msv_copy -> run {
                val clipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies whatever the invite-code view shows at that moment, so before the profile
                // loads the copied text can be empty.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", tv_vip_number.text))
                toast("已成功复制到粘贴版")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // A cancelled edit returns here without reaching super.onActivityResult.
            RESULT_CANCELED -> return
            EditActivity.RESULT_SAVED -> {
                var text: String? = null
                // 17: nickname edited, 18: referrer code edited
                when (requestCode) {
                    17 -> {
                        // The edited value comes back in the "data" extra. The view changes before
                        // the server answers, so the new text stays on screen even if the request
                        // fails.
                        text = data?.getStringExtra("data")
                        tv_user_name.text = text
                        val map = hashMapOf<String, String>()
                        // The key nickName, like inviteUser in the referrer branch, names the
                        // single profile field that updateUserInfo receives in this request.
                        map["nickName"] = text!!
                        httpPost("/business-user/v1/tribe/user/updateUserInfo", map, BaseDto::class.java, sh = null, success = {
                            this@UserInfoSetActivity.toast("用户信息更新成功")
                        }, error = { re ->
                            this@UserInfoSetActivity.toast(re.message)
                        })
                    }
                    18 -> {
                        text = data?.getStringExtra("data")
                        tv_recommend_number.text = text
                        val map = hashMapOf<String, String>()
                        map["inviteUser"] = text!!
                        httpPost("/business-user/v1/tribe/user/updateUserInfo", map, BaseDto::class.java, sh = null, success = {
                            this@UserInfoSetActivity.toast("用户信息更新成功")
                        }, error = { re ->
                            this@UserInfoSetActivity.toast(re.message)
                        })
                    }
                    else -> {
                    }
                }
                // Posted for every saved result, including request codes other than 17 and 18. It
                // is sent as soon as the update request has been started, not after it completes.
                RxBus.getDefault().post(500)
            }
            else -> {
            }
        }
        // Reached for every result code except RESULT_CANCELED, including codes this activity does
        // not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
