// Stand-in for the app's HTTP backend (the real service is not available here): the in-memory state
// and the business rules behind every path the app posts to (src/main/java/com/zensara/ytbl/http/Api.kt).
// Backend.kt holds the HTTP side (parsing, signature check, router); this file answers the calls.
//
// Data files (stubs/backend/data/, read at start):
//   areas.tsv  code <TAB> parent code (-1 = province) <TAB> name; a code without children is a leaf
//   banks.tsv  card-number prefix <TAB> bank id <TAB> bank name; the longest matching prefix wins
//   goods.json array of goods: id, title, spec, price, ecName, ecPrice, profit, advisePrice, images,
//              detail (HTML), stock, limitPerUser (0 = no limit), minVipLevel, show (listed by
//              showGoodsList); exactly one has "vip": true and a vipPrice (the membership product)
//
// Rules (read from how the app reacts to the answers):
//   - Money is kept as BigDecimal and answered as strings with two decimals.
//   - toBuy, and createOrder for goods, refuse with 30036 when the goods' minVipLevel is above the
//     user's vipLevel (the app then offers the membership), 30034 when the stock is short (sold out)
//     and 30035 when limitPerUser is set and the user's orders (cancelled ones aside) would pass it;
//     checked in that order. The app only toasts 30034/30035.
//   - createOrder with isBuyVip=1 or without goodsId is a membership order (one unit of the vip
//     product at vipPrice); a user's unpaid membership order is reused. A goods order needs the
//     user's saved address (addrId) and takes the stock; cancelling gives it back.
//   - Order status: 0 unpaid, 1 in review, 2 shipping, 3 delivered (awaiting receipt), 4 done,
//     5 cancelled, 6 refused. updateOrderStatus allows 0 -> 5 and 3 -> 4 only. Nothing here pays:
//     wxPay only answers prepay fields; an order becomes paid (0 -> 2) by the test hook markPaid,
//     which for a membership order also raises the user's vipLevel to at least 1. Moving an order on
//     (e.g. 2 -> 3, shipped) is the hook setOrderStatus.
//   - getBuyVipInfo: status 1 with orderId while the user has an unpaid membership order; else
//     status 0 once for a user of level 0 (the welcome dialog); else status 2 (nothing to show).
//   - Wallet: income comes only as bills added by the hook addIncome (types 1 recruit commission,
//     2 sales, 4 regional dividend, 5 platform award); the whole balance can be withdrawn. cashOut
//     (type 1 alipay, 2 bank) takes amount from the balance, charges a fee of 1% (rounded half up to
//     cents, included in the amount), writes a bill of type 7 and binds the account if it was typed
//     in. One account per type; a bound account cannot be replaced. The default way is the last one
//     used, else the first bound, else 1.
//   - myPurse timeFlag 1 today, 2 this month, 3 all: percentage = sales (type 2) income,
//     commission = type 1, platformAward = type 5, redpackage = type 4, saleTotal and
//     recruitMemberTotal = number of type 2 and type 1 bills in the period.
//   - myVipList: the users who registered with the caller's invite code; type 1 those with
//     vipLevel > 0 (joined), type 2 the others. tribeInfo: the tribe is led by the caller's inviter
//     (or the caller); members = leader + the leader's invitees; award = the members' total income.
//   - config answers the tools switch toolConfig ("1" by default; "0" hides the tools).
//   - saveAddress checks that province, city and county form a path in areas.tsv.
package backend

import com.google.gson.Gson
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/** A refusal answered as {"code":code,"error_txt":message}. */
class ApiError(val code: Int, message: String) : Exception(message)

class Upload(val fileName: String, val bytes: ByteArray)

/** One call as the routes see it: the decoded form fields (first value of each name), the caller and an uploaded file. */
class Call(private val fields: Map<String, String>, private val caller: User?, val file: Upload?) {
    val user: User get() = caller ?: throw ApiError(CODE_TOKEN, "登录已失效，请重新登录")
    /** The field, or null when it is missing or empty. */
    operator fun get(name: String): String? = fields[name]?.takeIf { it.isNotEmpty() }
    fun need(name: String): String = get(name) ?: throw ApiError(CODE_PARAM, "缺少参数$name")
    fun int(name: String, default: Int): Int = get(name)?.toIntOrNull() ?: default
}

