/*
 * Builds web page URLs on one fixed base host. Each getter and function composes its string anew
 * on every read, so getWork picks up the current user id when it is called. INSTANCE is created
 * once, on first use, under a lock.
 */
package com.zensara.ytbl.http

import com.zensara.ytbl.manager.UserInfoManager
import kotlin.LazyThreadSafetyMode

class WebUrl {
    companion object{
        val INSTANCE: WebUrl by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WebUrl()
        }
    }

    val webUserAgreement get() = "${baseWeb}/ytbl/boot/protocol.html"

    val webPrivacyAgreement get() = "${baseWeb}/ytbl/boot/protocol2.html"

    val benefitsof get() = "${baseWeb}/ytbl/main/benefitsof.html"

    val area get() = "${baseWeb}/ytbl/main/html/area.html"

    val salesagent get() = "${baseWeb}/ytbl/main/salesagent.html"

    val otherincome get() = "${baseWeb}/ytbl/main/otherincome.html"

    val contact get() = "${baseWeb}/ytbl/main/html/contact.html"

    val protocol3 get() = "${baseWeb}/ytbl/boot/protocol3.html"

    /**
     * A null inviteCode appears as the text "null" in the URL, because string templates print null
     * that way.
     */
    fun getShare(
        inviteCode: String?
    ) = "${baseWeb}/ytbl/boot2/index.html?src=promotion&channel=xiaomi&inviteCode=${inviteCode}&pchannel=user"

    fun getNoviceChoice(
        inviteCode: String?
    ) = "${baseWeb}/ytbl/boot3/noob.html?src=promotion&channel=xiaomi&inviteCode=${inviteCode}&pchannel=user"

    /**
     * vipLevel is inserted without URL encoding, as are the other arguments.
     */
    fun getWork(
        vipLevel: String?
    ) = "${baseWeb}/ytbl/main/work.html?accountId=${UserInfoManager.INSTANCE.userId}&vipLevel=${vipLevel}"

    private val baseWeb: String
        get() = "https://m.webportal.example"
}
