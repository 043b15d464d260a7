/*
 * Stand-in for the app's API server. A small in-memory HTTP server on 127.0.0.1 that answers every
 * path AppRepository posts to with the {code, msg, data} envelope, plus the reader's chapter
 * content and extras, the app's ad and config paths, and generated audio and images on GET.
 * Each instance loads stubserver/data.json and keeps its own state (users, shelves, history,
 * likes, reports, ...); nothing is static, so tests can start several in one JVM.
 */
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/** Starts a server on args[0] (default 8080) and prints its URL. */
fun main(args: Array<String>) {
    println(ApiServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080).baseUrl)
}

class ApiServer private constructor(requestedPort: Int) {
    companion object {
        const val PAGE_SIZE = 10
        const val MS_PER_CHAR = 200L

        /** Port 0 picks a free port. */
        fun start(port: Int): ApiServer = ApiServer(port).also { it.http.start() }
    }

    private class ApiError(val code: Int, msg: String) : Exception(msg)

    private fun fail(code: Int, msg: String): Nothing = throw ApiError(code, msg)

    /** One request: the JSON body and the user from the uid header. Ids may be numbers or strings. */
    private class Req(val body: JsonObject, uidHeader: String?) {
        val anonymous = uidHeader.isNullOrEmpty()
        val uid = if (anonymous) "guest" else uidHeader!!
        fun str(key: String): String? = body.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        fun long(key: String): Long? = str(key)?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
        fun int(key: String, default: Int = 0): Int = long(key)?.toInt() ?: default
    }

    private class ChapterRef(val book: Book, val chapter: Chapter, val index: Int)
    private class History(var chapterId: String, var paragraph: Int, var readTime: Long = 0, var listenTime: Long = 0,
                          var isListen: Int = 0, var trace: String? = null)
    private class Order(val id: String, val product: VipProduct, val paymentType: Int, val status: Int = 0)
    private class User(val id: String) {
        var gender = 0
        var theme = ""
        var regId = ""
        val created = now()
        var updated = created
        val shelf = LinkedHashMap<String, String>()      // book id -> trace_info, newest last
        val history = LinkedHashMap<String, History>()   // book id -> last position, newest last
        var readTime = 0L
        val orders = mutableListOf<Order>()
        val attitudes = HashMap<Int, Int>()               // attitude id -> chosen index
    }

    private val data = StubData.load()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-api").apply { isDaemon = true } }
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    // Indexes over the data file.
    private val books = data.books.associateBy { it.id }
    private val chapters = data.books.flatMap { b -> b.chapters.mapIndexed { i, c -> c.id to ChapterRef(b, c, i) } }.toMap()
    private val likeBase = HashMap<String, Int>()          // "kind:id" -> like count from the data file
    private val comments = HashMap<String, Comment>()
    private val illustrations = HashMap<Int, Illustration>()
    private val attitudeChapters = HashMap<Int, ChapterRef>()

    // In-memory state.
    private val users = HashMap<String, User>()
    private val likes = HashMap<String, MutableMap<String, Int>>()   // "kind:id" -> uid -> status
    private val adClicks = HashMap<String, Pair<String, String>>()   // device id -> book id, chapter id
    private val reportList = mutableListOf<Map<String, String?>>()
    private val eventList = mutableListOf<Map<String, String>>()
    private val requestLog = mutableListOf<Pair<String, String>>()
    private val chapterEndTurns = HashMap<String, Int>()
    private var adClickCount = 0
    private var adExposureCount = 0
    private var nextUser = 0
    private var nextOrder = 0
    private val routes = HashMap<String, (Req) -> Any?>()

    init {
        for (b in data.books) {
            b.comments.forEach(::addComment)
            b.chapters.forEachIndexed { i, c ->
                val x = c.extras ?: return@forEachIndexed
                x.paragraph_comments?.values?.flatten()?.forEach(::addComment)
                x.chapter_comments?.forEach(::addComment)
                x.god_comment_list?.values?.forEach(::addComment)
                x.illustrations?.values?.forEach {
                    illustrations[it.id] = it
                    likeBase["illustration:${it.id}"] = it.like_count
                    likeBase["diss:${it.id}"] = 0
                    it.comments.forEach(::addComment)
                }
                x.highlight_line?.values?.forEach { likeBase["highlight:${it.id}"] = it.like_count }
                x.role_card?.let { likeBase["rolecard:${it.id}"] = it.like_count }
                x.chapter_preview?.let { likeBase["preview:${it.id}"] = it.like_count }
                x.attitude_list?.values?.forEach { attitudeChapters[it.id] = ChapterRef(b, c, i) }
            }
        }
        addRoutes()
        http.executor = pool
        http.createContext("/") { ex -> handle(ex) }
    }

