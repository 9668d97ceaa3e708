package com.zensara.ytbl.util

/**
 * Declaration order fixes the ordinals 0, 1, 2; reordering changes them.
 */
enum class WXTargetScene{
    //分享到微信好友
    Session,
    //分享到朋友圈
    Timeline,
    //分享到收藏
    Favorite
}
