/*
 * Stand-in of the Waves app's server, for the tests and the start command (compiled with the tests,
 * not into the app). It answers every path of net/ServiceApi.kt on the JDK's HttpServer with
 * {code, msg, data}, speaks the chat protocol on a Java-WebSocket WebSocketServer and answers
 * WeChat's openid exchange under /wx/. All state lives in memory and is computed from the requests;
 * fixed reference data comes from waves-data.json beside this file.
 */
package com.lannotor.waves.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.math.max

/** An error answer: {code, msg, data: null}. */
class Fail(val code: Int, msg: String) : RuntimeException(msg)

class StubServer(val httpPort: Int = 18080, val wsPort: Int = 18081) : AutoCloseable {
    val base = "http://127.0.0.1:$httpPort/"

    class User(val id: Int, var mobile: String, var password: String, var nickname: String, var avatar: String, var intro: String) {
        var background = ""; var birth = ""; var gender = 0; var openid = ""; var unionid = ""
        var countryId = 0; var cityId = 0; var schoolId = 0; var nicknametime = 0
        var postShow = 1; var commentShow = 1; var messageLimit = 0; var messageReceive = 1
        var holeNick = ""; var holeAvatar = ""; var holeGender = 0
        var sort = listOf<Int>(); var sysCleared = 0
        val createtime = now()
    }

    /** type 1 forum, 2 school, 3 tree hole, 9 flea market. */
    class Post(val id: Int, val userId: Int) {
        var type = 1; var name = ""; var content = "[]"; var covers = listOf<String>()
        var cat1 = 0; var cat2 = 0; var schoolId = 0; var countryId = 0; var cityId = 0
        var video = ""; var videoLength = 0; var price = 0; var attr = JsonArray(); var istop = 0
        var votes = listOf<Vote>(); val likes = mutableSetOf<Int>(); val collects = mutableSetOf<Int>(); var browse = 0
        var createtime = now(); var updatetime = now()
    }

    class Vote(val id: Int, val postId: Int, val name: String, val type: Int, val sort: Int, val options: List<Opt>)
    class Opt(val id: Int, val name: String) { val voters = mutableSetOf<Int>() }
    class Comment(val id: Int, val postId: Int, val userId: Int, val content: String, val reId: Int, val rootId: Int,
                  val friendIds: String, val noticeUser: Int) { val likes = mutableSetOf<Int>(); val time = now() }

    /** kind 0 new follower, 1 comment on my post, 2 reply to my comment. */
    class Notice(val id: Int, val to: Int, val kind: Int, val from: Int, val commentId: Int) { val time = now() }
    class SysNotice(val id: Int, val name: String, val content: String, val joinId: Int) { val time = now() }
    class Msg(val id: Int, val from: Int, val to: Int, val content: String, val type: Int, val second: String, val size: Int) {
        val time = now(); var read = false; val hiddenFor = mutableSetOf<Int>()
    }

    class Area(val id: Int, val pid: Int, val level: Int, val name: String, val first: String, val recommend: Int)
    private class Ok(val data: Any?, val msg: String)

    private val gson = Gson()
    private val d = JsonParser().parse(readData().replace("@s/", base + "static/")).asJsonObject
    private fun arr(k: String): List<JsonArray> = d.getAsJsonArray(k).map { it.asJsonArray }
    private fun objs(k: String): List<JsonObject> = d.getAsJsonArray(k).map { it.asJsonObject }
    private val areas = arr("areas").map { Area(it[0].asInt, it[1].asInt, it[2].asInt, it[3].asString, it[4].asString, it[5].asInt) }.associateBy { it.id }
    private val schools = arr("schools").associateBy { it[0].asInt }
    private val rnd = Random()
    private val started = now()

    private val users = LinkedHashMap<Int, User>()
    private val tokens = HashMap<String, Int>()
    private val sms = HashMap<String, String>()
    private val files = HashMap<String, ByteArray>()
    private val posts = LinkedHashMap<Int, Post>()
    private val comments = LinkedHashMap<Int, Comment>()
    private val notices = LinkedHashMap<Int, Notice>()
    private val sysNotices = ArrayList<SysNotice>()
    private val sysRead = HashSet<String>()
    private val follows = LinkedHashSet<Pair<Int, Int>>()
    private val blocks = HashSet<Pair<Int, Int>>()
    private val msgs = LinkedHashMap<Int, Msg>()
    private val rooms = HashMap<Pair<Int, Int>, Int>()
    private val roomCleared = HashMap<Pair<Int, Int>, Int>()
    private val visits = HashMap<Int, LinkedHashMap<Int, Int>>()
    private val students = HashMap<Int, Map<String, Any?>>()
    private val keywords = LinkedHashMap<String, Int>()
    private val sizes = HashMap<String, Map<String, String>>()
    /** Feedback sent through api/opinion/submit, newest last. */
    val feedback = ArrayList<Map<String, String>>()
    private var seq = 1000
    private fun nid() = ++seq

    /** The last SMS code issued for this phone number. */
    fun lastSmsCode(mobile: String): String? = synchronized(this) { sms[mobile] }

    // ---------------------------------------------------------------- plumbing

    private inner class Req(ex: HttpExchange) {
        val p = HashMap<String, String>()
        var body: JsonObject? = null
        var file: Pair<String, ByteArray>? = null
        val token = ex.requestHeaders.getFirst("token") ?: ""

        init {
            ex.requestURI.rawQuery?.let { form(it) }
            val raw = ex.requestBody.readBytes()
            val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
            when {
                ct.startsWith("multipart/") -> multipart(raw, ct.substringAfter("boundary=").trim('"'))
                ct.contains("json") -> body = JsonParser().parse(String(raw, Charsets.UTF_8)).asJsonObject.also { o ->
                    o.entrySet().forEach { (k, v) -> if (v.isJsonPrimitive) p[k] = v.asString }
                }
                raw.isNotEmpty() -> form(String(raw, Charsets.UTF_8))
            }
        }

        fun form(s: String) = s.split("&").filter { it.isNotEmpty() }.forEach { p[dec(it.substringBefore("="))] = dec(it.substringAfter("=", "")) }

        fun multipart(raw: ByteArray, boundary: String) {
            for (part in String(raw, Charsets.ISO_8859_1).split("--$boundary")) {
                val i = part.indexOf("\r\n\r\n")
                if (i < 0) continue
                val head = part.substring(0, i)
                val value = part.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                val fn = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (fn != null) file = fn to value else p[name] = String(value, Charsets.UTF_8)
            }
        }

        fun s(k: String) = p[k]?.trim() ?: ""
        fun i(k: String, def: Int = 0) = s(k).toIntOrNull() ?: def
        val user get() = tokens[token]?.let { users[it] }
        fun me() = user ?: throw Fail(401, "请先登录")
        val viewer get() = user?.id ?: 0
    }

