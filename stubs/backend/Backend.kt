// Stand-in for the app's HTTP backend (the real service is not available here): a small HTTP server on
// the loopback address that answers every path the app posts to (http/Api.kt), with in-memory state
// (BackendState.kt) and no canned answers. Replies are {"code":200,"data":...} or
// {"code":N,"error_txt":"..."} with HTTP 200, as http/Http.kt reads them; GET /files/<name> serves
// uploaded images and the update package.
//
// Signing: every path without /ignoreSign/ must come from a live session: x-firebird-uid names an
// active user and x-firebird-authorization is "Basic <token>:<signature>" with that user's current
// token (else code 10114), the signature being the URL-encoded Base64 of HmacSHA1(user's secret) over
// the text util/AuthenticationUtil builds from method, path, token, headers and the sorted form fields,
// as http/RequestInterceptor collects them (else code 10113). smsCode and login come before there is
// a session (no secret to sign with), so they are not checked.
//
// In tests: val server = Backend.start(0); System.setProperty("ytbl.api.url", server.url); ...;
// server.stop(). Alone: java -cp <test classes, kotlin-stdlib, gson> backend.BackendKt [port] [dataDir].
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDateTime
import java.util.Base64
import java.util.TreeSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Backend {
    /** System property naming the data folder; by default stubs/backend/data under the working directory (the repo root). */
    const val DATA_PROPERTY = "ytbl.backend.data"

    fun defaultDataDir() = File(System.getProperty(DATA_PROPERTY) ?: "stubs/backend/data")

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    fun start(port: Int = 0, dataDir: File = defaultDataDir()): BackendServer {
        require(File(dataDir, "goods.json").isFile) { "no backend data in ${dataDir.absolutePath}" }
        return BackendServer(port, dataDir)
    }
}

/** A session made by [BackendServer.loginUser], as the app keeps it after logging in. */
class TestLogin(val userId: String, val token: String, val secret: String, val vipLevel: Int)

