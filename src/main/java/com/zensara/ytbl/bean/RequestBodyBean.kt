/*
 * Two parallel lists of encoded form names and values, paired by index.
 */
package com.zensara.ytbl.bean

class RequestBodyBean(
    val encodedNames: List<String> = emptyList(),
    val encodedValues: List<String> = emptyList()
)