    private val routes = HashMap<String, (Req) -> Any?>()
    private fun on(vararg paths: String, h: (Req) -> Any?) = paths.forEach { routes[it] = h }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            when {
                path.startsWith("uploads/") -> synchronized(this) { files[path] }?.let { return reply(ex, 200, it, mime(path)) }
                path.startsWith("static/") -> return reply(ex, 200, staticFile(path), mime(path))
                // Only the code parameter is read here. Any code other than an empty one or "null"
                // gets tokens and an openid built from it, and the same code works again on every
                // call. WeChat's real endpoint also checks the appid, secret and grant_type, and
                // it accepts each code only once.
                path == "wx/sns/oauth2/access_token" -> return reply(ex, 200, gson.toJson(wx(Req(ex).s("code"))).toByteArray(), JSON)
            }
            val h = routes[path] ?: return reply(ex, 404, gson.toJson(mapOf("code" to 404, "msg" to "no such path: /$path")).toByteArray(), JSON)
            val out = try {
                val ok = synchronized(this) { h(Req(ex)) }.let { it as? Ok ?: Ok(it, "操作成功") }
                mapOf("code" to 0, "msg" to ok.msg, "time" to now(), "data" to ok.data)
            } catch (f: Fail) {
                mapOf("code" to f.code, "msg" to f.message, "time" to now())
            }
            reply(ex, 200, gson.toJson(out).toByteArray(), JSON)
        } catch (e: Exception) {
            e.printStackTrace()
            reply(ex, 500, gson.toJson(mapOf("code" to 500, "msg" to e.toString())).toByteArray(), JSON)
        }
    }

    private fun reply(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun mime(p: String) = when (p.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "mp4" -> "video/mp4"
        "mp3" -> "audio/mpeg"; "amr" -> "audio/amr"; "aac", "m4a" -> "audio/aac"; else -> "application/octet-stream"
    }

    /** static/NAME_WxH.png: a W x H (default 200 x 200) PNG of one colour taken from its name. */
    private fun staticFile(path: String): ByteArray {
        if (!path.endsWith(".png")) return ByteArray(0)
        val (w, h) = wh(path)
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(path.hashCode() and 0xBFBFBF or 0x303030); fillRect(0, 0, w, h); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun wh(path: String) = Regex("_(\\d+)x(\\d+)\\.").find(path)?.destructured?.let { (a, b) -> a.toInt() to b.toInt() } ?: (200 to 200)

    private fun size(url: String) = sizes.getOrPut(url) {
        val (w, h) = files[url.removePrefix(base)]?.let { b -> runCatching { ImageIO.read(ByteArrayInputStream(b)) }.getOrNull()?.let { it.width to it.height } } ?: wh(url)
        mapOf("imagewidth" to "$w", "imageheight" to "$h", "url" to url)
    }

    // WeChat refuses a code it never issued: an empty one, or the "null" the app sends for a cancelled
    // sign-in (its response holds no code).
    private fun wx(code: String): Map<String, Any> =
        if (code.isEmpty() || code == "null") mapOf("errcode" to 40029, "errmsg" to "invalid code")
        else mapOf("access_token" to "at_$code", "expires_in" to 7200, "refresh_token" to "rt_$code", "openid" to "openid_$code",
            "scope" to "snsapi_userinfo", "unionid" to "unionid_$code")

    // ---------------------------------------------------------------- shapes

    private fun img(name: String) = "${base}static/$name.png"
    private fun ts(t: Int): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(t * 1000L))
    private fun hidden(r: Req) = r.s("banner_hide_ids").split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
    private fun ids(s: String) = s.split(",").mapNotNull { it.trim().toIntOrNull() }
    private fun post(id: Int) = posts[id] ?: throw Fail(1, "帖子不存在")
    private fun plain(content: String) = runCatching {
        JsonParser().parse(content).asJsonArray.joinToString("") { it.asJsonObject.str("text") }
    }.getOrDefault(content)

    private fun match(p: Post, q: String) = q.isEmpty() || p.name.contains(q) || plain(p.content).contains(q)

    /** True when area [id] is [filter] or lies inside it; an empty or non-positive filter takes all. */
    private fun inArea(id: Int, filter: String): Boolean {
        val f = filter.toIntOrNull() ?: return true
        if (f <= 0) return true
        var a = id
        while (a > 0) { if (a == f) return true; a = areas[a]?.pid ?: 0 }
        return false
    }

    private fun inArea(p: Post, filter: String) = inArea(if (p.cityId > 0) p.cityId else p.countryId, filter)

    /** A row with the fields most list items share, overridden by [kv]. */
    private fun row(vararg kv: Pair<String, Any?>) = linkedMapOf<String, Any?>("status" to 1, "weigh" to 0, "position" to 0,
        "isbanner" to 0, "image" to "", "url" to "", "name" to "", "content" to "", "friend_ids" to "", "friend_list" to emptyList<Any>(),
        "path" to "", "comment_num" to 0, "like_num" to 0, "createtime" to started, "updatetime" to started).apply { putAll(kv) }

    private fun pageOf(all: List<Any?>, r: Req, per0: Int = 10, ads: List<Any> = emptyList()): Map<String, Any> {
        val per = r.i("limit", per0).let { if (it > 0) it else per0 }
        val page = r.i("page", 1)
        val data = (if (page < 1) all else all.drop((page - 1) * per).take(per)).toMutableList()
        // The ad rows go into page 1 and count in the total, which counts every row paged.
        if (page <= 1) ads.forEach { data.add(minOf(2, data.size), it) }
        return mapOf("current_page" to max(page, 1), "data" to data, "last_page" to max(1, (all.size + per - 1) / per), "per_page" to per, "total" to all.size + ads.size)
    }

    private fun banners(pos: Int) = objs("banners").filter { it.get("position").asInt == pos }.sortedByDescending { it.get("weigh").asInt }
    private fun bannerRow(b: JsonObject) = row("admin_id" to 0).apply { b.entrySet().forEach { (k, v) -> put(k, v) } }
    private fun feedAds(hide: Set<Int>) = banners(2).filter { it.get("id").asInt !in hide }.map {
        bannerRow(it).apply {
            putAll(mapOf("isbanner" to 1, "covers" to emptyList<String>(), "covers_size" to emptyList<Any>(), "images" to emptyList<String>(),
                "nickname" to "", "avatar" to "", "like_user_ids" to "", "createtime_text" to "", "video" to "", "video_length" to "0",
                "comment" to "", "user_id" to 0, "type" to 0))
        }
    }

    private fun postRow(p: Post, me: Int, detail: Boolean = false): MutableMap<String, Any?> {
        val u = users[p.userId]
        val hole = p.type == 3
        val cs = comments.values.filter { it.postId == p.id }
        val mc = arr("market_categories").find { it[0].asInt == p.cat1 && p.type == 9 }
        return linkedMapOf("id" to p.id, "posts_id" to p.id, "user_id" to p.userId, "type" to p.type, "name" to p.name,
            "nickname" to (if (hole) u?.holeNick else u?.nickname), "avatar" to (if (hole) u?.holeAvatar else u?.avatar),
            "content" to (if (detail) p.content else plain(p.content)), "covers" to p.covers, "images" to p.covers,
            "covers_size" to p.covers.map { size(it) }, "image" to (p.covers.firstOrNull() ?: ""),
            "video" to p.video, "video_length" to p.videoLength, "isvideo" to flag(p.video.isNotEmpty()),
            "browse_num" to p.browse, "browse" to p.browse, "like_num" to p.likes.size, "collect_num" to p.collects.size,
            "comment_num" to cs.size, "comment" to (cs.maxByOrNull { it.id }?.content ?: ""),
            "islike" to flag(me in p.likes), "iscollect" to flag(me in p.collects), "like_user_ids" to p.likes.joinToString(","),
            "ishot" to flag(p.likes.size + cs.size >= 5), "istop" to p.istop, "isbanner" to 0, "isvote" to flag(p.votes.isNotEmpty()),
            "isadmin" to 0, "admin_id" to 0, "category_id_1" to p.cat1, "category_id_2" to p.cat2, "school_id" to p.schoolId,
            "country_id" to p.countryId, "city_id" to p.cityId, "price" to p.price,
            "attr" to p.attr, "url" to "", "category" to mc?.let { mapOf("id" to it[0].asInt, "price_unit" to it[2].asString, "left_color" to it[3].asString) },
            "createtime" to p.createtime, "createtime_text" to ts(p.createtime), "updatetime" to p.updatetime, "update_time" to p.updatetime,
            "status" to 1, "position" to 0, "weigh" to 0, "hottime" to 0, "toptime" to 0, "order1" to 0, "order2" to 0)
    }

    private fun postList(r: Req, list: List<Post>, ads: Boolean = true): Map<String, Any> {
        val hide = hidden(r)
        val me = r.viewer
        return mapOf("posts_list" to pageOf(list.filter { it.id !in hide && match(it, r.s("name")) }.map { postRow(it, me) }, r,
            ads = if (ads) feedAds(hide) else emptyList()))
    }

    private fun newest(f: (Post) -> Boolean) = posts.values.filter(f).sortedWith(compareByDescending<Post> { it.istop }.thenByDescending { it.id })
    private fun forum() = newest { it.type == 1 || it.type == 2 }

    private fun voteRow(v: Vote, me: Int) = linkedMapOf("id" to v.id, "posts_id" to v.postId, "name" to v.name, "type" to v.type, "sort" to v.sort,
        "vote_num" to v.options.flatMap { it.voters }.toSet().size, "allow_vote" to flag(v.options.none { me in it.voters }),
        "option" to v.options.map { o ->
            mapOf("id" to o.id, "vote_id" to v.id, "name" to o.name, "ischeck" to flag(me in o.voters), "user_ids" to o.voters.joinToString(","), "vote_num" to o.voters.size)
        })

    private fun commentRow(c: Comment, me: Int): MutableMap<String, Any?> {
        val u = users[c.userId]
        val replies = comments.values.count { it.id != c.id && (if (c.reId == 0) it.rootId == c.id else it.reId == c.id) }
        return row("id" to c.id, "posts_id" to c.postId, "user_id" to c.userId, "nickname" to u?.nickname, "avatar" to u?.avatar,
            "content" to c.content, "re_comment_id" to c.reId, "path" to (if (c.reId == 0) "${c.id}" else "${c.rootId},${c.id}"),
            "friend_ids" to c.friendIds, "friend_list" to ids(c.friendIds).mapNotNull { users[it] }.map { mapOf("id" to it.id, "nickname" to it.nickname) },
            "like_num" to c.likes.size, "islike" to flag(me in c.likes), "like_user_ids" to c.likes.joinToString(","),
            "comment_num" to replies, "re_comment_num" to replies, "notice_user_id" to c.noticeUser,
            "createtime" to c.time, "createtime_text" to ts(c.time), "updatetime" to c.time)
    }

    private fun schoolRow(s: JsonArray) = mapOf("id" to s[0].asInt, "city_id" to s[1].asInt, "name" to s[2].asString, "first" to s[3].asString,
        "recommend" to s[4].asInt, "image" to img("school${s[0]}"), "createtime" to started,
        "images" to "${img("school${s[0]}a_750x300")},${img("school${s[0]}b_750x300")}")

    private fun areaRow(a: Area) = mapOf("id" to a.id, "pid" to a.pid, "level" to a.level, "name" to a.name, "first" to a.first, "recommend" to a.recommend)
    private fun areaByName(n: String, level: Int) = n.removeSuffix("市").removeSuffix("省").let { k -> areas.values.find { it.level == level && it.name == k } }
    private fun schoolsMatching(q: String) = schools.values.filter { s -> s[2].asString.contains(q) || forum().any { it.schoolId == s[0].asInt && match(it, q) } }

    private fun fanRow(u: User, me: Int) = mapOf("user_id" to u.id, "id" to u.id, "avatar" to u.avatar, "nickname" to u.nickname, "intro" to u.intro,
        "isconcern" to flag((me to u.id) in follows), "ismutual" to flag((me to u.id) in follows && (u.id to me) in follows))

    private fun tasks(u: User) = arr("tasks").map { t ->
        val n = when (t[3].asString) {
            "hole" -> flag(u.holeNick.isNotEmpty())
            "post" -> posts.values.count { it.userId == u.id && it.type != 3 }
            "comment" -> comments.values.count { it.userId == u.id }
            "follow" -> follows.count { it.first == u.id }
            else -> flag(students.containsKey(u.id))
        }
        val c = t[4].asInt
        linkedMapOf("id" to t[0].asInt, "name" to t[1].asString, "description" to t[2].asString, "type" to 1, "condition" to c,
            "task_progress" to minOf(n, c), "status" to flag(n >= c), "font_color" to t[5].asString, "image" to img("task${t[0]}"))
    }

    private fun userInfo(u: User, me: Int): Map<String, Any?> {
        val a = (me to u.id) in follows
        val b = (u.id to me) in follows
        return linkedMapOf("id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "background" to u.background, "birth" to u.birth,
            "openid" to u.openid, "gender" to u.gender, "intro" to u.intro, "mobile" to u.mobile,
            "city_id" to u.cityId, "city_name" to (areas[u.cityId]?.name ?: ""), "country_id" to u.countryId, "country_name" to (areas[u.countryId]?.name ?: ""),
            "school_id" to u.schoolId, "school_name" to (schools[u.schoolId]?.get(2)?.asString ?: ""),
            "concern_num" to follows.count { it.first == u.id }, "fans_num" to follows.count { it.second == u.id },
            "concern_status" to (if (a && b) 3 else if (a) 1 else if (b) 2 else 0), "post_show" to u.postShow, "comment_show" to u.commentShow,
            "message_limit" to u.messageLimit, "message_receive" to u.messageReceive, "hastreehole" to flag(u.holeNick.isNotEmpty()),
            "nicknametime" to u.nicknametime, "change_nickname" to flag(now() - u.nicknametime >= 30 * 86400),
            "task_list" to tasks(u).filter { it["status"] == 1 }.map { mapOf("name" to it["name"], "image" to it["image"], "font_color" to it["font_color"]) })
    }

    private fun loginInfo(u: User): Map<String, Any> {
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = u.id
        return mapOf("userinfo" to mapOf("id" to u.id, "user_id" to u.id, "token" to t, "mobile" to u.mobile, "nickname" to u.nickname,
            "avatar" to u.avatar, "school_id" to u.schoolId, "createtime" to u.createtime, "expires_in" to 2592000, "expiretime" to now() + 2592000))
    }

    private fun checkSms(mobile: String, code: String) {
        if (code.isEmpty() || sms[mobile] != code) throw Fail(1, "验证码错误")
    }

    private fun visit(r: Req, p: Post) {
        p.browse++
        r.user?.let { u -> visits.getOrPut(u.id) { LinkedHashMap() }.apply { remove(p.id); put(p.id, now()) } }
    }

    private fun fill(p: Post, r: Req) {
        val b = r.body ?: throw Fail(1, "参数错误")
        if (r.s("name").isEmpty()) throw Fail(1, "请输入标题")
        p.type = r.i("type", p.type); p.name = r.s("name"); p.content = b.get("content")?.toString() ?: "[]"
        p.covers = r.s("covers").split(",").filter { it.isNotBlank() }
        p.cat1 = r.i("category_id_1"); p.cat2 = r.i("category_id_2"); p.schoolId = r.i("school_id")
        p.countryId = r.i("country_id"); p.cityId = r.i("city_id")
        p.votes = b.getAsJsonArray("vote_list")?.map { it.asJsonObject }?.map { v ->
            Vote(nid(), p.id, v.str("name"), v.get("type")?.asInt ?: 1, v.get("sort")?.asInt ?: 0,
                v.getAsJsonArray("option").map { Opt(nid(), it.asString) })
        } ?: emptyList()
    }

    // ---------------------------------------------------------------- chat

    private fun other(m: Msg, u: Int) = if (m.from == u) m.to else m.from
    private fun visibleMsgs(u: Int) = msgs.values.filter { (it.from == u || it.to == u) && u !in it.hiddenFor && it.id > (roomCleared[u to other(it, u)] ?: 0) }
    private fun unread(u: Int) = visibleMsgs(u).count { it.to == u && !it.read }

    private fun roomList(u: Int) = visibleMsgs(u).groupBy { other(it, u) }.entries.sortedByDescending { it.value.last().id }.map { (o, ms) ->
        val last = ms.last()
        linkedMapOf("id" to rooms.getOrPut(u to o) { nid() }, "user_id" to o, "to_user_id" to o, "nickname" to users[o]?.nickname,
            "avatar" to users[o]?.avatar, "content" to last.content, "read_num" to ms.count { it.to == u && !it.read },
            "updatetime" to last.time, "updatetime_text" to ts(last.time))
    }

    private fun msgRow(m: Msg) = linkedMapOf<String, Any?>("id" to "${m.id}", "from_user_id" to m.from, "to_user_id" to m.to,
        "nickname" to users[m.from]?.nickname, "avatar" to users[m.from]?.avatar, "content" to m.content, "type" to m.type,
        "second" to m.second, "filesize" to m.size, "createtime" to m.time, "createtime_text" to ts(m.time))

    private fun event(name: String, data: Any?) = gson.toJson(mapOf("event" to name, "data" to data))
    private fun push(u: Int, name: String, data: Any?) = ws.connections.filter { it.getAttachment<Int>() == u && it.isOpen }.forEach { it.send(event(name, data)) }
    private fun pushState(u: Int) { push(u, "message_num", mapOf("read_num" to unread(u))); push(u, "message_list", roomList(u)) }

    private fun send(from: User, to: Int, content: String, type: Int, second: String, size: Int): Msg {
        users[to] ?: throw Fail(1, "用户不存在")
        val m = Msg(nid(), from.id, to, content, type, second, size)
        if ((to to from.id) in blocks) m.hiddenFor += to
        msgs[m.id] = m
        if (to !in m.hiddenFor) { push(to, "message", msgRow(m)); pushState(to) }
        return m
    }

    /** A frame from the app: ["event", {payload}]. */
    private fun frame(conn: WebSocket, text: String) {
        val a = JsonParser().parse(text).asJsonArray
        val o = if (a.size() > 1 && a[1].isJsonObject) a[1].asJsonObject else JsonObject()
        val uid = conn.getAttachment<Int>() ?: o.str("user_id").toIntOrNull()?.also { conn.setAttachment(it) } ?: return
        val u = users[uid] ?: return
        when (a[0].asString) {
            "message_list" -> conn.send(event("message_list", roomList(uid)))
            "message_num" -> conn.send(event("message_num", mapOf("read_num" to unread(uid))))
            "message_read" -> {
                val other = o.str("to_user_id").toIntOrNull()
                msgs.values.filter { it.from == other && it.to == uid }.forEach { it.read = true }
                pushState(uid)
            }
            "message_send" -> {
                val m = send(u, o.str("to_user_id").toInt(), o.str("content"), o.get("type")?.asInt ?: 1,
                    o.str("second").ifEmpty { "0" }, o.str("fileSize").toIntOrNull() ?: 0)
                conn.send(event("message_response", msgRow(m).apply { put("tmp_id", o.str("tmp_id")) }))
            }
        }
    }

    private inner class Ws : WebSocketServer(InetSocketAddress("127.0.0.1", wsPort)) {
        val ready = CountDownLatch(1)
        var failure: Exception? = null
        override fun onOpen(conn: WebSocket, hs: ClientHandshake) {
            val t = dec(hs.resourceDescriptor.substringAfter("token=", "").substringBefore("&"))
            synchronized(this@StubServer) { tokens[t]?.let { conn.setAttachment(it) } }
        }
        override fun onMessage(conn: WebSocket, message: String) = synchronized(this@StubServer) {
            try { frame(conn, message) } catch (e: Exception) { e.printStackTrace() }
        }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) { if (conn == null) { failure = ex; ready.countDown() } }
        override fun onStart() = ready.countDown()
    }

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", httpPort), 0)
    private val ws = Ws()

    fun start(): StubServer {
        http.createContext("/") { handle(it) }
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.start()
        ws.isReuseAddr = true
        ws.connectionLostTimeout = 0
        Thread(ws, "stub-ws").apply { isDaemon = true }.start()
        ws.ready.await(10, TimeUnit.SECONDS)
        ws.failure?.let { http.stop(0); throw it }
        return this
    }

    override fun close() {
        http.stop(0)
        ws.stop(1000)
    }

    // ---------------------------------------------------------------- reference data and seed state

    init {
        for (a in arr("users")) users[a[0].asInt] = User(a[0].asInt, a[1].asString, "Waves#${a[1].asString}", a[2].asString, img("avatar${a[0]}"), a[3].asString).apply { countryId = 1 }
        var id = 0
        val seeds = objs("posts") + objs("market").map { it.apply { addProperty("type", 9); addProperty("user", 2) } }
        for ((k, o) in seeds.withIndex()) {
            val p = Post(++id, o.get("user").asInt)
            p.type = o.get("type").asInt; p.name = o.str("name"); p.createtime = started - (seeds.size - k) * 3600; p.updatetime = p.createtime
            p.covers = o.getAsJsonArray("covers").map { it.asString }
            p.content = gson.toJson(listOf(mapOf("text" to o.str("text"), "image" to "", "vote" to "-1")) + p.covers.map { mapOf("text" to "", "image" to it, "vote" to "-1") })
            o.get("cat").let { if (it.isJsonArray) { p.cat1 = it.asJsonArray[0].asInt; p.cat2 = it.asJsonArray[1].asInt } else p.cat1 = it.asInt }
            p.schoolId = o.get("school")?.asInt ?: 0; p.cityId = o.get("city").asInt; p.countryId = areas[p.cityId]?.pid ?: 0
            p.video = o.str("video"); p.videoLength = o.get("video_length")?.asInt ?: 0; p.price = o.get("price")?.asInt ?: 0
            o.getAsJsonArray("attr")?.forEach { t ->
                p.attr.add(gson.toJsonTree(mapOf("attr_id" to t.asJsonArray[0].asInt, "isleft" to t.asJsonArray[1].asInt, "posts_id" to p.id, "value" to t.asJsonArray[2].asString)))
            }
            posts[p.id] = p
        }
        for (a in arr("system_notices")) sysNotices += SysNotice(a[0].asInt, a[1].asString, a[2].asString, a[3].asInt)
        for (a in arr("keywords")) keywords[a[0].asString] = a[1].asInt
        routes()
    }

    // ---------------------------------------------------------------- the API

    private fun routes() {
        // user and login
        on("api/user/login") { r ->
            val openid = r.s("openid")
            val u = (if (openid.isNotEmpty()) users.values.find { it.openid == openid } else users.values.find { it.mobile == r.s("mobile") })
                ?: if (openid.isNotEmpty()) throw Fail(2, "该微信尚未注册，请先注册") else throw Fail(1, "该手机号尚未注册")
            if (openid.isEmpty() && u.password != r.s("password")) throw Fail(1, "密码错误")
            Ok(loginInfo(u), "登录成功")
        }
        on("api/user/mobilelogin") { r ->
            checkSms(r.s("mobile"), r.s("captcha"))
            Ok(loginInfo(users.values.find { it.mobile == r.s("mobile") } ?: throw Fail(2, "该手机号尚未注册，请先注册")), "登录成功")
        }
        on("api/user/register") { r ->
            val mobile = r.s("mobile")
            if (mobile.isEmpty() || r.s("password").isEmpty()) throw Fail(1, "请输入手机号和密码")
            if (users.values.any { it.mobile == mobile }) throw Fail(1, "该手机号已注册")
            val u = User(nid(), mobile, r.s("password"), r.s("nickname").ifEmpty { "浪花${mobile.takeLast(4)}" }, r.s("avatar").ifEmpty { img("avatar") }, r.s("intro"))
            u.openid = r.s("openid"); u.unionid = r.s("unionid")
            val city = areaByName(r.s("city"), 2)
            u.cityId = city?.id ?: 0; u.countryId = areaByName(r.s("country"), 1)?.id ?: city?.pid ?: 0
            users[u.id] = u
            Ok(loginInfo(u), "注册成功")
        }
        on("api/sms/send") { r ->
            if (r.s("mobile").isEmpty()) throw Fail(1, "请输入手机号")
            sms[r.s("mobile")] = "%04d".format(rnd.nextInt(10000))
            Ok(null, "发送成功")
        }
        on("api/sms/check") { r -> checkSms(r.s("mobile"), r.s("captcha")); Ok(null, "验证成功") }
        on("api/token/check") { r -> r.me(); mapOf("token" to r.token, "expires_in" to 2592000) }
        on("api/token/refresh") { r -> mapOf("token" to (loginInfo(r.me())["userinfo"] as Map<*, *>)["token"], "expires_in" to 2592000) }
        on("api/user/logout") { r -> r.me(); tokens.remove(r.token); Ok(null, "已退出登录") }
        on("api/user/info") { r ->
            val u = if (r.s("id").isEmpty()) r.me() else users[r.i("id")] ?: throw Fail(1, "用户不存在")
            mapOf("userinfo" to userInfo(u, r.viewer), "service_tool_list" to (if (r.s("get_service_tool") != "1") emptyList() else arr("service_tools").map {
                mapOf("id" to it[0].asInt, "name" to it[1].asString, "url" to it[2].asString, "image" to img("tool${it[0]}"), "status" to 1, "weigh" to 0, "createtime" to started)
            }))
        }
        on("api/user/avatar") { r -> r.me().avatar = r.s("avatar"); Ok(null, "修改成功") }
        on("api/user/background") { r -> r.me().background = r.s("background"); Ok(null, "修改成功") }
        on("api/user/gender") { r -> r.me().gender = r.i("gender"); Ok(null, "修改成功") }
        on("api/user/birth") { r -> r.me().birth = r.s("birth"); Ok(null, "修改成功") }
        on("api/user/intro") { r -> r.me().intro = r.s("intro"); Ok(null, "修改成功") }
        on("api/validate/checkNickname") { r ->
            if (users.values.any { it.id != r.viewer && it.nickname == r.s("nickname") }) throw Fail(1, "该昵称已被使用")
            Ok(null, "昵称可用")
        }
        on("api/user/nickname") { r ->
            val u = r.me()
            if (r.s("nickname").isEmpty()) throw Fail(1, "请输入昵称")
            if (users.values.any { it.id != u.id && it.nickname == r.s("nickname") }) throw Fail(1, "该昵称已被使用")
            if (now() - u.nicknametime < 30 * 86400) throw Fail(1, "30天内只能修改一次昵称")
            u.nickname = r.s("nickname"); u.nicknametime = now()
            Ok(null, "修改成功")
        }
        on("api/user/school") { r -> r.me().schoolId = schools[r.i("school_id")]?.get(0)?.asInt ?: throw Fail(1, "学校不存在"); Ok(null, "修改成功") }
        on("api/user/changemobile") { r ->
            val u = r.me()
            checkSms(r.s("mobile"), r.s("captcha"))
            if (users.values.any { it.id != u.id && it.mobile == r.s("mobile") }) throw Fail(1, "该手机号已被绑定")
            u.mobile = r.s("mobile"); Ok(null, "修改成功")
        }
        on("api/user/resetpwd") { r ->
            checkSms(r.s("mobile"), r.s("captcha"))
            val u = users.values.find { it.mobile == r.s("mobile") } ?: throw Fail(1, "该手机号尚未注册")
            if (r.s("newpassword").isEmpty()) throw Fail(1, "请输入新密码")
            u.password = r.s("newpassword"); Ok(null, "密码修改成功")
        }
        on("api/user/wechat") { r ->
            val u = r.me()
            if (users.values.any { it.id != u.id && it.openid == r.s("openid") }) throw Fail(1, "该微信已绑定其他账号")
            u.openid = r.s("openid"); Ok(null, "绑定成功")
        }
        on("api/user/set") { r -> r.me().let { mapOf("post_show" to it.postShow, "comment_show" to it.commentShow, "message_limit" to it.messageLimit, "message_receive" to it.messageReceive) } }
        on("api/user/postShow") { r -> r.me().postShow = r.i("type"); null }
        on("api/user/commentShow") { r -> r.me().commentShow = r.i("type"); null }
        on("api/user/messageLimit") { r -> r.me().messageLimit = r.i("type"); null }
        on("api/user/messageReceive") { r -> r.me().messageReceive = r.i("type"); null }
        on("api/opinion/submit") { r ->
            if (r.s("content").isEmpty()) throw Fail(1, "请输入反馈内容")
            feedback += mapOf("user_id" to "${r.viewer}", "mobile" to r.s("mobile"), "content" to r.s("content"), "images" to r.s("images"))
            Ok(null, "提交成功")
        }
        on("api/common/upload") { r ->
            val (fn, bytes) = r.file ?: throw Fail(1, "请选择文件")
            val name = "uploads/${nid()}.${fn.substringAfterLast('.', "bin").ifEmpty { "bin" }}"
            files[name] = bytes
            Ok(mapOf("url" to base + name, "fullurl" to base + name), "上传成功")
        }
        on("api/common/config") { mapOf("config_list" to d.getAsJsonObject("config").deepCopy().apply { add("hole_avatar", d.get("hole_heads")) }) }
        on("api/common/banner") { r -> mapOf("banner_list" to banners(r.i("position", 1)).take(r.i("limit").let { if (it > 0) it else 100 }).map { bannerRow(it) }) }
        on("api/common/zoneCode") { arr("zone_codes").map { mapOf("id" to it[0].asInt, "name" to it[1].asString, "en" to it[2].asString, "pinyin" to it[3].asString, "short" to it[4].asString, "tel" to it[5].asInt) } }
        on("api/common/area") { r ->
            val lv = r.i("level"); val pid = r.i("pid")
            mapOf("list" to areas.values.filter { (lv == 0 || it.level == lv) && (pid == 0 || it.pid == pid) && (r.i("recommend") != 1 || it.recommend == 1) }.map { areaRow(it) })
        }
        on("api/common/areaId") { r ->
            val city = areaByName(r.s("city"), 2)
            val country = areaByName(r.s("country"), 1) ?: city?.let { areas[it.pid] } ?: throw Fail(1, "暂未开通该地区")
            mapOf("city_id" to (city ?: country).id, "country_id" to country.id)
        }

        // schools and student verification
        on("api/school/list") { r ->
            mapOf("school_list" to schools.values.filter { s -> inArea(s[1].asInt, r.s("city_id")) && s[2].asString.contains(r.s("name")) && (r.s("recommend") != "1" || s[4].asInt == 1) }.map { schoolRow(it) })
        }
        on("api/school/info") { r -> mapOf("school_info" to schoolRow(schools[r.i("id")] ?: throw Fail(1, "学校不存在"))) }
        on("api/forum/getSchoolListByPostsName") { r -> mapOf("school_list" to schoolsMatching(r.s("posts_name")).map { schoolRow(it) }) }
        on("api/school/major_list") { r -> mapOf("major_list" to d.getAsJsonArray("majors").map { it.asString }.filter { it.contains(r.s("name")) }) }
        on("api/school/confirm") { r ->
            val u = r.me()
            val s = schools[r.i("school_id")] ?: throw Fail(1, "请选择学校")
            if (r.s("name").isEmpty() || r.s("no").isEmpty() || r.s("major").isEmpty()) throw Fail(1, "请填写完整的认证信息")
            students[u.id] = linkedMapOf("id" to nid(), "user_id" to u.id, "name" to r.s("name"), "no" to r.s("no"), "major" to r.s("major"),
                "school_id" to s[0].asInt, "school_name" to s[2].asString, "status" to 1, "createtime" to now(), "confirmtime" to now())
            u.schoolId = s[0].asInt
            Ok(null, "认证成功")
        }
        on("api/school/student") { r -> mapOf("student" to (students[r.me().id] ?: throw Fail(1, "尚未进行学生认证"))) }

        // follows
        on("api/fans/concern") { r ->
            val u = r.me(); val id = r.i("concern_user_id")
            if (id == u.id) throw Fail(1, "不能关注自己")
            users[id] ?: throw Fail(1, "用户不存在")
            if (follows.add(u.id to id)) nid().let { notices[it] = Notice(it, id, 0, u.id, 0) }
            Ok(null, "关注成功")
        }
        on("api/fans/unconcern") { r -> follows.remove(r.me().id to r.i("concern_user_id")); Ok(null, "已取消关注") }
        on("api/fans/list") { r ->
            val me = r.me().id
            val ids = when (r.i("type")) {
                1 -> follows.filter { it.first == me }.map { it.second }
                2 -> follows.filter { it.second == me }.map { it.first }
                else -> follows.filter { it.first == me && (it.second to me) in follows }.map { it.second }
            }
            mapOf("list" to pageOf(ids.reversed().mapNotNull { users[it] }.filter { it.nickname.contains(r.s("nickname")) }.map { fanRow(it, me) }, r, 15))
        }
        on("api/fans/recommend") { r ->
            val me = r.viewer
            mapOf("recommend_list" to pageOf(users.values.filter { it.id != me && it.nickname.contains(r.s("nickname")) }.sortedByDescending { it.id }.map { fanRow(it, me) }, r, 15))
        }

        // posts
        on("api/forum/list") { r ->
            val q = r.s("name"); val c1 = r.i("category_id_1"); val c2 = r.i("category_id_2")
            if (r.s("type") == "5" && q.isNotEmpty()) keywords[q] = (keywords[q] ?: 0) + 1
            postList(r, forum().filter { p ->
                when (r.s("type")) {
                    "1" -> p.video.isNotEmpty()
                    "3" -> (c1 == 0 || p.cat1 == c1) && (c2 == 0 || p.cat2 == c2) && inArea(p, r.s("city_id"))
                    "4" -> p.schoolId == r.i("school_id")
                    "5" -> inArea(p, r.s("city_id"))
                    else -> true
                }
            })
        }
        on("api/forum/viewLog") { r -> postList(r, visits[r.me().id]?.keys?.reversed()?.mapNotNull { posts[it] } ?: emptyList()) }
        on("api/forum/emptyViewLog") { r -> visits.remove(r.me().id); Ok(null, "已清空") }
        on("api/forum/myCreate") { r -> val id = r.s("user_id").toIntOrNull() ?: r.me().id; postList(r, forum().filter { it.userId == id }) }
        on("api/forum/myCollect") { r -> val me = r.me().id; postList(r, forum().filter { me in it.collects }) }
        on("api/forum/videoPlay") { r -> post(r.i("id")).browse++; null }
        on("api/forum/info") { r ->
            val p = post(r.i("id")); visit(r, p)
            mapOf("posts" to postRow(p, r.viewer, true), "vote_list" to p.votes.map { voteRow(it, r.viewer) })
        }
        on("api/forum/create") { r ->
            val u = r.me()
            if (r.i("type") == 3 && u.holeNick.isEmpty()) throw Fail(1, "请先设置树洞身份")
            val p = Post(nid(), u.id)
            fill(p, r)
            posts[p.id] = p
            Ok(mapOf("id" to p.id), "发布成功")
        }
        on("api/forum/edit") { r ->
            val p = post(r.i("id"))
            if (p.userId != r.me().id) throw Fail(1, "只能编辑自己的帖子")
            fill(p, r); p.updatetime = now()
            Ok(null, "修改成功")
        }
        on("api/forum/del") { r ->
            val p = post(r.i("id"))
            if (p.userId != r.me().id) throw Fail(1, "只能删除自己的帖子")
            posts.remove(p.id); Ok(null, "删除成功")
        }
        on("api/forum/collect") { r -> post(r.i("id")).collects += r.me().id; Ok(null, "收藏成功") }
        on("api/forum/unCollect") { r -> post(r.i("id")).collects -= r.me().id; Ok(null, "已取消收藏") }
        on("api/forum/like") { r -> post(r.i("id")).likes += r.me().id; Ok(null, "点赞成功") }
        on("api/forum/unlike") { r -> post(r.i("id")).likes -= r.me().id; Ok(null, "已取消点赞") }
        on("api/forum/vote") { r ->
            val u = r.me()
            val v = posts.values.flatMap { it.votes }.find { it.id == r.i("vote_id") } ?: throw Fail(1, "投票不存在")
            if (v.options.any { u.id in it.voters }) throw Fail(1, "您已经投过票了")
            val chosen = v.options.filter { it.id in ids(r.s("option_ids")) }
            if (chosen.isEmpty()) throw Fail(1, "请选择选项")
            chosen.forEach { it.voters += u.id }
            Ok(null, "投票成功")
        }
        on("api/forum/category") { r ->
            // The same entries for every keyword: the school and market entries and each category, in the
            // order the search screen relies on.
            val order = r.user?.sort ?: emptyList()
            val cats = objs("categories")
                .sortedBy { c -> order.indexOf(c.get("id").asInt).let { if (it < 0) Int.MAX_VALUE else it } }
            mapOf("category_list" to cats.map { c ->
                val id = c.get("id").asInt
                linkedMapOf("id" to id, "name" to c.str("name"), "image" to img("cat$id"), "son_category" to c.getAsJsonArray("son").map { it.asJsonArray }.map {
                    mapOf("id" to it[0].asInt, "name" to it[1].asString, "image" to img("cat${it[0]}"))
                })
            }, "other" to mapOf("has_school" to 1, "has_market" to 1))
        }
        on("api/forum/mySort") { r -> r.me().sort = ids(r.s("category_ids")); Ok(null, "保存成功") }
        on("api/forum/search") { r ->
            val hide = hidden(r)
            mapOf("banner" to banners(4).filter { it.get("id").asInt !in hide }.map { bannerRow(it) },
                "keywords_list" to keywords.entries.sortedByDescending { it.value }.take(10).mapIndexed { i, (k, v) ->
                    mapOf("id" to i + 1, "name" to k, "times" to v, "ishot" to flag(i < 3), "image" to "", "weigh" to 0)
                })
        }

        // comments
        on("api/comment/create") { r ->
            val u = r.me(); val p = post(r.i("posts_id"))
            if (r.s("content").isEmpty()) throw Fail(1, "请输入评论内容")
            val parent = comments[r.i("re_comment_id")]
            val id = nid()
            val c = Comment(id, p.id, u.id, r.s("content"), parent?.id ?: 0, parent?.rootId ?: id, r.s("friend_ids"), parent?.userId ?: p.userId)
            comments[id] = c
            if (c.noticeUser != u.id) nid().let { notices[it] = Notice(it, c.noticeUser, if (parent == null) 1 else 2, u.id, id) }
            Ok(null, "评论成功")
        }
        on("api/comment/list") { r ->
            val all = comments.values.filter { it.postId == r.i("posts_id") }
            mapOf("comment_count" to all.size, "comment_list" to pageOf(all.filter { it.reId == 0 }.sortedByDescending { it.id }.map { c ->
                commentRow(c, r.viewer).apply { put("re_comment", all.filter { it.rootId == c.id && it.id != c.id }.maxByOrNull { it.id }?.let { commentRow(it, r.viewer) }) }
            }, r, 15))
        }
        on("api/comment/info") { r ->
            val c = comments[r.i("id")] ?: throw Fail(1, "评论不存在")
            mapOf("comment" to commentRow(c, r.viewer), "re_comment_list" to pageOf(comments.values.filter { it.rootId == c.rootId && it.id != c.rootId }.map { x ->
                commentRow(x, r.viewer).apply { put("from_comment", comments[x.reId]?.let { commentRow(it, r.viewer) }) }
            }, r, 1000))
        }
        on("api/comment/del") { r ->
            val c = comments[r.i("id")] ?: throw Fail(1, "评论不存在")
            if (c.userId != r.me().id) throw Fail(1, "只能删除自己的评论")
            comments.values.removeIf { it.id == c.id || (c.reId == 0 && it.rootId == c.id) }
            Ok(null, "删除成功")
        }
        on("api/comment/like") { r -> (comments[r.i("id")] ?: throw Fail(1, "评论不存在")).likes += r.me().id; Ok(null, "点赞成功") }
        on("api/comment/unlike") { r -> (comments[r.i("id")] ?: throw Fail(1, "评论不存在")).likes -= r.me().id; Ok(null, "已取消点赞") }
        on("api/comment/myCreate") { r ->
            val id = r.s("user_id").toIntOrNull() ?: r.me().id
            mapOf("comment_list" to pageOf(comments.values.filter { it.userId == id && it.content.contains(r.s("name")) && posts[it.postId] != null }.sortedByDescending { it.id }.map { c ->
                val p = posts[c.postId]!!
                commentRow(c, r.viewer).apply { put("posts", mapOf("id" to p.id, "name" to p.name, "covers" to p.covers, "user_id" to p.userId, "nickname" to users[p.userId]?.nickname)) }
            }, r))
        }

        // notices, activities, tasks
        on("api/notice/index") { r ->
            val u = r.me()
            val mine = notices.values.filter { it.to == u.id }.sortedByDescending { it.id }
            val fan = mine.firstOrNull { it.kind == 0 && (it.from to u.id) in follows && (u.id to it.from) !in follows }?.let { n ->
                row("id" to n.id, "type" to 0, "user_id" to n.from, "nickname" to users[n.from]?.nickname, "avatar" to users[n.from]?.avatar,
                    "notice_user_id" to u.id, "createtime" to n.time, "createtime_text" to ts(n.time))
            }
            val rows = mine.filter { it.kind != 0 }.mapNotNull { n ->
                val c = comments[n.commentId] ?: return@mapNotNull null
                val p = posts[c.postId]
                row("id" to n.id, "type" to n.kind, "user_id" to n.from, "nickname" to users[n.from]?.nickname, "avatar" to users[n.from]?.avatar,
                    "content" to c.content, "posts_id" to c.postId, "posts" to p?.let { mapOf("id" to it.id, "name" to it.name) }, "name" to (p?.name ?: ""),
                    "re_comment_id" to c.reId, "notice_user_id" to u.id, "like_num" to c.likes.size, "createtime" to n.time, "createtime_text" to ts(n.time))
            }
            val sys = sysNotices.filter { it.id > u.sysCleared }.maxByOrNull { it.id }
            mapOf("fans" to fan, "new_notice" to (sys?.name ?: ""), "comment_list" to pageOf(rows, r, ads = feedAds(hidden(r))))
        }
        on("api/notice/list") { r ->
            val u = r.me()
            val list = sysNotices.filter { it.id > u.sysCleared }.sortedByDescending { it.id }
            val out = list.map {
                mapOf("id" to it.id, "user_id" to 0, "name" to it.name, "content" to it.content, "join_id" to it.joinId, "join_json" to emptyList<Any>(),
                    "isread" to flag("${u.id}:${it.id}" in sysRead), "readtime" to 0, "status" to 1, "type" to 1, "createtime" to it.time, "createtime_text" to ts(it.time))
            }
            list.forEach { sysRead += "${u.id}:${it.id}" }
            mapOf("notice_list" to out)
        }
        on("api/notice/del") { r ->
            val u = r.me()
            when (r.s("type")) {
                "1", "3" -> notices[r.i("id")]?.takeIf { it.to == u.id }?.let { notices.remove(it.id) } ?: throw Fail(1, "通知不存在")
                "2" -> u.sysCleared = seq
            }
            Ok(null, "删除成功")
        }
        on("api/activ/list") { r ->
            mapOf("activ_list" to pageOf(arr("activities").map { mapOf("id" to it[0].asInt, "name" to it[1].asString, "url" to it[2].asString, "posts_id" to it[3].asInt, "image" to img("activ${it[0]}_750x300")) }, r))
        }
        on("api/task/list") { r -> val done = r.i("type") == 2; pageOf(tasks(r.me()).filter { (it["status"] == 1) == done }, r) }

        // tree hole
        on("api/tree_hole/getNickname") { val n = d.getAsJsonArray("hole_names"); mapOf("nickname" to n[0].asJsonArray.toList().random().asString + n[1].asJsonArray.toList().random().asString + rnd.nextInt(100)) }
        on("api/tree_hole/editUser") { r ->
            val u = r.me()
            if (r.s("nickname").isEmpty()) throw Fail(1, "请输入昵称")
            u.holeNick = r.s("nickname"); u.holeAvatar = r.s("avatar").ifEmpty { d.getAsJsonArray("hole_heads")[0].asString }; u.holeGender = r.i("gender")
            Ok(null, "保存成功")
        }
        on("api/tree_hole/getUser") { r ->
            val u = r.me()
            mapOf("userinfo" to if (u.holeNick.isEmpty()) null else mapOf("user_id" to u.id, "nickname" to u.holeNick, "avatar" to u.holeAvatar, "gender" to u.holeGender))
        }
        on("api/tree_hole/list") { r -> postList(r, newest { it.type == 3 && (r.i("type") != 2 || inArea(it, r.s("city_id"))) }) }
        on("api/tree_hole/myCreate") { r -> val me = r.me().id; postList(r, newest { it.type == 3 && it.userId == me }) }
        on("api/tree_hole/myCollect") { r -> val me = r.me().id; postList(r, newest { it.type == 3 && me in it.collects }) }

        // flea market
        on("api/market/category") {
            mapOf("category_list" to arr("market_categories").map {
                mapOf("id" to it[0].asInt, "name" to it[1].asString, "price_unit" to it[2].asString, "left_color" to it[3].asString, "description" to it[4].asString,
                    "image" to img("market${it[0]}"), "status" to 1, "weigh" to 0, "createtime" to started, "updatetime" to started)
            })
        }
        on("api/market/list") { r ->
            val c = r.i("category_id")
            postList(r, newest { it.type == 9 && (c == 0 || it.cat1 == c) && inArea(it, r.s("city_id")) }, false)
        }
        on("api/market/info") { r -> val p = post(r.i("id")); visit(r, p); mapOf("posts" to postRow(p, r.viewer, true)) }

        // chat
        on("api/new_message/history") { r ->
            val me = r.me().id; val o = r.i("to_user_id"); val per = 20
            val all = visibleMsgs(me).filter { other(it, me) == o }
            val page = max(1, r.i("page", 1)); val end = all.size - (page - 1) * per
            mapOf("messge_list" to mapOf("current_page" to page, "data" to (if (end <= 0) emptyList() else all.subList(max(0, end - per), end)).map { msgRow(it) },
                "last_page" to max(1, (all.size + per - 1) / per), "per_page" to per, "total" to all.size))
        }
        on("api/new_message/delMessage") { r ->
            val me = r.me().id
            (msgs[r.i("id")]?.takeIf { it.from == me || it.to == me } ?: throw Fail(1, "消息不存在")).hiddenFor += me
            Ok(null, "删除成功")
        }
        on("api/new_message/delRoom") { r ->
            val me = r.me().id
            val key = rooms.entries.find { it.value == r.i("id") && it.key.first == me }?.key ?: throw Fail(1, "会话不存在")
            roomCleared[key] = seq
            Ok(null, "删除成功")
        }
        on("api/message/send") { r ->
            val m = send(r.me(), r.i("to_user_id"), r.s("content"), r.i("type", 1), r.s("second").ifEmpty { "0" }, r.i("filesize"))
            mapOf("message_id" to "${m.id}")
        }
        on("api/message/joinRoom") { r -> val me = r.me().id; rooms.getOrPut(me to r.i("to_user_id")) { nid() }; mapOf("isrefuse" to flag((r.i("to_user_id") to me) in blocks)) }
        on("api/message/exitRoom") { r -> r.me(); null }
        on("api/new_message/refuse") { r -> blocks += r.me().id to r.i("to_user_id"); Ok(null, "已屏蔽") }
        on("api/new_message/unRefuse") { r -> blocks -= r.me().id to r.i("to_user_id"); Ok(null, "已取消屏蔽") }
        on("api/new_message/refuseStatus") { r -> mapOf("isrefuse" to flag((r.me().id to r.i("to_user_id")) in blocks)) }
    }

    companion object {
        const val JSON = "application/json;charset=utf-8"
        fun now() = (System.currentTimeMillis() / 1000).toInt()
        fun flag(b: Boolean) = if (b) 1 else 0
        fun dec(s: String): String = URLDecoder.decode(s, "UTF-8")
        fun JsonObject.str(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

        fun readData(): String {
            val f = File("stubs/server/com/lannotor/waves/stubserver/waves-data.json")
            if (f.isFile) return f.readText()
            return StubServer::class.java.getResourceAsStream("waves-data.json")?.reader()?.readText() ?: error("waves-data.json not found: ${f.absolutePath}")
        }
    }
}