class BackendServer internal constructor(requestedPort: Int, dataDir: File) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
    val port: Int = http.address.port
    val url = "http://127.0.0.1:$port"
    private val state = BackendState(dataDir, url)
    private val gson = Gson()
    private val executor: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }

    init {
        http.executor = executor
        http.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
        http.start()
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code made for this mobile and not used yet. */
    fun lastSmsCode(mobile: String): String? = synchronized(state) { state.lastSmsCode(mobile) }

    /** Logs the mobile in as smsCode + login would (making the user if new); put the result into UserInfoManager. */
    fun loginUser(mobile: String): TestLogin = synchronized(state) {
        state.login(mobile, null).let { TestLogin(it.id, it.token, it.secret, it.vipLevel) }
    }

    /** The billing service's word that the order was paid: 0 -> 2, a membership order also makes the user a member. */
    fun markPaid(orderId: String) = synchronized(state) { state.markPaid(orderId) }

    /** Moves an order to any status 0..6 (e.g. 3 when shipped). */
    fun setOrderStatus(orderId: String, status: Int) = synchronized(state) { state.setOrderStatus(orderId, status) }

    fun lastOrderId(userId: String): String? = synchronized(state) { state.lastOrderId(userId) }

    /** What checkVersionUpdate answers: 0 up to date, 1 update offered, 2 update required. */
    fun setVersion(status: Int, desc: String = "") = synchronized(state) {
        state.versionStatus = status
        state.versionDesc = desc
    }

    fun setUserLevel(userId: String, level: Int) = synchronized(state) {
        (state.activeUser(userId) ?: error("no user $userId")).vipLevel = level
    }

    /** Adds an income bill of type 1, 2, 4 or 5 dated [daysAgo] days back, and its amount ("12.50") to the balance. */
    fun addIncome(userId: String, type: Int, amount: String, daysAgo: Long = 0) =
        synchronized(state) { state.addIncome(userId, type, BigDecimal(amount), LocalDateTime.now().minusDays(daysAgo)) }

    /** What config answers: "0" hides the tools. */
    var toolConfig: String
        get() = synchronized(state) { state.toolConfig }
        set(value) = synchronized(state) { state.toolConfig = value }

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        if (ex.requestMethod == "GET" && path.startsWith("/files/")) {
            val bytes = synchronized(state) { state.files[path.removePrefix("/files/")] }
            if (bytes == null) send(ex, 404, "text/plain", "not found".toByteArray())
            else send(ex, 200, if (path.endsWith(".apk")) "application/vnd.android.package-archive" else "application/octet-stream", bytes)
            return
        }
        val route = state.routes[path] ?: return send(ex, 404, "text/plain", "no such path".toByteArray())
        if (ex.requestMethod != "POST") return send(ex, 405, "text/plain", "POST only".toByteArray())
        val form = parse(ex.requestHeaders.getFirst("Content-Type") ?: "", ex.requestBody.readBytes())
        val reply = synchronized(state) {
            try {
                val open = path.contains("/ignoreSign/") || path.endsWith("/user/smsCode") || path.endsWith("/user/login")
                val user = if (open) null else authenticate(ex, form.signed)
                mapOf("code" to CODE_OK, "data" to route(Call(form.fields, user, form.file)))
            } catch (e: ApiError) {
                mapOf("code" to e.code, "error_txt" to e.message)
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun authenticate(ex: HttpExchange, signed: List<Pair<String, String>>): User {
        val uid = ex.requestHeaders.getFirst("x-firebird-uid") ?: ""
        val time = ex.requestHeaders.getFirst("x-firebird-time") ?: ""
        val auth = (ex.requestHeaders.getFirst("x-firebird-authorization") ?: "").removePrefix("Basic ")
        val token = auth.substringBefore(':')
        val user = state.activeUser(uid)
        if (user == null || user.token.isEmpty() || token != user.token) throw ApiError(CODE_TOKEN, "登录已失效，请重新登录")
        val query = ex.requestURI.rawQuery?.let { "?$it" } ?: ""
        val text = signingText(ex.requestURI.rawPath + query, token, uid, time, signed)
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(user.secret.toByteArray(), "HmacSHA1")) }
            .doFinal(text.toByteArray())
        // The signature is compared as the MAC bytes it encodes, whatever line breaks the Base64 step adds.
        val given = try {
            Base64.getMimeDecoder().decode(URLDecoder.decode(auth.substringAfter(':', ""), "UTF-8"))
        } catch (e: IllegalArgumentException) {
            null
        }
        if (given == null || !MessageDigest.isEqual(mac, given)) throw ApiError(CODE_SIGN, "签名校验失败")
        return user
    }

    /** The text AuthenticationUtil signs; fields stay URL-encoded as sent, grouped as RequestInterceptor.getParams groups them. */
    private fun signingText(path: String, token: String, uid: String, time: String, signed: List<Pair<String, String>>): String {
        val grouped = LinkedHashMap<String, MutableList<String>>()
        val seen = HashSet<String>()
        for ((name, value) in signed) {
            // A name whose first value is empty is left out.
            if (!seen.add(name)) grouped[name]?.add(value) else if (value.isNotEmpty()) grouped[name] = mutableListOf(value)
        }
        val sorted = TreeSet<String>()
        grouped.forEach { (name, values) -> values.forEach { sorted.add("$name=$it") } }
        val text = StringBuilder()
            .append("POST\n").append(path).append('\n').append(token).append('\n')
            .append("x-firebird-uid:").append(uid).append('\n')
            .append("x-firebird-time:").append(time).append('\n')
            .append("x-firebird-terminal:android\n")
        if (sorted.isNotEmpty()) text.append(sorted.joinToString("&")).append('\n')
        return text.toString()
    }

    private class Form(val signed: List<Pair<String, String>>, val fields: Map<String, String>, val file: Upload?)

    /**
     * A url-encoded body, or a multipart one (uploadImage) whose url-encoded part is what was signed,
     * followed by the same fields as form-data parts and the file part.
     */
    private fun parse(contentType: String, body: ByteArray): Form {
        val fields = LinkedHashMap<String, String>()
        if (!contentType.startsWith("multipart/")) {
            val signed = pairs(String(body, Charsets.UTF_8))
            signed.forEach { (n, v) -> fields.putIfAbsent(decode(n), decode(v)) }
            return Form(signed, fields, null)
        }
        val boundary = contentType.substringAfter("boundary=").substringBefore(';').trim('"')
        var signed = emptyList<Pair<String, String>>()
        var file: Upload? = null
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text and turned back into bytes.
        val text = String(body, Charsets.ISO_8859_1)
        for (segment in text.split("--$boundary").drop(1)) {
            if (segment.startsWith("--")) break
            val part = segment.removePrefix("\r\n").removeSuffix("\r\n")
            val headers = part.substringBefore("\r\n\r\n").split("\r\n").filter { ':' in it }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val content = part.substringAfter("\r\n\r\n", "").toByteArray(Charsets.ISO_8859_1)
            val disposition = headers["content-disposition"]
            if (headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true) {
                signed = pairs(String(content, Charsets.UTF_8))
                signed.forEach { (n, v) -> fields.putIfAbsent(decode(n), decode(v)) }
            } else if (disposition != null) {
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("\\bfilename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (fileName != null) file = Upload(fileName, content)
                else fields.putIfAbsent(name, String(content, Charsets.UTF_8))
            }
        }
        return Form(signed, fields, file)
    }

    private fun pairs(form: String) = form.split('&').filter { it.isNotEmpty() }
        .map { it.substringBefore('=') to it.substringAfter('=', "") }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
}

/** Starts the stand-in alone: port (default 8080) and data folder from the arguments. */
fun main(args: Array<String>) {
    val server = Backend.start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.let { File(it) } ?: Backend.defaultDataDir())
    println("backend stand-in listening on ${server.url}")
    val done = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread {
        server.stop()
        done.countDown()
    })
    done.await()
}
