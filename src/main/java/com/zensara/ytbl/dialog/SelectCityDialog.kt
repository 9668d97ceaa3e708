/*
 * Shows a dialog for picking an area level by level, one tab per level, and loads each level's
 * entries by posting a parent id to a remote endpoint. The tabs mirror mTabContent, which holds
 * the chosen entries followed by a shared placeholder bean while deeper levels remain.
 * refreshTabLayout rebuilds the tabs from that list and selects the last one. Item clicks and tab
 * selections both call getCityList, whose success callback uses the type code and the response to
 * reshape mTabContent. When a click returns no children, the entry counts as the last level, the
 * tab list goes to resultCallback and the dialog dismisses.
 */
package com.zensara.ytbl.dialog

import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zensara.ytbl.MyApplication
import com.zensara.ytbl.R
import com.zensara.ytbl.adapter.SelectedCityAdapter
import com.zensara.ytbl.base.BaseDialogFragment
import com.zensara.ytbl.bean.CityBean
import com.zensara.ytbl.http.httpPost
import com.zensara.ytbl.util.runOnUiThread
import com.zensara.ytbl.util.toast
import java.util.HashMap

/**
 * selectedResult is an earlier selection path used to prefill the tabs; resultCallback receives
 * the dialog's own mTabContent list when a last-level entry is picked.
 */
class SelectCityDialog(private var selectedResult: List<CityBean.DataBean>?, private val resultCallback: (result: MutableList<CityBean.DataBean>) -> Unit) : BaseDialogFragment() {

    /**
     * Set by an item click so that the tab selection caused by the next tab rebuild does not start
     * a second load; cleared by that selection or by a failed request.
     */
    private var isClickItem = false
    var mCurrentTabSelectedCity: String? = null
    var mIsSelectedFinished = false
    var mTabCurrentPosition = 0
    var mCityList = mutableListOf<CityBean.DataBean>() // 每次请求获取到的数组
    /**
     * Built while mCurrentTabSelectedCity is still null; the highlighted name is pushed later
     * through selectedCity before each setNewData.
     */
    val mAdapter = SelectedCityAdapter(R.layout.cloud_item_city, mCityList, mCurrentTabSelectedCity)
    /**
     * A single shared instance serves as the trailing placeholder tab; its value of -1 matches the
     * top-level pid.
     */
    var mDefaultBean = CityBean.DataBean()
    var mTabContent = mutableListOf<CityBean.DataBean>() // Tab数据

    companion object {
        // These codes tell getCityList's success path how to change the tabs: initial load, plain
        // reload for a tab switch, a click in an earlier tab, or a click in the last tab.
        const val TYPE_DEFAULT = -1
        const val TYPE_LIST = -2
        const val TYPE_RESET = -3
        const val TYPE_NORMAL = -4
    }

    override fun getLayoutResOrView(): Any {
        return R.layout.cloud_dialog_select_city
    }

    /**
     * Tabs are copied and the placeholder is filled before the listener and adapter are set up,
     * and only then does the first request run.
     */
    override fun processUI() {
        if (selectedResult != null) {
            mTabContent.clear()
            mTabContent.addAll(selectedResult!!)
        }
        setDefaultBean()
        initTab()
        initRv()
        initTabLayout()
    }

    private fun setDefaultBean() {
        mDefaultBean.apply {
            label = "请选择"
            children = null
            value = -1
        }
    }

    private fun initRv() {
        with(requireView().findViewById<RecyclerView>(R.id.rv_city)) {
            layoutManager = LinearLayoutManager(activity)
        }
        with(requireView().findViewById<RecyclerView>(R.id.rv_city)) {
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            isClickItem = true
            // Viewing a tab before the last one means deeper tabs must be rebuilt: with [A, B,
            // placeholder], a click on tab 0 uses RESET and a click on tab 2 uses NORMAL.
            if (mTabCurrentPosition < mTabContent.size - 1) {
                getCityList(
                    mAdapter.data[position].value.toString(),
                    position,
                    TYPE_RESET
                )
            } else {
                getCityList(
                    mAdapter.data[position].value.toString(),
                    position,
                    TYPE_NORMAL
                )
            }
        }
    }

