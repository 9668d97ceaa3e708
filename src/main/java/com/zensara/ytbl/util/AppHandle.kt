/*
 * Kotlin extension helpers for views, shared preferences, threading, dp/px conversion, toasts,
 * EditText text and hints, soft-keyboard detection, connectivity, image loading and wait/tip
 * dialogs. Most extensions have a matching top-level function with a @JvmName, which takes the
 * receiver as its first argument so Java callers can reach it. All preference calls open the file
 * named by SP_FILE_NAME each time, so changing that variable sends later reads and writes to a
 * different file. Keyboard detection hangs a global layout listener on the activity's content
 * child and compares the window's visible frame with the root height.
 */
package com.zensara.ytbl.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Outline
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zensara.ytbl.R
import com.zensara.ytbl.base.BaseActivity
import com.zensara.ytbl.base.BaseFragment
import com.zensara.ytbl.listener.KeyboardVisibilityEventListener

/**
 * APP 通用工具拓展函数
 */

/***************************************************************** 共享参数 *********************************************************************/
var SP_FILE_NAME = "cloud_config"

/**
 * View show hide
 */
fun View.gone() {
  // Checking first means a view already in the wanted state is not assigned again; visible() and
  // invisible() follow the same pattern.
  if (visibility != View.GONE) {
    visibility = View.GONE
  }
}

@JvmName("goneView") fun gone(view: View) = view.gone()

fun View.visible() {
  if (visibility != View.VISIBLE) {
    visibility = View.VISIBLE
  }
}

@JvmName("visibleView") fun visible(view: View) = view.visible()

fun View.invisible() {
  if (visibility != View.INVISIBLE) {
    visibility = View.INVISIBLE
  }
}

@JvmName("invisibleView") fun invisible(view: View) = view.invisible()

/***
 * 按圆角裁剪 view
 */
fun View.setBgRadius(bgRadius: Int) {
  // The outline reads the view's current width and height each time it is asked for, so the
  // rounded rect follows resizes. bgRadius is used as pixels, not dp.
  outlineProvider = object : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
      outline?.setRoundRect(0, 0, view!!.width, view.height, bgRadius.toFloat())
    }
  }
  // The outline only clips drawn content when this flag is set.
  clipToOutline = true
}

@JvmName("setBgRadiusOf") fun setBgRadius(view: View, bgRadius: Int) = view.setBgRadius(bgRadius)

/***************************************************************** 封装的一些操作 *******************************************************************/

fun Context.getSp(): SharedPreferences = this.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

/**
 * A null value returns early and leaves any stored value untouched. The branch is chosen by
 * runtime type, and any type not matched is written as an empty string. A MutableSet is passed on
 * as a set of strings without its elements being checked.
 */
fun Context.spSet(keyName: String, keyValue: Any?) {
  if (keyValue == null) return
  try {
    val editor = getSp().edit()
    when (keyValue) {
      is String -> editor.putString(keyName, keyValue)
      is Boolean -> editor.putBoolean(keyName, keyValue)
      is Int -> editor.putInt(keyName, keyValue)
      is Float -> editor.putFloat(keyName, keyValue)
      is MutableSet<*> -> editor.putStringSet(keyName, keyValue as MutableSet<String>)
      is Long -> editor.putLong(keyName, keyValue)
      else      -> editor.putString(keyName, "")
    }
    // commit() writes synchronously, so the calling thread waits until the file is written. Any
    // exception is printed and swallowed.
    editor.commit()
  } catch (t: Throwable) {
    t.printStackTrace()
  }
}

@JvmName("spSetOf") fun spSet(context: Context, keyName: String, keyValue: Any?) = context.spSet(keyName, keyValue)

fun Context.spRemove(keyName: String) {
  getSp().edit().remove(keyName).commit()
}

/**
 * The default's runtime type picks the getter. For example, spGet("k", 0) calls getInt, and
 * spGet("k", 0L) calls getLong. A null or unmatched default is returned as is. If any exception is
 * thrown, such as a stored value of another type, the caught Throwable leads to defaultValue being
 * returned.
 */
