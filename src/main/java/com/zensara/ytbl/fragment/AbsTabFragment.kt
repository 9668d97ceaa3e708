/*
 * Base fragment for tabs that adds a refresh hook each subclass must implement.
 */
package com.zensara.ytbl.fragment

import com.zensara.ytbl.base.BaseFragment

abstract class AbsTabFragment : BaseFragment() {
    abstract fun refresh()
}