const val CODE_OK = 200
const val CODE_PARAM = 10001
const val CODE_SMS = 10002
const val CODE_SIGN = 10113
const val CODE_TOKEN = 10114
const val CODE_SOLD_OUT = 30034
const val CODE_LIMIT = 30035
const val CODE_VIP_ONLY = 30036

class User(val id: String, val mobile: String, val secret: String, val inviteCode: String, var inviteUser: String?) {
    val createTime: LocalDateTime = LocalDateTime.now()
    var token = ""
    var vipLevel = 0
    var nickName: String? = null
    var imageUrl: String? = null
    var cancelled = false
    var balance: BigDecimal = BigDecimal.ZERO
    var address: Address? = null
    val accounts = HashMap<String, Account>()
    var lastCashoutType: String? = null
    var welcomed = false
}

class Address(val id: String, val name: String, val mobile: String, val province: Area, val city: Area?, val county: Area?, val detail: String) {
    fun full() = province.name + (city?.name ?: "") + (county?.name ?: "") + detail
}

class Account(val id: String, val type: String, val accountNo: String, val name: String, val bank: Bank?) {
    fun text() = if (bank == null) "支付宝（$accountNo）" else "${bank.name}（${accountNo.takeLast(4)}）"
}

class Area(val code: String, val parent: String, val name: String)
class Bank(val prefix: String, val id: String, val name: String)

class Goods {
    var id = ""
    var vip = false
    var title = ""
    var spec = ""
    var price = "0"
    var vipPrice = "0"
    var ecName = ""
    var ecPrice = "0"
    var profit = "0"
    var advisePrice = "0"
    var images: List<String> = emptyList()
    var detail = ""
    var stock = 0
    var limitPerUser = 0
    var minVipLevel = 0
    var show = false
}

class Order(val id: String, val userId: String, val goods: Goods, val count: Int, val unitPrice: BigDecimal, val address: Address?, val remark: String?) {
    val createTime: LocalDateTime = LocalDateTime.now()
    var status = 0
    var payTime: LocalDateTime? = null
    val total: BigDecimal get() = unitPrice.multiply(BigDecimal(count))
}

class Bill(val userId: String, val type: Int, val title: String, val amount: BigDecimal, val fee: BigDecimal,
           val time: LocalDateTime = LocalDateTime.now())

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val MOBILE = Regex("1\\d{10}")
private const val CASH_OUT = 7
private val INCOME_TITLES = mapOf(1 to "招募佣金", 2 to "销售提现", 4 to "区域分红", 5 to "平台奖励")
private val STATUS_TEXT = listOf(
    "待付款" to "请尽快完成支付",
    "待审核" to "订单正在审核中",
    "发货中" to "商品正在打包发货",
    "待确认收货" to "商品已发出，请注意查收",
    "已完成" to "订单已完成，感谢您的购买",
    "已取消" to "订单已取消",
    "拒收已退" to "订单已拒收，款项已退回"
)

