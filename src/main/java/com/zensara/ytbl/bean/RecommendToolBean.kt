/*
 * A tool entry: an image resource id and a display name.
 */
package com.zensara.ytbl.bean

class RecommendToolBean(val imgRes: Int, val toolName: String)
