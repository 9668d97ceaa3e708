/*
 * Contract for requesting a list of permissions and answering through a two-boolean callback.
 */
package com.zensara.ytbl.listener

interface IPermisstion {

    fun getPermission(permission: MutableList<String>, needPermissionCall: (Boolean, Boolean) -> Unit)

}