fun BigDecimal.money(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()
private fun LocalDateTime.text(): String = format(TIME)
private fun fail(message: String, code: Int = CODE_PARAM): Nothing = throw ApiError(code, message)

class BackendState(dataDir: File, private val baseUrl: String) {
    private val random = SecureRandom()
    private val areas = tsv(File(dataDir, "areas.tsv")).map { Area(it[0], it[1], it[2]) }
    private val banks = tsv(File(dataDir, "banks.tsv")).map { Bank(it[0], it[1], it[2]) }
    private val goods = Gson().fromJson(File(dataDir, "goods.json").readText(), Array<Goods>::class.java).toList()
    private val vipGoods = goods.single { it.vip }
    private val stock = goods.associateTo(HashMap()) { it.id to it.stock }
    private val users = LinkedHashMap<String, User>()
    private val orders = LinkedHashMap<String, Order>()
    private val bills = ArrayList<Bill>()
    private val wall = ArrayList<Map<String, String?>>()
    private val smsCodes = HashMap<String, String>()
    /** Files served under /files/: uploads and the update package. */
    val files = HashMap<String, ByteArray>()
    private var seq = 0
    private val wxKey = hex(16)

    var versionStatus = 0
    var versionDesc = ""
    var toolConfig = "1"

    init {
        // The update package: a small file of fixed content, big enough to show download progress.
        files[APK] = ByteArray(48 * 1024) { (it % 251).toByte() }
    }

    private fun tsv(file: File) = file.readLines(Charsets.UTF_8)
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.split('\t').map(String::trim) }

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun next() = ++seq
    private fun fileUrl(name: String) = "$baseUrl/files/$name"
    private fun hide(mobile: String) = if (mobile.length == 11) mobile.take(3) + "****" + mobile.takeLast(4) else mobile

    // ---------------------------------------------------------------- users and login

    fun activeUser(id: String): User? = users[id]?.takeIf { !it.cancelled }
    private fun activeUsers() = users.values.filter { !it.cancelled }
    private fun invitees(u: User) = activeUsers().filter { it.inviteUser == u.inviteCode }

    fun lastSmsCode(mobile: String): String? = smsCodes[mobile]

    /** Finds the mobile's user or makes one, and opens a new session (a new token). */
    fun login(mobile: String, inviteCode: String?): User {
        val user = activeUsers().find { it.mobile == mobile } ?: run {
            val id = (10000 + next()).toString()
            val inviter = activeUsers().find { it.inviteCode == inviteCode }
            User(id, mobile, hex(16), "YT$id", inviter?.inviteCode).also { users[id] = it }
        }
        user.token = hex(16)
        return user
    }

    private fun smsCode(c: Call): Any? {
        val mobile = c.need("mobile")
        if (!MOBILE.matches(mobile)) fail("手机号格式不正确")
        if (c["ticket"] == null) fail("请先完成人机验证")
        val code = "%06d".format(random.nextInt(1000000))
        smsCodes[mobile] = code
        println("[backend] SMS to $mobile: verification code $code")
        return null
    }

    private fun loginCall(c: Call): Any? {
        val mobile = c.need("mobile")
        if (c.need("code") != smsCodes[mobile]) fail("验证码错误", CODE_SMS)
        smsCodes.remove(mobile)
        val u = login(mobile, c["InviteCode"])
        return mapOf("userId" to u.id, "token" to u.token, "secret" to u.secret, "vipLevel" to u.vipLevel)
    }

    private fun userInfo(c: Call): Any? {
        val u = c.user
        return mapOf(
            "userId" to u.id, "mobile" to u.mobile, "hideMobile" to hide(u.mobile), "nickName" to u.nickName,
            "imageUrl" to u.imageUrl, "vipLevel" to u.vipLevel,
            "vipOrderId" to (orders.values.lastOrNull { it.userId == u.id && it.goods.vip }?.id ?: ""),
            "inviteCode" to u.inviteCode, "inviteUser" to u.inviteUser, "createTime" to u.createTime.text(),
            "balance" to u.balance.money(), "todayIncome" to income(u, 1).money(),
            "monthIncome" to income(u, 2).money(), "totalIncome" to income(u, 3).money()
        )
    }

    private fun updateUserInfo(c: Call): Any? {
        val u = c.user
        var changed = false
        c["nickName"]?.trim()?.let {
            if (it.isEmpty() || it.length > 10) fail("昵称为1到10个字")
            u.nickName = it
            changed = true
        }
        c["avatarUrl"]?.let {
            u.imageUrl = it
            changed = true
        }
        c["inviteUser"]?.trim()?.let { code ->
            if (u.inviteUser != null) fail("推荐人已填写，不能修改")
            if (code == u.inviteCode) fail("不能填写自己的推荐码")
            if (activeUsers().none { it.inviteCode == code }) fail("推荐码不存在")
            u.inviteUser = code
            changed = true
        }
        if (!changed) fail("没有要修改的信息")
        return null
    }

    private fun uploadImage(c: Call): Any? {
        c.user
        val file = c.file ?: fail("请选择图片")
        val name = "${c["function"] ?: "upload"}-${next()}-" + file.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[name] = file.bytes
        return fileUrl(name)
    }

    private fun cancellation(c: Call): Any? {
        c.user.apply {
            cancelled = true
            token = ""
        }
        return null
    }

    private fun postWall(c: Call): Any? {
        val u = c.user
        val fields = listOf("name", "gender", "position", "age", "locationProvince", "locationCity", "locationCounty", "explainDesc")
        c.need("name")
        c.need("locationProvince")
        if (c["explainDesc"].isNullOrBlank()) fail("缺少参数explainDesc")
        wall.add(fields.associateWith { c[it] } + ("userId" to u.id))
        return null
    }

    // ---------------------------------------------------------------- areas and addresses

    private fun area(code: String?) = areas.find { it.code == code }
    private fun children(code: String) = areas.filter { it.parent == code }

    private fun getByPid(c: Call): Any? =
        children(c.need("pid")).map { mapOf("label" to it.name, "value" to it.code.toInt()) }

    private fun saveAddress(c: Call): Any? {
        val u = c.user
        val name = c.need("name").trim()
        val mobile = c.need("mobile").trim()
        if (!MOBILE.matches(mobile)) fail("手机号格式不正确")
        val detail = c.need("address").trim()
        val province = area(c["provinceCode"])?.takeIf { it.parent == "-1" } ?: fail("请选择所在地区")
        val city = if (children(province.code).isEmpty()) null
        else area(c["cityCode"])?.takeIf { it.parent == province.code } ?: fail("请选择所在城市")
        val county = if (city == null || children(city.code).isEmpty()) null
        else area(c["countyCode"])?.takeIf { it.parent == city.code }
            ?: fail("请选择所在区县")
        u.address = Address(u.address?.id ?: "A${next()}", name, mobile, province, city, county, detail)
        return null
    }

    private fun queryAddress(c: Call): Any? {
        val a = c.user.address ?: return emptyMap<String, Any>()
        return mapOf(
            "id" to a.id, "name" to a.name, "mobile" to a.mobile, "address" to a.detail,
            "province" to a.province.name, "provinceCode" to a.province.code,
            "city" to (a.city?.name ?: ""), "cityCode" to (a.city?.code ?: ""),
            "county" to (a.county?.name ?: ""), "countyCode" to (a.county?.code ?: "")
        )
    }

    // ---------------------------------------------------------------- goods

    private fun goods(id: String?) = goods.find { it.id == id } ?: fail("商品不存在")

    private fun goodsRow(g: Goods) = mapOf(
        "id" to g.id, "title" to g.title, "goodsImg" to fileUrl(g.images.first()), "price" to g.price,
        "ecName" to g.ecName, "ecPriceStr" to g.ecPrice, "profitPriceStr" to "赚¥${g.profit}",
        "beforePrice" to g.ecPrice
    )

    private fun mallList(c: Call): Any? = page(c, goods.filter { !it.vip }.map(::goodsRow))

    private fun mallDetail(c: Call): Any? {
        val g = goods(c.need("id"))
        return goodsRow(g) + mapOf(
            "spec" to g.spec, "goodsImgs" to g.images.map(::fileUrl), "advisePriceStr" to g.advisePrice,
            "detail" to g.detail, "stock" to stock[g.id]
        )
    }

    private fun showGoodsList(c: Call): Any? = goods.filter { it.show }.map(::goodsRow)

    private fun vipDetail(c: Call): Any? = mapOf(
        "id" to vipGoods.id, "title" to vipGoods.title, "goodsImgs" to vipGoods.images.map(::fileUrl),
        "ecName" to vipGoods.ecName, "ecPriceStr" to vipGoods.ecPrice, "vipPrice" to vipGoods.vipPrice,
        "price" to vipGoods.price
    )

    private fun checkBuy(u: User, g: Goods, count: Int) {
        if (g.minVipLevel > u.vipLevel) fail("该商品仅限会员购买", CODE_VIP_ONLY)
        if (stock.getValue(g.id) < count) fail("商品已售罄", CODE_SOLD_OUT)
        val bought = orders.values.filter { it.userId == u.id && it.goods === g && it.status != 5 && it.status != 6 }.sumOf { it.count }
        if (g.limitPerUser > 0 && bought + count > g.limitPerUser) fail("该商品每人限购${g.limitPerUser}件", CODE_LIMIT)
    }

    private fun toBuy(c: Call): Any? {
        checkBuy(c.user, goods(c.need("goodsId")), 1)
        return null
    }

    // ---------------------------------------------------------------- orders

    private fun order(c: Call, field: String): Order =
        orders[c.need(field)]?.takeIf { it.userId == c.user.id } ?: fail("订单不存在")

    private fun createOrder(c: Call): Any? {
        val u = c.user
        val order = if (c["isBuyVip"] == "1" || c["goodsId"] == null) {
            orders.values.find { it.userId == u.id && it.goods.vip && it.status == 0 }
                ?: newOrder(u, vipGoods, 1, BigDecimal(vipGoods.vipPrice), u.address, c["remark"])
        } else {
            val g = goods(c["goodsId"])
            val count = c.need("goodsCount").toIntOrNull()?.takeIf { it >= 1 } ?: fail("购买数量不正确")
            val address = u.address?.takeIf { it.id == c["addrId"] } ?: fail("请先填写收货地址")
            checkBuy(u, g, count)
            stock[g.id] = stock.getValue(g.id) - count
            newOrder(u, g, count, BigDecimal(g.price), address, c["remark"])
        }
        return mapOf("orderId" to order.id)
    }

    private fun newOrder(u: User, g: Goods, count: Int, price: BigDecimal, address: Address?, remark: String?): Order {
        val id = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "%06d".format(next())
        return Order(id, u.id, g, count, price, address, remark).also { orders[id] = it }
    }

    private fun orderRow(o: Order) = mapOf(
        "id" to o.id, "status" to o.status.toString(), "yesnoVip" to if (o.goods.vip) "1" else "0",
        "goodsId" to o.goods.id, "createTime" to o.createTime.text(), "name" to o.goods.title,
        "payAmount" to o.total.money(), "num" to o.count, "image" to fileUrl(o.goods.images.first()),
        "sku" to o.goods.spec, "goodsPrice" to o.unitPrice.money()
    )

    private fun orderList(c: Call): Any? {
        val status = c.int("status", -1)
        val mine = orders.values.filter { it.userId == c.user.id && (status == -1 || it.status == status) }
        return page(c, mine.reversed().map(::orderRow))
    }

    private fun orderDetail(c: Call): Any? {
        val o = order(c, "id")
        val a = o.address ?: c.user.address
        return mapOf(
            "id" to o.id, "status" to o.status.toString(), "statusText" to STATUS_TEXT[o.status].first,
            "statusDesc" to STATUS_TEXT[o.status].second, "yesnoVip" to if (o.goods.vip) "1" else "0",
            "orderGoodsList" to listOf(
                mapOf(
                    "goodsId" to o.goods.id, "name" to o.goods.title, "image" to fileUrl(o.goods.images.first()),
                    "price" to o.unitPrice.money(), "num" to o.count, "sku" to o.goods.spec
                )
            ),
            "name" to (a?.name ?: ""), "mobile" to (a?.mobile ?: ""), "address" to (a?.full() ?: ""),
            "totalAmount" to o.total.money(), "promotion" to "0.00", "fare" to "0.00", "payAmount" to o.total.money(),
            "createTime" to o.createTime.text(), "payTime" to (o.payTime?.text() ?: ""), "remark" to o.remark
        )
    }

    private fun updateOrderStatus(c: Call): Any? {
        val o = order(c, "id")
        when (c.need("status").toIntOrNull()) {
            5 -> if (o.status == 0) {
                o.status = 5
                if (!o.goods.vip) stock[o.goods.id] = stock.getValue(o.goods.id) + o.count
            } else fail("只有待付款的订单可以取消")
            4 -> if (o.status == 3) o.status = 4 else fail("只有待收货的订单可以确认收货")
            else -> fail("不支持的订单状态")
        }
        return null
    }

    private fun buyVipInfo(c: Call): Any? {
        val u = c.user
        val unpaid = orders.values.lastOrNull { it.userId == u.id && it.goods.vip && it.status == 0 }
        return when {
            unpaid != null -> mapOf("status" to 1, "orderId" to unpaid.id)
            u.vipLevel == 0 && !u.welcomed -> {
                u.welcomed = true
                mapOf("status" to 0)
            }
            else -> mapOf("status" to 2)
        }
    }

    /** The prepay fields of WeChat's app payment, signed with this stand-in's own merchant key. Nothing is paid. */
    private fun wxPay(c: Call): Any? {
        val o = order(c, "orderId")
        if (o.status != 0) fail("订单已支付或已关闭")
        val fields = sortedMapOf(
            "appid" to WX_APPID, "partnerid" to WX_MCH_ID, "prepayid" to "wx" + hex(14),
            "noncestr" to hex(8), "timestamp" to Instant.now().epochSecond.toString(), "package" to "Sign=WXPay"
        )
        val text = fields.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$wxKey"
        val sign = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        return fields + ("sign" to sign)
    }

    fun markPaid(orderId: String) {
        val o = orders[orderId] ?: error("no order $orderId")
        check(o.status == 0) { "order $orderId is not unpaid (status ${o.status})" }
        o.status = 2
        o.payTime = LocalDateTime.now()
        if (o.goods.vip) users.getValue(o.userId).apply { vipLevel = maxOf(vipLevel, 1) }
    }

    fun setOrderStatus(orderId: String, status: Int) {
        require(status in STATUS_TEXT.indices) { "status $status" }
        (orders[orderId] ?: error("no order $orderId")).status = status
    }

    fun lastOrderId(userId: String): String? = orders.values.lastOrNull { it.userId == userId }?.id

    // ---------------------------------------------------------------- wallet

    private fun inPeriod(time: LocalDateTime, flag: Int) = when (flag) {
        1 -> time.toLocalDate() == LocalDate.now()
        2 -> YearMonth.from(time) == YearMonth.now()
        else -> true
    }

    private fun incomes(u: User, flag: Int) = bills.filter { it.userId == u.id && it.type != CASH_OUT && inPeriod(it.time, flag) }
    private fun income(u: User, flag: Int) = incomes(u, flag).sumOf { it.amount }

    fun addIncome(userId: String, type: Int, amount: BigDecimal, time: LocalDateTime) {
        val title = INCOME_TITLES[type] ?: throw IllegalArgumentException("income type $type")
        require(amount.signum() > 0) { "amount $amount" }
        val u = users[userId] ?: error("no user $userId")
        bills.add(Bill(userId, type, title, amount, BigDecimal.ZERO, time))
        u.balance = u.balance.add(amount)
    }

    private fun myPurse(c: Call): Any? {
        val u = c.user
        val period = incomes(u, c.int("timeFlag", 3))
        fun sum(type: Int) = period.filter { it.type == type }.sumOf { it.amount }.money()
        return mapOf(
            "balance" to u.balance.money(), "cashoutAmt" to u.balance.money(),
            "todayIncome" to income(u, 1).money(), "monthIncome" to income(u, 2).money(), "totalIncome" to income(u, 3).money(),
            "saleTotal" to period.count { it.type == 2 }, "recruitMemberTotal" to period.count { it.type == 1 },
            "percentage" to sum(2), "commission" to sum(1), "platformAward" to sum(5), "redpackage" to sum(4)
        )
    }

    private fun monthBills(c: Call): List<Bill> {
        val type = c.int("type", 0)
        val month = c["yearMonth"]
        return bills.filter { it.userId == c.user.id && (type == 0 || it.type == type) && (month == null || it.time.text().startsWith(month)) }
    }

    private fun billList(c: Call): Any? = page(c, monthBills(c).reversed().map {
        mapOf(
            "title" to it.title, "time" to it.time.text(), "type" to it.type.toString(),
            "amount" to (if (it.amount.signum() > 0) "+" else "") + it.amount.money(), "cashoutPerFee" to it.fee.money()
        )
    })

    private fun queryConsume(c: Call): Any? {
        val list = monthBills(c)
        val income = list.filter { it.amount.signum() > 0 }.sumOf { it.amount }
        val pay = list.filter { it.amount.signum() < 0 }.sumOf { it.amount.negate() }
        return listOf(mapOf("totalIncome" to income.money(), "totalPay" to pay.money()))
    }

    private fun bank(cardNumber: String?) = banks.filter { cardNumber != null && cardNumber.startsWith(it.prefix) }.maxByOrNull { it.prefix.length }

    private fun bankInfo(c: Call): Any? {
        c.user
        val number = c.need("cardNumber").trim()
        if (!Regex("\\d{12,19}").matches(number)) fail("请输入正确的银行卡号")
        val b = bank(number) ?: fail("暂不支持该银行卡")
        return mapOf("id" to b.id, "bankName" to b.name, "bankLogoUrl" to fileUrl("bank-${b.id}.png"))
    }

    private fun cashoutType(c: Call) = c.need("type").takeIf { it == "1" || it == "2" } ?: fail("不支持的提现方式")

    private fun bind(u: User, type: String, c: Call): Account {
        if (u.accounts[type] != null) fail("该类型的提现账号已绑定")
        val no = c.need("accountNo").trim()
        val name = c.need("name").trim()
        val bank = if (type == "2") {
            val b = bank(no) ?: fail("暂不支持该银行卡")
            if (b.id != c["bankId"]) fail("卡号与银行不符")
            b
        } else {
            if (!MOBILE.matches(no) && !no.contains('@')) fail("请输入正确的支付宝账号")
            null
        }
        return Account("C${next()}", type, no, name, bank).also { u.accounts[type] = it }
    }

    private fun addCashoutAccount(c: Call): Any? {
        bind(c.user, cashoutType(c), c)
        return null
    }

    private fun cashoutAccountInfo(c: Call): Any? {
        val a = c.user.accounts[cashoutType(c)] ?: return mapOf("yesnoExist" to "0")
        return mapOf(
            "yesnoExist" to "1", "id" to a.id, "type" to a.type, "accountNo" to a.accountNo, "name" to a.name,
            "bankName" to a.bank?.name, "bankIcon" to a.bank?.let { fileUrl("bank-${it.id}.png") }
        )
    }

    private fun defaultCashoutType(c: Call): Any? {
        val u = c.user
        return u.lastCashoutType ?: listOf("1", "2").firstOrNull { u.accounts[it] != null } ?: "1"
    }

    private fun cashOut(c: Call): Any? {
        val u = c.user
        val type = cashoutType(c)
        val amount = c.need("amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 2 }
            ?: fail("请输入正确的提现金额")
        if (amount > u.balance) fail("提现金额不能大于可提现金额")
        val account = c["cashoutId"]?.let { id -> u.accounts[type]?.takeIf { it.id == id } ?: fail("提现账号不存在") }
            ?: bind(u, type, c)
        val fee = amount.multiply(BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP)
        u.balance = u.balance.subtract(amount)
        u.lastCashoutType = type
        bills.add(Bill(u.id, CASH_OUT, "提现到" + account.text(), amount.negate(), fee))
        return mapOf("cashoutAmt" to amount.money(), "cashoutFree" to fee.money(), "toAccountInfo" to account.text())
    }

    // ---------------------------------------------------------------- members

    private fun myVipList(c: Call): Any? {
        val joined = c.int("type", 1) == 1
        val list = invitees(c.user).filter { (it.vipLevel > 0) == joined }.reversed().map {
            mapOf(
                "headImg" to it.imageUrl, "nickName" to (it.nickName ?: hide(it.mobile)), "mobile" to hide(it.mobile),
                "inviteNum" to invitees(it).size, "inviteCode" to it.inviteCode, "registerTime" to it.createTime.text()
            )
        }
        return page(c, list) + ("count" to list.size)
    }

    private fun tribeInfo(c: Call): Any? {
        val u = c.user
        val leader = activeUsers().find { it.inviteCode == u.inviteUser } ?: u
        val members = listOf(leader) + invitees(leader)
        return mapOf(
            "tribeName" to (leader.nickName ?: hide(leader.mobile)), "memberNum" to members.size.toString(),
            "award" to members.fold(BigDecimal.ZERO) { s, m -> s.add(income(m, 3)) }.money(),
            "specialPrice" to vipGoods.vipPrice, "costPrice" to vipGoods.price
        )
    }

    // ---------------------------------------------------------------- device and version

    private fun deviceNo(c: Call): Any? = (100000000000L + next()).toString()

    private fun checkVersion(c: Call): Any? = mapOf(
        "status" to versionStatus, "versionName" to if (versionStatus == 0) "1.0.1" else "1.0.2",
        "versionDesc" to versionDesc, "urlApkAndroid" to fileUrl(APK)
    )

    private fun page(c: Call, all: List<Any>): Map<String, Any?> {
        val size = c.int("pageSize", 10).coerceAtLeast(1)
        val no = c.int("pageNo", 1).coerceAtLeast(1)
        return mapOf(
            "pageNo" to no, "pageSize" to size, "total" to all.size, "pages" to (all.size + size - 1) / size,
            "list" to all.drop((no - 1) * size).take(size)
        )
    }

    /** Every path the app calls, with its handler. Paths holding /ignoreSign/ are not signed. */
    val routes: Map<String, (Call) -> Any?> = mapOf(
        "/business-user/v1/wool/user/ignoreSign/getDeviceNo" to ::deviceNo,
        "/business-user/v1/tribe/user/ignoreSign/checkVersionUpdate" to ::checkVersion,
        "/business-user/v1/tribe/user/smsCode" to ::smsCode,
        "/business-user/v1/tribe/user/login" to ::loginCall,
        "/business-user/v1/tribe/user/queryUserInfo" to ::userInfo,
        "/business-user/v1/tribe/user/updateUserInfo" to ::updateUserInfo,
        "/business-user/v1/upload/uploadImage" to ::uploadImage,
        "/business-user/v1/tribe/user/cancellation" to ::cancellation,
        "/business-user/v1/tribe/user/config" to { c: Call -> c.user; toolConfig },
        "/business-user/v1/tribe/user/wall" to ::postWall,
        "/business-user/v1/tribe/user/queryOrderAddress" to { c: Call -> mapOf("yesnoAddress" to if (c.user.address != null) 1 else 0) },
        "/business-user/v1/area/ignoreSign/getByPid" to ::getByPid,
        "/business-user/v1/tribe/user/myVipList" to ::myVipList,
        "/business-financial/v1/tribe/pay/queryAddress" to ::queryAddress,
        "/business-financial/v1/tribe/pay/saveAddress" to ::saveAddress,
        "/business-product/v1/tribe/goods/ignoreSign/mall/list" to ::mallList,
        "/business-product/v1/tribe/goods/ignoreSign/mall/detail" to ::mallDetail,
        "/business-product/v1/tribe/goods/ignoreSign/showGoodsList" to ::showGoodsList,
        "/business-product/v1/tribe/product/ignoreSign/showGoodsList" to ::showGoodsList,
        "/business-product/v1/tribe/goods/ignoreSign/buyVip/detail" to ::vipDetail,
        "/business-order/v1/tribe/order/toBuy" to ::toBuy,
        "/business-order/v1/tribe/order/createOrder" to ::createOrder,
        "/business-order/v1/tribe/order/orderList" to ::orderList,
        "/business-order/v1/tribe/order/orderDetail" to ::orderDetail,
        "/business-order/v1/tribe/order/updateOrderStatus" to ::updateOrderStatus,
        "/business-order/v1/tribe/order/getBuyVipInfo" to ::buyVipInfo,
        "/business-financial/v1/tribe/pay/wxPay" to ::wxPay,
        "/business-financial/v1/tribe/pay/myPurse" to ::myPurse,
        "/business-financial/v1/tribe/pay/billList" to ::billList,
        "/business-financial/v1/tribe/pay/queryConsume" to ::queryConsume,
        "/business-financial/v1/tribe/pay/getDefautCashoutType" to ::defaultCashoutType,
        "/business-financial/v1/tribe/pay/cashoutAccountInfo" to ::cashoutAccountInfo,
        "/business-financial/v1/tribe/pay/addCashoutAccount" to ::addCashoutAccount,
        "/business-financial/v1/tribe/pay/queryBankInfoByCardNumber" to ::bankInfo,
        "/business-financial/v1/tribe/pay/cashOut" to ::cashOut,
        "/business-financial/v1/tribe/pay/tribeInfo" to ::tribeInfo
    )

    companion object {
        const val APK = "ytbl-update.apk"
        const val WX_APPID = "wxstandin0000001"
        const val WX_MCH_ID = "1900000001"
    }
}