    private fun initTab() {
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        mTabCurrentPosition = tab.position
                        // This selection comes from the rebuild after a click response, which
                        // already loaded the list, so it only clears the flag.
                        if (isClickItem) {
                            isClickItem = false
                        } else if (mTabContent.size < 2) {
                            getCityList("-1", null, TYPE_LIST)
                        } else {
                            if (tab.position == 0) {
                                getCityList("-1", null, TYPE_LIST)
                            } else {
                                // Each tab lists the children of the entry in the tab before it,
                                // so tab 2 loads the children of mTabContent[1].
                                getCityList(
                                    mTabContent[tab.position - 1].value.toString(),
                                    null,
                                    TYPE_LIST
                                )
                            }
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })
    }

    private fun initTabLayout() {
        // With two or more earlier entries the first list shown is the siblings of the last one:
        // for [A, B, C] the pid is B's value.
        if (
            selectedResult == null
            || selectedResult?.size == 0
            || selectedResult?.size == 1
        ) {
            getCityList("-1", null, TYPE_DEFAULT)
        } else {
            getCityList((selectedResult!![selectedResult!!.size - 2]).value.toString(), null, TYPE_DEFAULT)
        }
    }

    fun setTabContent(isSelected: Boolean, tabItem: CityBean.DataBean, isReset: Boolean) {
        if (isReset) {
            // Keeps the tabs before the current one, then adds the clicked entry and, except for
            // the three listed region names, a placeholder: [A, B, C, placeholder] at position 1
            // with X clicked gives [A, X, placeholder].
            var keptTabs = mutableListOf<CityBean.DataBean>()
            for (i in 0 until mTabCurrentPosition) {
                keptTabs.add(mTabContent[i])
            }
            if (tabItem.label.contains("香港") || tabItem.label.contains("台湾") || tabItem.label.contains("澳门")) {
                keptTabs.add(tabItem)
            } else {
                keptTabs.add(tabItem)
                keptTabs.add(mDefaultBean)
            }
            mTabContent.clear()
            mTabContent = keptTabs
            refreshTabLayout()
            return
        }

        // Only redraws the tabs; the list is left unchanged.
        if (isSelected) {
            refreshTabLayout()
            return
        }
        if (mIsSelectedFinished) {
            // Inserts the leaf before the trailing placeholder and then removes the placeholder:
            // [A, placeholder] becomes [A, leaf].
            mTabContent.add((mTabContent.size - 1), tabItem)
            mTabContent.removeAt((mTabContent.size - 1))
        } else {
            if (mTabContent.size == 0) {
                mTabContent.add(mDefaultBean)
            } else {
                // Inserts before the trailing placeholder, so [A, placeholder] becomes [A, B,
                // placeholder].
                mTabContent.add((mTabContent.size - 1), tabItem)
            }
        }
        refreshTabLayout()
    }

    private fun refreshTabLayout() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // Passing true for the last index selects that tab, which fires onTabSelected and moves
        // mTabCurrentPosition to it.
        for (i in 0 until mTabContent.size) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
                requireView().findViewById<TabLayout>(
                    R.id.tabLayout
                )
                    .newTab()
                    .setText(mTabContent[i].label),
                i == mTabContent.size - 1
            )
        }
    }

    /**
     * pid "-1" requests the top level; position indexes the mCityList shown at click time and is
     * non-null for both click types.
     */
    private fun getCityList(pid: String, position: Int?, type: Int) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        httpPost(
            "/business-user/v1/area/ignoreSign/getByPid", HashMap<String, String>().apply { put("pid", pid) }, CityBean::class.java, null,
            { cityBean ->
                runOnUiThread(MyApplication.appContext) {
                    // An empty child list means the clicked entry has no deeper level.
                    if (cityBean?.data != null && cityBean.data!!.size == 0) {
                        // 不再请求新数据
                        if (mCityList[position!!].label.contains("香港") || mCityList[position!!].label.contains(
                                "台湾"
                            ) || mCityList[position!!].label.contains("澳门")
                        ) {
                            mIsSelectedFinished = true
                            // The three listed region names take the RESET path, so no placeholder
                            // is appended after them.
                            setTabContent(false, mCityList[position!!], true)
                        } else {
                            mIsSelectedFinished = true
                            // A leaf picked in an earlier tab first drops the deeper tabs.
                            mTabContent = mTabContent.take(mTabCurrentPosition + 1).toMutableList()
                            setTabContent(false, mCityList[position!!], false)
                        }
                        resultCallback.invoke(mTabContent)
                        dismiss()
                    } else {
                        when (type) {
                            TYPE_DEFAULT -> {
                                // An empty tab list gets the placeholder appended; a prefilled
                                // list is only redrawn.
                                setTabContent(if (mTabContent.size == 0) false else true, mDefaultBean, false)
                            }
                            // A tab switch leaves the tabs as they are; only the list below is
                            // replaced.
                            TYPE_LIST -> {

                            }
                            TYPE_RESET -> {
                                setTabContent(false, mCityList[position!!], true)
                            }
                            TYPE_NORMAL -> {
                                setTabContent(false, mCityList[position!!], false)
                            }
                        }
                        // Later clicks index into this list, which the adapter also shows.
                        mCityList = cityBean!!.data!!
                        // 标记与当前Tab名称相同的城市为已选中
                        for (city in mCityList) {
                            if (mTabContent[mTabCurrentPosition].label == city.label) {
                                mCurrentTabSelectedCity = city.label
                            }
                        }
                        mAdapter.selectedCity = mCurrentTabSelectedCity
                        mAdapter.setNewData(mCityList)
                        mAdapter.notifyDataSetChanged()
                    }
                    // Hides the progress bar shown at the start of the request, after both
                    // branches.
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                }
            },
            {
                runOnUiThread(MyApplication.appContext) {
                    // No answer redraws the tabs, so the next tab selection must load again.
                    isClickItem = false
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                    // Shows the failure's message as a toast.
                    toast(it.message.toString())
                }
            })
    }
}
