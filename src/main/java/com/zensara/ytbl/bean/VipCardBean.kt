/*
 * A VIP card item: a cardPos label, a background resource and a mutable isExpend flag.
 */
package com.zensara.ytbl.bean

class VipCardBean(val cardPos: String, val bgRes: Int, var isExpend: Boolean)