fun <T> Context.spGet(keyName: String, defaultValue: T): T {
  try {
    var result: T = defaultValue
    result = when (result) {
      is String -> getSp().getString(keyName, result) as T
      is Boolean -> getSp().getBoolean(keyName, result) as T
      is Float -> getSp().getFloat(keyName, result) as T
      is Int -> getSp().getInt(keyName, result) as T
      is Long -> getSp().getLong(keyName, result) as T
      is Set<*> -> getSp().getStringSet(keyName, result as MutableSet<String>) as T
      else      -> result
    }
    return result
  } catch (t: Throwable) {
  }
  return defaultValue
}

@JvmName("spGetOf") fun <T> spGet(context: Context, keyName: String, defaultValue: T): T = context.spGet(keyName, defaultValue)

/**
 * 调用 runOnUiThread 方法
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
  // On the main looper f runs inline and synchronously. From any other thread it is posted to
  // ContextHelper.handler and runs later.
  if (Looper.getMainLooper() == Looper.myLooper()) {
    f()
  } else {
    ContextHelper.handler.post {
      f()
    }
  }
}

@JvmName("runOnUiThreadOf") fun runOnUiThread(context: Context, f: Context.() -> Unit) = context.runOnUiThread(f)

/**
 * fragment 扩展方法
 */
fun Fragment.runOnUiThread(f: () -> Unit) {
  // When the fragment is not attached, activity is null and f is dropped silently.
  activity?.runOnUiThread { f() }
}

/**
 * dp px 互相转换
 */
fun Context.dp2px(dp: Int) = (dp * resources.displayMetrics.density).toInt()

@JvmName("dp2pxOf") fun dp2px(context: Context, dp: Int) = context.dp2px(dp)

/**
 * The result is truncated as well, so 13 px at density 2.75 gives 4.72, which becomes 4 dp. A
 * round trip through dp2px and px2dp can lose a unit.
 */
fun Context.px2dp(px: Int) = (px / resources.displayMetrics.density).toInt()


/**
 * 显示短时 Toast
 */
fun Context.toast(s: String?) {
  if (s != null) {
    // A toast with empty text is built only to borrow its default view. A new Toast then gets that
    // view, the real text and the short duration.
    val toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
    val view = toast.view
    Toast(this).apply {
      this.view = view
      this.setText(s)
      setDuration(Toast.LENGTH_SHORT)
    }.show()
  }
}

@JvmName("toastOf") fun toast(context: Context, s: String?) = context.toast(s)

fun Fragment.toast(s: String?) {
  if (s != null) {
    // This uses the same borrow-the-view pattern as Context.toast, with context for makeText and
    // activity for the new Toast.
    val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
    val view = toast.view
    Toast(activity).apply {
      this.view = view
      this.setText(s)
      setDuration(Toast.LENGTH_SHORT)
    }.show()
  }
}

@JvmName("toastOfFragment") fun toast(fragment: Fragment, s: String?) = fragment.toast(s)

/**
 * 设置 edittext hint 及其字体大小
 */
fun EditText.setHintWithSize(hintText: String, size: Int) {
  // An empty or null-equivalent hint leaves the current hint unchanged.
  if (!TextUtils.isEmpty(hintText)) {
    val string = SpannableString(hintText)
    // The true flag makes size count as dp rather than pixels.
    val sizeSpan = AbsoluteSizeSpan(size, true)
    string.setSpan(sizeSpan, 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    setHint(SpannedString(string))
  }
}

@JvmName("setHintWithSizeOf") fun setHintWithSize(editText: EditText, hintText: String, size: Int) = editText.setHintWithSize(hintText, size)

/**
 * 设置 edittext text
 */
fun EditText.setEditText(text: String){
  this.text = Editable.Factory.getInstance().newEditable(text)
}

/******************************************************************* 监听软键盘 *********************************************************************/

fun setVisibilityEventListener(activity: Activity?, listener: KeyboardVisibilityEventListener?) {
  // Null arguments fail at once instead of when the layout listener is registered.
  if (activity == null) {
    throw NullPointerException("Parameter:activity must not be null")
  }
  if (listener == null) {
    throw NullPointerException("Parameter:listener must not be null")
  }
  val activityRoot = getActivityRoot(activity)
  val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
    private val visibleFrame = Rect()

    // The keyboard counts as open when the hidden height is above 100 dp, converted once when the
    // listener is created.
    private val visibleThreshold = SmartUtil.dp2px(100f)

    private var wasOpened = false

    override fun onGlobalLayout() {
      activityRoot.getWindowVisibleDisplayFrame(visibleFrame)

      // For example, a root height of 2000 px and a visible frame of 1200 px give 800, which is
      // above the threshold, so the keyboard is open.
      val heightDiff = activityRoot.rootView.height - visibleFrame.height()
      val isOpen = heightDiff > visibleThreshold

      // The callback fires only when the open state changes, not on every layout pass.
      if (isOpen == wasOpened) {
        return
      }

      wasOpened = isOpen

      // if true,clear all listener. else do nothing
      if (listener.onVisibilityChanged(isOpen, heightDiff)) {
        // When the listener returns true, the layout listener is removed. The version check only
        // picks which name of the removal method to call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          activityRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else {
          activityRoot.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
      }
    }

  }
  activityRoot.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
}

