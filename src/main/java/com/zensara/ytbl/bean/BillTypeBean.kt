/*
 * A selectable bill type entry: a title, a numeric id and a mutable checked flag.
 */
package com.zensara.ytbl.bean

class BillTypeBean(val title: String, val typeId: Int, var checked: Boolean)