    private fun addComment(c: Comment) {
        comments[c.id] = c
        likeBase["comment:${c.id}"] = c.like_count
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    // ---- accessors for tests ----

    /** An ad click for a device (imei or oaid); adclickrestore then restores this book and chapter. */
    @Synchronized fun recordAdClick(deviceId: String, bookId: String, chapterId: String) {
        adClicks[deviceId] = bookId to chapterId
    }

    /** The bodies posted to a path, oldest first. */
    @Synchronized fun requests(path: String): List<String> = requestLog.filter { it.first == path }.map { it.second }

    /** userreport bodies: uid, type, text, bus_id. */
    @Synchronized fun reports(): List<Map<String, String?>> = reportList.toList()

    /** eventreport bodies as strings, plus uid. */
    @Synchronized fun events(): List<Map<String, String>> = eventList.toList()
    @Synchronized fun adClickCount(): Int = adClickCount
    @Synchronized fun adExposureCount(): Int = adExposureCount
    @Synchronized fun shelfIds(uid: String = "guest"): List<String> = users[uid]?.shelf?.keys?.toList().orEmpty()

    /** 0 until the user has chosen. */
    @Synchronized fun gender(uid: String = "guest"): Int = users[uid]?.gender ?: 0

    /** uid -> status (1 like, 2 dislike) for a comment. */
    @Synchronized fun commentLikes(commentId: String): Map<String, Int> = likes["comment:$commentId"]?.toMap().orEmpty()

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (ex.requestMethod != "POST") return serveMedia(ex, path)
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = synchronized(this) { answer(path, text, ex.requestHeaders.getFirst("uid")) }
            send(ex, 200, "application/json; charset=utf-8", reply.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private fun answer(path: String, text: String, uid: String?): String {
        requestLog += path to text
        if (path == "/novel/config/checkversion") {
            val rep = mapOf("version" to 1, "app_config" to appConfig())
            return gson.toJson(mapOf("e" to 0, "msg" to "", "data" to mapOf("appConfig" to gson.toJson(rep))))
        }
        return try {
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val route = routes[path] ?: fail(404, "unknown path $path")
            envelope(0, "", route(Req(body, uid)))
        } catch (e: ApiError) {
            envelope(e.code, e.message.orEmpty(), null)
        } catch (e: RuntimeException) {
            envelope(400, "bad request: ${e.message}", null)
        }
    }

    private fun envelope(code: Int, msg: String, data: Any?): String =
        """{"code":$code,"msg":${gson.toJson(msg)},"data":${if (data == null) "null" else gson.toJson(data)}}"""

    private fun serveMedia(ex: HttpExchange, path: String) {
        val name = path.substringAfterLast('/')
        val id = name.substringBeforeLast('.')
        val bytes = when {
            path == "/novel/audio/chapter/$name" && name.endsWith(".wav") ->
                chapters[id]?.let { Media.wav(sentences(it.chapter).sumOf { s -> s.length } * MS_PER_CHAR) }
            path == "/novel/audio/highlight/$name" && name.endsWith(".wav") ->
                if ("highlight:$id" in likeBase) Media.wav(2000) else null
            name.endsWith(".png") -> Media.png(path)
            else -> null
        }
        if (bytes == null) send(ex, 404, "text/plain", "not found".toByteArray())
        else send(ex, 200, if (name.endsWith(".wav")) "audio/wav" else "image/png", bytes)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") return ex.sendResponseHeaders(status, -1)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    // ---- routes ----

    private fun route(path: String, handler: (Req) -> Any?) {
        routes[path] = handler
    }

    private fun addRoutes() {
        // Start-up and user.
        route("/novel/novel/init") { mapOf("server_time" to System.currentTimeMillis()) }
        route("/novel/ad/adclickrestore", ::adClickRestore)
        route("/novel/novel/appconfig") { appConfig() }
        route("/novel/novel/getemojilist") { mapOf("list" to data.emojis) }
        route("/novel/message/getpushconf") { r ->
            val u = user(r)
            u.regId = r.str("reg_id").orEmpty()
            mapOf("enable" to if (u.regId.isEmpty()) 0 else 1)
        }
        route("/novel/user/userprofile") { r ->
            val u = user(r)
            // No order can be paid here, so nobody is a member.
            mapOf("create_time" to u.created, "update_time" to u.updated, "headimage" to "$baseUrl/avatar/${u.id}.png",
                "nickname" to "书友${u.id}", "user_id" to u.id, "vip_type" to 0, "vip_expire_time" to 0L)
        }
        route("/novel/user/getuserchannel") { r -> mapOf("channel" to channelOf(user(r))) }
        route("/novel/user/usergenderselect") { r ->
            val u = user(r)
            u.gender = r.int("gender")
            u.theme = r.str("theme").orEmpty()
            u.updated = now()
            emptyMap<String, Any>()
        }

        // Store.
        route("/novel/novel/bookstoreinfov2", ::storeList)
        route("/novel/novel/refreshbooks", ::refreshBooks)
        route("/novel/novel/searchpromptwordlist") {
            mapOf("word_list" to (listed().map { it.name } + listed().map { it.theme }).distinct())
        }
        route("/novel/novel/getreadonbook") { r ->
            val u = user(r)
            u.history.keys.lastOrNull()?.let { bookBean(books.getValue(it), u) }
        }
        route("/novel/novel/getusercurinterestedbook") { r ->
            val u = user(r)
            val ch = channelOf(u)
            listed().filter { it.id !in u.history }
                .sortedWith(compareBy<Book>({ it.channel != ch }, { -it.scoreValue }))
                .firstOrNull()?.let { bookBean(it, u) }
        }
        route("/novel/novel/bookcategory", ::category)

        // Search.
        route("/novel/novel/bookhotsearchlist") { r ->
            val page = r.int("page")
            val (list, more) = slice(listed().sortedByDescending { it.reader_num }, page)
            mapOf("list" to list.map { bookBean(it, user(r)) }, "page" to page, "has_more" to more)
        }
        route("/novel/novel/booksearchsuglist") { r ->
            val k = keyword(r)
            val sug = if (k.isEmpty()) emptyList() else listed().flatMap { b ->
                listOf(b.name, b.author).filter { it.contains(k, true) }.map { mapOf("book_id" to b.id, "text" to it) }
            }
            pageBean(sug, r)
        }
        route("/novel/novel/booksearch") { r ->
            val k = keyword(r)
            val found = if (k.isEmpty()) emptyList() else listed().filter { b ->
                (listOf(b.name, b.author, b.theme) + b.tags).any { it.contains(k, true) }
            }
            pageBean(found.map { bookBean(it, user(r)) }, r)
        }

        // Books and chapters.
        route("/novel/novel/bookinfo", ::bookInfo)
        route("/novel/novel/chapterlist") { r ->
            val b = book(r)
            val size = r.int("page_size").takeIf { it > 0 } ?: b.chapters.size.coerceAtLeast(1)
            pageBean(b.chapters.mapIndexed { i, c -> mapOf("id" to c.id, "name" to c.name, "grade" to c.grade, "order_index" to i + 1) }, r, size)
        }
        route("/novel/novel/chapterintro") { r -> chapterIntro(chapter(r)) }
        route("/novel/novel/chaptercontent") { r ->
            val ref = chapter(r)
            mapOf("chapter_id" to ref.chapter.id, "book_id" to ref.book.id, "title" to ref.chapter.name,
                "content" to ref.chapter.paragraphs.joinToString("") { "<p>$it</p>" })
        }
        route("/novel/novel/chapterinfo", ::chapterInfo)

        // Shelf and history.
        route("/novel/novel/bookshelflist") { r ->
            val u = user(r)
            pageBean(u.shelf.keys.reversed().map { bookBean(books.getValue(it), u) }, r)
        }
        route("/novel/novel/bookshelfadd") { r ->
            val b = book(r)
            val u = user(r)
            u.shelf.remove(b.id)
            u.shelf[b.id] = r.str("trace_info").orEmpty()
            emptyMap<String, Any>()
        }
        route("/novel/novel/bookshelfdel") { r ->
            val u = user(r)
            r.str("book_ids").orEmpty().split(",").forEach { u.shelf.remove(it.trim()) }
            emptyMap<String, Any>()
        }
        route("/novel/novel/bookhistoryadd") { r ->
            val b = book(r)
            val c = chapter(r)
            val u = user(r)
            val read = r.long("read_time") ?: 0L
            val h = u.history.remove(b.id) ?: History(c.chapter.id, 0)
            h.chapterId = c.chapter.id
            h.paragraph = r.int("paragraph_num")
            h.readTime += read
            h.listenTime += r.long("listen_time") ?: 0L
            h.isListen = r.int("is_listen")
            h.trace = r.str("trace_info")
            u.history[b.id] = h
            u.readTime += read
            mapOf("total_read_time" to u.readTime)
        }
        route("/novel/novel/bookhistory") { r ->
            val u = user(r)
            pageBean(u.history.keys.reversed().map { bookBean(books.getValue(it), u) }, r)
        }

        // Comments and reactions.
        route("/novel/comment/bookcommentlist") { r -> commentPage(book(r).comments, r) }
        route("/novel/comment/chaptercommentlist") { r -> commentPage(chapter(r).chapter.extras?.chapter_comments.orEmpty(), r) }
        route("/novel/comment/chapterparagraphcommentlist") { r ->
            val byParagraph = chapter(r).chapter.extras?.paragraph_comments.orEmpty()
            commentPage(byParagraph[r.int("paragraph_index").toString()].orEmpty(), r)
        }
        route("/novel/comment/chapterillustrationcommentlist") { r ->
            val il = illustrations[r.int("illustration_id")] ?: fail(1006, "illustration not found")
            commentPage(il.comments, r)
        }
        for (p in listOf("likebookcomment", "likechaptercomment", "likechapterparagraphcomment", "likechapterillustrationcomment")) {
            route("/novel/comment/$p") { r -> like("comment", "comment_id", r) }
        }
        route("/novel/novel/likerolecard") { r -> like("rolecard", "card_id", r) }
        route("/novel/novel/likechapterparagraphhighlight") { r -> like("highlight", "highlight_id", r) }
        route("/novel/novel/likeillustration") { r -> like("illustration", "illustration_id", r) }
        route("/novel/novel/dissillustration") { r -> like("diss", "illustration_id", r) }
        route("/novel/novel/likeexcitingpreview") { r -> like("preview", "preview_id", r) }
        route("/novel/novel/subuserattitude") { r ->
            val id = r.int("attitude_id")
            val ref = attitudeChapters[id] ?: fail(1005, "attitude not found")
            val u = user(r)
            if (r.int("status") == 0) u.attitudes.remove(id) else u.attitudes[id] = r.int("index")
            chapterIntro(ref)
        }
        route("/novel/novel/userreport") { r ->
            reportList += mapOf("uid" to r.uid, "type" to r.str("type"), "text" to r.str("text"), "bus_id" to r.str("bus_id"))
            emptyMap<String, Any>()
        }
        route("/novel/novel/eventreport") { r ->
            eventList += mapOf("uid" to r.uid) + r.body.entrySet().associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }
            mapOf("count" to eventList.size)
        }

        // Recommendations.
        route("/novel/novel/chapterendbooklist") { r ->
            val ref = chapter(r)
            val u = user(r)
            val others = others(ref.book)
            // Each call for the same chapter moves the window on by one, so "change" puts another book first.
            val n = minOf(3, others.size)
            val turn = chapterEndTurns.merge("${u.id}:${ref.chapter.id}", 1) { a, b -> a + b }!! - 1
            val list = (0 until n).map { bookBean(others[(turn + it) % others.size], u) }
            mapOf("title" to "读过《${ref.book.name}》的人还在看", "list" to list)
        }
        route("/novel/novel/bookendpage") { r ->
            val b = book(r)
            val (list, more) = slice(others(b) + listed().filter { it.channel != b.channel }, r.int("page"))
            mapOf("title" to "看完《${b.name}》，还可以读", "list" to list.map { bookBean(it, user(r)) }, "has_more" to more)
        }
        route("/novel/novel/relatedbooks") { r ->
            val b = book(r)
            others(b).sortedBy { it.theme != b.theme }.map { bookBean(it, user(r)) }
        }
        route("/novel/novel/chapterendretention") { r ->
            val ref = chapter(r)
            if (ref.index == 0) null
            else mapOf("title" to "别急着走，这些书也很好看", "list" to others(ref.book).take(3).map { bookBean(it, user(r)) })
        }

        // Listening.
        route("/novel/novel/getlistenbookinfo") { r ->
            val c = chapter(r).chapter
            var t = 0L
            val sentences = sentences(c).map { s -> mapOf("start" to t, "text" to s).also { t += s.length * MS_PER_CHAR } }
            mapOf("chapter_id" to c.id, "url" to "$baseUrl/novel/audio/chapter/${c.id}.wav", "duration" to t, "sentences" to sentences)
        }
        route("/novel/novel/getlistenreward") { r ->
            mapOf("reward_minutes" to minOf(30L, (r.long("listen_time") ?: 0L) / 60 / 10))
        }

        // VIP.
        route("/novel/user/vipcenter") { mapOf("product_list" to data.vip_products) }
        route("/novel/transaction/placeorder") { r ->
            val p = data.vip_products.firstOrNull { it.id == r.int("product_id") } ?: fail(1007, "product not found")
            val o = Order("${9000000 + ++nextOrder}", p, r.int("payment_type"))
            user(r).orders += o
            mapOf("order_id" to o.id, "pay_info" to "stubpay:${o.id}:${o.paymentType}")
        }
        route("/novel/transaction/orderlist") { r ->
            val type = r.int("product_type")
            val orders = user(r).orders.filter { type == 0 || it.product.vip_type == type }.reversed()
            pageBean(orders.map { mapOf("order_id" to it.id, "product_name" to it.product.name, "status" to it.status) }, r)
        }

        // Ads reported by the app itself.
        route("/novel/ad/adclick") { adClickCount++; emptyMap<String, Any>() }
        route("/novel/ad/adexposure") { adExposureCount++; emptyMap<String, Any>() }
    }

    // ---- route bodies ----

    private fun adClickRestore(r: Req): Any {
        val u = if (r.anonymous) {
            var id: String
            do {
                id = "u${++nextUser}"
            } while (id in users)
            User(id).also { users[id] = it }
        } else user(r)
        val device = listOfNotNull(r.str("imei"), r.str("oaid")).firstOrNull { it in adClicks }
        val click = device?.let { adClicks.getValue(it) }
        return mapOf(
            "user_id" to u.id,
            "need_user_gender" to if (u.gender == 0) 1 else 0,
            "validRestoreInfo" to click?.let { mapOf("device_id" to device, "book_id" to it.first, "chapter_id" to it.second) },
            "book_info" to click?.let { books[it.first] }?.let { bookBean(it, u) },
            "chapter_info" to click?.let { chapters[it.second] }?.let { chapterItem(it) },
        )
    }

    private fun appConfig(): JsonObject = data.app_config.deepCopy().apply {
        val voices = data.voices.map {
            mapOf("voice" to it.voice, "name" to it.name, "avatar" to "$baseUrl/avatar/voice_${it.voice}.png", "isSelect" to false, "type" to it.type)
        }
        add("voice_list", gson.toJsonTree(mapOf("list" to voices)))
        val themes = { ch: Int -> data.categories.getValue(ch.toString()).themes.map { it.text } }
        add("theme_list", gson.toJsonTree(mapOf("male" to themes(1), "female" to themes(2))))
    }

    private fun storeList(r: Req): Any {
        val u = user(r)
        val channelBooks = listed().filter { it.channel == channelOf(r, u) }
        val (list, more) = bookPage(godAndUnread(channelBooks, r, u), r)
        return mapOf("list" to list.map { bookBean(it, u) }, "has_more" to more,
            "has_recommend_v2" to if (channelBooks.any { it.scoreValue >= 9.0 }) 1 else 0)
    }

    private fun refreshBooks(r: Req): Any {
        val u = user(r)
        val all = godAndUnread(listed().filter { it.channel == channelOf(r, u) }, r, u)
        if (all.isEmpty()) return emptyList<Any>()
        val n = maxOf(1, minOf(2, all.size - 1))   // smaller than the whole list, so each rec_page differs
        return (0 until n).map { bookBean(all[(r.int("rec_page") * n + it).mod(all.size)], u) }
    }

    private fun category(r: Req): Any {
        val u = user(r)
        val ch = channelOf(r, u)
        val cats = data.categories.getValue(ch.toString())
        fun chosen(key: String) = r.str(key).orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        val themes = chosen("theme")
        val plots = chosen("plot")
        val styles = chosen("style")
        val roles = chosen("role")
        val words = data.words_range.firstOrNull { it.opt == r.int("words_range") }
        val finished = r.int("is_finished", -1)
        val matching = godAndUnread(listed().filter { b ->
            b.channel == ch && (themes.isEmpty() || b.theme in themes) && (plots.isEmpty() || b.plot in plots) &&
                (styles.isEmpty() || b.style in styles) && (roles.isEmpty() || b.role in roles) &&
                (words == null || b.words >= words.min && b.words < words.max) && (finished < 0 || b.finished == finished)
        }, r, u)
        val (list, _) = bookPage(matching, r)

        fun items(texts: List<String>, sel: Set<String>) = texts.map { mapOf("hot" to 0, "text" to it, "isSelected" to (it in sel)) }
        fun labels(texts: List<String>, sel: Set<String>, field: String, title: String, type: Int) =
            mapOf("list" to items(texts, sel), "multiple_limit" to 3, "search_field" to field, "title" to title, "type" to type)
        fun options(opts: List<Pair<Int, String>>, sel: Int, field: String, title: String) = mapOf(
            "list" to opts.map { (opt, text) -> mapOf("opt" to opt, "text" to text, "isSelected" to (opt == sel)) },
            "search_field" to field, "title" to title)

        val themeItems = cats.themes.mapIndexed { i, t ->
            mapOf("hot" to t.hot, "icon" to "$baseUrl/img/theme_${ch}_$i.png", "plot_list" to items(t.plots, plots),
                "text" to t.text, "isSelected" to (t.text in themes))
        }
        val plotTexts = cats.themes.filter { themes.isEmpty() || it.text in themes }.flatMap { it.plots }
        return mapOf(
            "category" to mapOf(
                "theme_list" to mapOf("list" to themeItems, "multiple_limit" to 3, "search_field" to "theme", "title" to "题材", "type" to 1),
                "plot_list" to labels(plotTexts, plots, "plot", "情节", 2),
                "style_list" to labels(cats.styles, styles, "style", "风格", 3),
                "role_list" to labels(cats.roles, roles, "role", "角色", 4),
            ),
            "is_finished" to options(data.is_finished.map { it.opt to it.text }, finished, "is_finished", "状态"),
            "words_range" to options(data.words_range.map { it.opt to it.text }, r.int("words_range"), "words_range", "字数"),
            "book_list" to list.map { bookBean(it, u) },
            "is_view_god" to if (r.int("view_god") == 1) 1 else 0,
        )
    }

    /** One JSON for both BookBean and BookDetailsBean. */
    private fun bookInfo(r: Req): Any {
        val b = book(r)
        val u = user(r)
        val h = u.history[b.id]
        return mapOf(
            "id" to b.id, "name" to b.name, "name_public" to b.name, "author" to b.author, "category" to b.theme,
            "cover_url" to cover(b), "cover_url_ai_video" to "", "cover_url_ai_video_big" to "", "cpNovelId" to b.id,
            "brief" to brief(b), "channel" to b.channel,
            "in_bookshelf" to if (b.id in u.shelf) 1 else 0, "serialization_status" to if (b.finished == 1) "已完结" else "连载中",
            "status" to b.status, "words_num" to b.words, "tags" to tags(b), "reader_num" to b.reader_num,
            "score" to b.score, "theme" to b.theme, "sub_theme" to b.sub_theme,
            "paragraph_num" to (h?.paragraph ?: 0), "last_chapter_id" to (h?.chapterId?.toLong() ?: 0L),
            "hot" to String.format(Locale.ROOT, "%.1f万", b.reader_num / 10000.0), "total_read_time" to (h?.readTime ?: 0L),
            "chapter_count" to b.chapters.size, "grade" to 1, "recommendation" to b.review,
            "male_info" to b.male_info, "female_info" to b.female_info,
            "comment_list" to b.comments.map { commentView(it, u.id) },
            "copyright_source" to "本站原创", "rank" to listed().filter { it.channel == b.channel }.sortedByDescending { it.reader_num }.indexOf(b) + 1,
            "rank_name" to if (b.channel == 1) "男频热度榜" else "女频热度榜",
            "is_gray" to if (h != null) 1 else 0, "free_ad_time" to 0, "is_first_read" to if (h == null) 1 else 0,
            "prospect_review_1" to b.review, "prospect_review" to b.review,
            "reading_chapter" to h?.let { chapters[it.chapterId]?.chapter?.name }, "trace_info" to "rec_${b.id}",
        )
    }

    private fun chapterInfo(r: Req): Any {
        val ref = chapter(r)
        val x = ref.chapter.extras
        val u = user(r)
        return mapOf(
            "chapter_info" to chapterItem(ref),
            "before_x_has_illustration" to if (x?.illustrations.isNullOrEmpty()) 0 else 1,
            "paragraph_comment_count_list" to x?.paragraph_comments.orEmpty().mapValues { mapOf("count" to it.value.size) },
            "highlight_line" to x?.highlight_line.orEmpty().mapValues { (_, h) ->
                mapOf("id" to h.id, "content" to h.content, "audio_url" to "$baseUrl/novel/audio/highlight/${h.id}.wav") +
                    likeState("highlight", h.id, u.id)
            },
            "illustrations" to x?.illustrations.orEmpty().mapValues { (_, il) ->
                val state = likeState("illustration", il.id.toString(), u.id)
                val dissed = state["like_status"] == 0 && likes["diss:${il.id}"]?.get(u.id) == 1
                mapOf("id" to il.id, "url" to "$baseUrl/img/illustration_${il.id}.png", "desc" to il.desc,
                    "comment_count" to il.comments.size) + state + (if (dissed) mapOf("like_status" to 2) else emptyMap())
            },
            "role_card" to x?.role_card?.let {
                mapOf("id" to it.id, "name" to it.name, "avatar" to "$baseUrl/avatar/role_${it.id}.png", "intro" to it.intro) +
                    likeState("rolecard", it.id, u.id)
            },
            "god_comment_list" to x?.god_comment_list.orEmpty().mapValues { commentView(it.value, u.id) },
            "attitude_list" to x?.attitude_list.orEmpty().mapValues { (_, a) ->
                mapOf("id" to a.id, "title" to a.title, "options" to a.options, "select_index" to (u.attitudes[a.id] ?: -1))
            },
            "rare_words" to x?.rare_words.orEmpty(),
            "chapter_comment_list" to x?.chapter_comments.orEmpty().map { commentView(it, u.id) },
            "chapter_preview" to x?.chapter_preview?.let { mapOf("id" to it.id, "content" to it.content) + likeState("preview", it.id, u.id) },
        )
    }

    private fun like(kind: String, key: String, r: Req): Any {
        val id = r.str(key) ?: fail(1004, "missing $key")
        if ("$kind:$id" !in likeBase) fail(1003, "$kind not found")
        val byUser = likes.getOrPut("$kind:$id") { HashMap() }
        val status = r.int("status")
        if (status == 0) byUser.remove(r.uid) else byUser[r.uid] = status
        return likeState(kind, id, r.uid)
    }

    // ---- helpers ----

    private fun user(r: Req) = users.getOrPut(r.uid) { User(r.uid) }
    private fun channelOf(u: User) = if (u.gender == 2) 2 else 1
    private fun channelOf(r: Req, u: User) = r.int("channel").takeIf { it == 1 || it == 2 } ?: channelOf(u)
    private fun listed() = data.books.filter { it.readable }
    private fun others(b: Book) = listed().filter { it.channel == b.channel && it.id != b.id }
    private fun keyword(r: Req) = r.str("keywords").orEmpty().trim()
    private fun book(r: Req) = r.str("book_id")?.let { books[it] } ?: fail(1001, "book not found")
    private fun chapter(r: Req) = r.str("chapter_id")?.let { chapters[it] } ?: fail(1002, "chapter not found")
    private fun cover(b: Book) = "$baseUrl/cover/${b.id}.png"
    private fun brief(b: Book) = mapOf("content" to b.brief, "content_1" to b.brief_1)
    private fun tags(b: Book) = b.tags.mapIndexed { i, t -> mapOf("text" to t, "type" to if (i == 0) "tag_a" else "tag_b") } +
        mapOf("text" to b.sub_theme, "type" to "sub_theme")

    private fun bookBean(b: Book, u: User): Map<String, Any?> = mapOf(
        "id" to b.id, "name_public" to b.name, "author" to b.author, "cover_url" to cover(b), "cover_url_ai_video" to "",
        "score" to b.score, "brief" to brief(b), "theme" to b.theme, "tags" to tags(b),
        "reading_chapter" to u.history[b.id]?.let { chapters[it.chapterId]?.chapter?.name },
        "in_bookshelf" to if (b.id in u.shelf) 1 else 0, "trace_info" to "rec_${b.id}", "chapter_count" to b.chapters.size,
        "prospect_review" to b.review, "is_gray" to if (b.id in u.history) 1 else 0,
    )

    private fun chapterItem(ref: ChapterRef) =
        mapOf("id" to ref.chapter.id, "grade" to ref.chapter.grade, "order_index" to (ref.index + 1).toString())

    private fun chapterIntro(ref: ChapterRef) =
        mapOf("chapter_id" to ref.chapter.id, "title" to ref.chapter.name, "content" to ref.chapter.paragraphs.first())

    private fun commentView(c: Comment, uid: String): Map<String, Any?> = mapOf(
        "id" to c.id, "nickname" to c.nickname, "headimage" to "$baseUrl/avatar/c${c.id}.png", "content" to c.content,
        "create_time" to c.create_time,
    ) + likeState("comment", c.id, uid)

    private fun commentPage(list: List<Comment>, r: Req) = pageBean(list.map { commentView(it, r.uid) }, r)

    private fun likeState(kind: String, id: String, uid: String): Map<String, Int> {
        val byUser = likes["$kind:$id"].orEmpty()
        return mapOf("like_count" to (likeBase["$kind:$id"] ?: 0) + byUser.values.count { it == 1 }, "like_status" to (byUser[uid] ?: 0))
    }

    private fun godAndUnread(list: List<Book>, r: Req, u: User) = list.filter {
        (r.int("view_god") != 1 || it.scoreValue >= 9.0) && (r.int("jump_unread_book") != 1 || it.id !in u.history)
    }

    /** The chapter text split after 。！？ within each paragraph. */
    private fun sentences(c: Chapter): List<String> = c.paragraphs.flatMap { p ->
        Regex("[^。！？]+[。！？]*").findAll(p).map { it.value.trim() }.filter { it.isNotEmpty() }.toList()
    }

    /** Pages are 0-based. Returns the page and has_more (0/1). */
    private fun <T> slice(all: List<T>, page: Int, size: Int = PAGE_SIZE): Pair<List<T>, Int> {
        val from = (page.coerceAtLeast(0).toLong() * size).coerceAtMost(all.size.toLong()).toInt()
        val to = minOf(all.size, from + size)
        return all.subList(from, to).toList() to if (to < all.size) 1 else 0
    }

    /** Book lists: on a page after the first, last_bookid (when found) means "continue after it". */
    private fun bookPage(all: List<Book>, r: Req): Pair<List<Book>, Int> {
        val after = all.indexOfFirst { it.id == r.str("last_bookid") }
        return if (r.int("page") > 0 && after >= 0) slice(all.drop(after + 1), 0) else slice(all, r.int("page"))
    }

    private fun <T> pageBean(all: List<T>, r: Req, size: Int = PAGE_SIZE): Map<String, Any> {
        val (list, more) = slice(all, r.int("page"), size)
        return mapOf("list" to list, "page" to r.int("page"), "total" to all.size, "has_more" to more)
    }
}

private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())