/**
 * [Activity] 获取contentView [View]
 * @param activity [Activity] - current [Activity]
 * @return [View] - contentView
 */
fun getActivityRoot(activity: Activity): View {
  // The first child of android.R.id.content is the root of the layout given to setContentView.
  return (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
}

/**
 * 判断网络是否可用
 */
fun networkConnected(context: Context?): Boolean {
  // A null context, no active network, or an active network that is not connected all give false.
  var dataReachable = false

  if (context != null) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val activeNetInfo = cm.activeNetworkInfo
    if (activeNetInfo != null && activeNetInfo.isConnected) {
      dataReachable = true
    }
  }

  return dataReachable

}

@JvmName("networkConnectedOf") fun Context?.networkConnected(): Boolean = networkConnected(this)

/**
 * glide load image
 */
fun ImageView.setImage(path: Any?) {
  // A null path shows the placeholder drawable. Any other value is handed to Glide as is, and
  // Glide.with(this) binds the request to the view's lifecycle.
  if (path == null) {
    Glide.with(this).load(R.drawable.cloud_shape_placeholder).into(this)
  } else {
    Glide.with(this).load(path).into(this)
  }
}

@JvmName("setImageOf") fun setImage(view: ImageView, path: Any?) = view.setImage(path)

fun BaseActivity.showProgressDialog(tip: String) {
  WaitDialog.show(this, tip)
}

fun BaseActivity.showSuccessDialog(msg: String, tipTime: Int = 1000) {
  // The success tip is shown for tipTime milliseconds, 1000 by default. showErrorDialog works the
  // same way with the error type.
  WaitDialog.show(this, msg, TipDialog.TYPE.SUCCESS).setTipTime(tipTime)
}

fun BaseActivity.showErrorDialog(msg: String, tipTime: Int = 1000) {
  WaitDialog.show(this, msg, TipDialog.TYPE.ERROR).setTipTime(tipTime)
}

@JvmName("showErrorDialogOf") fun showErrorDialog(activity: BaseActivity, msg: String, tipTime: Int) = activity.showErrorDialog(msg, tipTime)

fun BaseFragment.showProgressDialog(tip: String) {
  // These fragment variants cast activity to AppCompatActivity. The cast throws if the fragment is
  // detached or its host is not an AppCompatActivity.
  WaitDialog.show(activity as AppCompatActivity, tip)
}

fun BaseFragment.showSuccessDialog(msg: String, tipTime: Int = 1000) {
  WaitDialog.show(activity as AppCompatActivity, msg, TipDialog.TYPE.SUCCESS).setTipTime(tipTime)
}

fun BaseFragment.showErrorDialog(msg: String, tipTime: Int = 1000) {
  WaitDialog.show(activity as AppCompatActivity, msg, TipDialog.TYPE.ERROR).setTipTime(tipTime)
}

fun String.d() {
}

@JvmName("dOf") fun d(s: String) = s.d()

fun String.e() {
}

@JvmName("eOf") fun e(s: String) = s.e()

fun String.i() {
}
