/*
 * Top-level helpers for the WeChat OpenSDK, each building its own API object from the application
 * context. The login, mini program and scan helpers first call checkISInstalledWX and do nothing
 * if it returns false; the image-share helper sends without that check. Login and mini program
 * launch register the app ID before sending a request.
 */
package com.zensara.ytbl.util

import android.content.Intent
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zensara.ytbl.MyApplication

fun wxLogin() {
    val wxAPI = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WX_APP_ID", true)
    // When the client is missing, checkISInstalledWX has already shown the toast, so no request is
    // sent.
    if (checkISInstalledWX()) {
        // 将应用的APP_ID注册到微信
        wxAPI.registerApp("YOUR_WX_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The SDK returns this state string with the auth response, so a response handler can
        // match the response to this request.
        req.state = "wechat_sdk_login"
        wxAPI.sendReq(req)
    }
}

/**
 * 打开微信小程序，path 为空时打开首页
 * */
fun wxOpenMiNi(miniId: String, path: String? = null) {
    val wxAPI = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WX_APP_ID", true)
    if (checkISInstalledWX()) {
        wxAPI.registerApp("YOUR_WX_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniId
        if (path != null)
            req.path = path
        // The mini program is always opened in its release build, never a development or trial
        // one.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        wxAPI.sendReq(req);
    }
}

/**
 * 打开微信扫一扫界面
 * */
fun wxOpenScan() {
    if (checkISInstalledWX()) {
        val intent: Intent? = MyApplication.appContext.packageManager
            .getLaunchIntentForPackage("com.tencent.mm")
        intent!!.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        MyApplication.appContext.startActivity(intent);
    }
}


fun wxSendMediaMessage(bitmap: Bitmap, targetScene: WXTargetScene) {
    val wxAPI = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WX_APP_ID", true)
    val imgObj = WXImageObject(bitmap)
    val msg = WXMediaMessage()
    msg.mediaObject = imgObj
    // The thumbnail is always 150x150, so a 300x600 image is stretched to a square before
    // bitmap2ByteArray encodes it into thumbData.
    val thumbBmp: Bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
    msg.thumbData = bitmap2ByteArray(thumbBmp)
    val req = SendMessageToWX.Req()
    // The millisecond timestamp makes transaction ids differ between calls, so a response can be
    // paired with its request.
    req.transaction = "img" + System.currentTimeMillis()
    req.message = msg
    // The when has no else branch, so it must cover every WXTargetScene value.
    req.scene = when (targetScene) {
        WXTargetScene.Session -> SendMessageToWX.Req.WXSceneSession
        WXTargetScene.Timeline -> SendMessageToWX.Req.WXSceneTimeline
        WXTargetScene.Favorite -> SendMessageToWX.Req.WXSceneFavorite
    }
    wxAPI.sendReq(req)
}

/**
 * Returns false and shows an install prompt when the WeChat client is absent; every caller treats
 * false as "skip the request".
 */
fun checkISInstalledWX(): Boolean {
    val wxAPI = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WX_APP_ID", true)
    return if (!wxAPI.isWXAppInstalled) {
        toast(MyApplication.appContext, "请先安装微信客户端")
        false
    } else
        true
}
