/*
 * Runs the about screen: a fixed version label, a server version check, links to the user and
 * privacy agreements and the company page, and a share action. onCreate wires the four rows to
 * onClick, which either calls wxShare or starts another activity. wxShare fetches the user's info,
 * builds a poster bitmap that carries an invite QR code, and passes it to wxSendMediaMessage.
 */
package com.zensara.ytbl.activity

import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.leaf.library.StatusBarUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.bean.CheckUpdateBean
import com.zensara.ytbl.bean.UserBean
import com.zensara.ytbl.http.WebUrl
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.compoundImage
import com.zensara.ytbl.util.createQRImage
import com.zensara.ytbl.util.drawableToBitmap
import com.zensara.ytbl.util.toast
import com.zensara.ytbl.util.WXTargetScene
import com.zensara.ytbl.util.wxSendMediaMessage
import com.zensara.ytbl.util.zoomImage

class AboutActivity : BaseActivity(), View.OnClickListener {
    /**
     * Each branch compares the clicked view by identity against a fresh findViewById lookup of one
     * row, and a view matching none of the four rows does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<RelativeLayout>(R.id.rl_share_app) -> {
                wxShare()
            }
            findViewById<RelativeLayout>(R.id.rl_user_service) -> {
                CloudWebActivity.start(this, "用户协议", WebUrl.INSTANCE.webUserAgreement)
            }
            findViewById<RelativeLayout>(R.id.rl_user_private) -> {
                CloudWebActivity.start(this, "隐私协议", WebUrl.INSTANCE.webPrivacyAgreement)
            }
            findViewById<RelativeLayout>(R.id.rl_company) -> {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_about)
        StatusBarUtil.setDarkMode(this)
        val tvVersionName: TextView = findViewById(R.id.tv_version_name)
        tvVersionName.text = "1.0.1"
        // Only tv_version_desc is filled from the server response, and tv_version_name keeps the
        // fixed label set above.
        checkVersionUpdate()

        findViewById<RelativeLayout>(R.id.rl_share_app).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_private).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user_service).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_company).setOnClickListener(this)
        findViewById<TitleBar>(R.id.titleBar).leftView.setOnClickListener {
            finish()
        }
    }

    private fun checkVersionUpdate() {
        httpPost("/business-user/v1/tribe/user/ignoreSign/checkVersionUpdate", hashMapOf<String, Any>(), CheckUpdateBean::class.java, null, { t ->
            if (t?.data != null) {
                // Status 0 marks the app as current, and 1 and 2 both show the fixed version text.
                // Any other value, or a null data object, leaves the description unchanged.
                when (t.data?.status) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_version_desc).text = "已是最新版本"
                    }
                    1, 2 -> {
                        findViewById<TextView>(R.id.tv_version_desc).text = "V1.0.1"
                    }
                }
            }
        }, {
            toast(this, it.message)
        })
    }

    /**
     * Only the share row calls this, and all poster work runs inside the success callback of the
     * user-info request.
     */
    fun wxShare() {
        httpPost("/business-user/v1/tribe/user/queryUserInfo", hashMapOf<String, Any>(), UserBean::class.java, null, { t ->
            val data = t?.data
            // Only an explicit level of 0 blocks sharing. A null response or null data makes this
            // comparison false, so the flow continues and passes a null invite code to getShare.
            if (data?.vipLevel == 0) {
                toast(this@AboutActivity, "您还不是会员，不可以分享")
                return@httpPost
            }
            val content = WebUrl.INSTANCE.getShare(data?.inviteCode)
            val drawable = resources.getDrawable(R.mipmap.cloud_img_poster)
            var screenWidth = resources.displayMetrics.widthPixels
            var screenHeight = resources.displayMetrics.heightPixels

            //获取Drawable图片的宽与高
            var imgWidth = drawable.intrinsicWidth
            var imgHeight = drawable.intrinsicHeight
            //获取比例
            var tempScale: Float
            var posterRatio = (imgWidth * 1F) / (imgHeight)
            var screenRatio = (screenWidth * 1F) / (screenHeight)
            var posterDrawable: Drawable? = null
            // The width-to-height ratios pick the fit that keeps the poster's aspect ratio. A
            // screen wider than the poster fits it to screen height: a 750x1334 poster (0.562) on
            // a 1440x2340 screen (0.615) targets 1315x2340, with tempScale 2340/1334 ≈ 1.754.
            if (screenRatio > posterRatio) {
                posterDrawable = zoomImage(
                    this@AboutActivity,
                    R.mipmap.cloud_img_poster,
                    (screenHeight * posterRatio).toInt(),
                    screenHeight
                )
                // 获取比例，后面需要设置二维码要用到
                tempScale = (screenHeight * 1F) / imgHeight
            } else if (screenRatio == posterRatio ){
                posterDrawable = zoomImage(this@AboutActivity, R.mipmap.cloud_img_poster, screenWidth, screenHeight)
                tempScale = (screenHeight * 1F) / imgHeight
            } else {
                // Otherwise the poster is fit to screen width: on a 1080x2340 screen (0.462) the
                // same poster targets 1080x1921, and tempScale is 1080/750 = 1.44.
                posterDrawable = zoomImage(
                    this@AboutActivity,
                    R.mipmap.cloud_img_poster,
                    screenWidth,
                    (screenWidth / posterRatio).toInt()
                )
                // 获取比例，后面需要设置二维码要用到
                tempScale = (screenWidth * 1F) / imgWidth
            }

            //设置二维码
            val sizeData = ((posterDrawable.intrinsicWidth / 2) * tempScale).toInt()
            // sizeData halves the zoomed drawable's intrinsic width with integer division, then
            // scales it by tempScale. If that width were 1080, the QR side would be 540*1.44 = 777
            // pixels.
            var qrBitmap = createQRImage(content, sizeData, sizeData)
            var posterBitmap = drawableToBitmap(posterDrawable)
            // The canvas draws into posterBitmap, so the drawable, bounded to its own intrinsic
            // size, is painted onto that bitmap.
            val canvas = Canvas(posterBitmap)
            posterDrawable.setBounds(
                0,
                0,
                posterDrawable.intrinsicWidth,
                posterDrawable.intrinsicHeight
            )
            posterDrawable.draw(canvas) // 先画原图，再画二维码
            // compoundImage gets the share row view plus both bitmaps, and its result is turned
            // back into a bitmap. The non-null assertions throw if either bitmap is null.
            posterBitmap = drawableToBitmap(
                compoundImage(
                    findViewById<RelativeLayout>(R.id.rl_share_app),
                    posterBitmap!!,
                    qrBitmap!!
                )
            )

            wxSendMediaMessage(posterBitmap!!, WXTargetScene.Session)
        }, {
            toast(this@AboutActivity, it.message)
        })
    }
}
