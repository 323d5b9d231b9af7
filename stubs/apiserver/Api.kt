// Stand-in for the app's API server: the endpoints of shared/API.md over an in-memory store (users,
// balances and ledgers, spins, coupons, likes, views, notifications) and the admin content of
// content.json. ApiServer.kt does the HTTP part. Rules the real server kept to itself are chosen
// here and written beside the code that applies them.
package apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class User(
    val id: String, var name: String, var email: String, var mobile: String, var password: String,
    var dob: String, var gender: String, val referralCode: String, val parentId: String?, val token: String
) {
    var image = ""                      // path under the base, "" for none
    var fcmToken = ""                   // the push token the app sent last (FCM, fcm_token)
    var balance: BigDecimal = BigDecimal.ZERO
    var withdrawn: BigDecimal = BigDecimal.ZERO
    var blocked = false
    var showToUpline = "0"
    var showToDownline = "0"
    var bank: JSONObject? = null        // {bank, account, "holder name", ifsc}
    var lastCheckIn: LocalDate? = null
    var lastTransfer: LocalDate? = null
    var spinDay: LocalDate? = null
    var spinsLeft = 0
    var extraTaken = false
    var coins = 0
    var couponDay: LocalDate? = null
    val coupons = ArrayList<Coupon>()   // newest first
    val ledger = ArrayList<JSONObject>() // My Balance rows, newest first
    val notes = ArrayList<JSONObject>()  // notifications, newest first
    val pointedVideos = HashSet<String>()

    /** Network rule: a member is active once anything was credited to their balance. */
    val active get() = ledger.any { it.getString("bal_mod") != "Withdraw" }
}

class Coupon(val id: String, val amount: BigDecimal, var used: Boolean = false)

class Media(val id: String, val url: String, val thumbnail: String) {
    val likes = HashSet<String>()
    var views = 0
    var shares = 0
}

class Category(val id: String, val name: String, val items: List<Media>)

class Api(private val base: String) {

    private val content = JSONObject(
        Api::class.java.getResourceAsStream("/apiserver/content.json")!!.reader(Charsets.UTF_8).readText()
    )
    private val settings = content.getJSONObject("settings")
    private val spinCfg = content.getJSONObject("spin")
    private val users = LinkedHashMap<String, User>()
    private val files = HashMap<String, ByteArray>()
    private val imageCats = categories("image_categories", "image_id", "image_name")
    private val videoCats = categories("video_categories", "video_id", "video_name")
    private var couponSeq = 0

    private val routes = mapOf<String, (Req) -> JSONObject>(
        "userlogin" to ::login, "userregister" to ::register, "forgotpassword" to ::forgotPassword,
        "home" to ::home, "DailyCheckIn" to ::dailyCheckIn, "promoff" to { _: Req -> single(JSONObject().put("offer", banners("promo", "link"))) },
        "mybal" to { r: Req -> JSONObject().put("data", JSONArray(user(r).ledger)) },
        "checkpass" to ::checkPass, "wthbal" to ::withdraw, "viewuserdetails" to ::viewBank, "addbank" to ::addBank,
        "tree" to ::tree, "tooglechange" to ::toggle, "Level1" to ::levelOne,
        "updateprofile" to ::updateProfile, "changepassword" to ::changePassword,
        "faq" to { _: Req -> JSONObject().put("data", content.getJSONArray("faq")) },
        "lootoffer" to { _: Req -> JSONObject().put("data", content.getJSONArray("lootoffer")) },
        "shoppingoffer" to { _: Req -> JSONObject().put("data", content.getJSONArray("shoppingoffer")) },
        "imagecategory" to { _: Req -> categoryList(imageCats, "image_id", "image_name") },
        "videocategory" to { _: Req -> categoryList(videoCats, "video_id", "video_name") },
        "imagelist" to { r: Req -> mediaList(r, imageCats, false) }, "videolist" to { r: Req -> mediaList(r, videoCats, true) },
        "imagelike" to { r: Req -> like(r, imageCats, "ImageId") }, "videolike" to { r: Req -> like(r, videoCats, "VideoId") },
        "updatewhatsapp" to ::whatsappShare, "updatevideoview" to ::videoView, "videopoint" to ::videoPoint,
        "spin" to ::spin, "spincheck" to ::spinCheck, "FreeSpinUpdate" to ::freeSpins, "redeemSpin" to ::redeemSpin,
        "GetCoupon" to ::coupons, "CouponUsed" to ::couponUsed,
        "GetNotification" to { r: Req -> JSONObject().put("data", JSONArray(user(r).notes)) },
        "TransferToMain" to ::transferToMain
    )

    /** The reply for endpoint [name], or null when there is no such endpoint. */
    fun call(name: String, r: Req): JSONObject? {
        val handler = routes[name] ?: return null
        return synchronized(this) {
            try {
                handler(r).put("status", true)
            } catch (e: Fail) {
                JSONObject().put("status", false).put("msg", e.message)
            }
        }
    }

    /** The HTML pages: terms, aboutus (under the API path) and privacy_policy (at the root). */
    fun page(name: String): String? =
        if (name in setOf("terms", "aboutus", "privacy_policy")) content.getJSONObject("pages").getString(name) else null

    fun fcmToken(userId: String): String? = synchronized(this) { users[userId]?.fcmToken }

    /** An uploaded file, else one of the media files (media/) that content.json names. */
    fun file(path: String): ByteArray? = synchronized(this) { files[path] }
        ?: Api::class.java.getResourceAsStream("/apiserver/media/$path")?.use { it.readBytes() }

    fun setBlocked(userId: String, blocked: Boolean) = synchronized(this) {
        (users[userId] ?: throw IllegalArgumentException("no user $userId")).blocked = blocked
    }

    // ---- helpers ----

    private fun today() = LocalDate.now()
    private fun abs(path: String) = if (path == "" || path.startsWith("http")) path else base + path
    private fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    private fun setting(name: String) = BigDecimal(settings.getString(name))
    private fun single(row: JSONObject) = JSONObject().put("data", JSONArray().put(row))

    /** The user that user_id (or UserID) names, checked against the token in SecrateKey. */
    private fun user(r: Req, allowBlocked: Boolean = false): User {
        val u = users[r.p("user_id").ifEmpty { r.p("UserID") }] ?: throw Fail("Unknown user")
        if (u.token != r.p("SecrateKey")) throw Fail("Invalid secret key")
        if (u.blocked && !allowBlocked) throw Fail("You are blocked by admin")
        return u
    }

    private fun notify(u: User, module: String, text: String) {
        val date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        u.notes.add(0, JSONObject().put("Module", module).put("Notification", text).put("Date", date))
    }

    private fun ledger(u: User, mod: String, amount: BigDecimal, status: String) {
        u.ledger.add(0, JSONObject().put("bal_mod", mod).put("bal_amt", money(amount))
            .put("bal_date", today().toString()).put("Status", status))
    }

    /** Every earning goes through here: balance, a ledger row and a notification. */
    private fun credit(u: User, mod: String, amount: BigDecimal, module: String, what: String) {
        u.balance += amount
        ledger(u, mod, amount, "")
        notify(u, module, "$what: ${money(amount)} added to your balance")
    }

    private fun banners(key: String, linkKey: String) = JSONArray().apply {
        val list = content.getJSONArray(key)
        for (i in 0 until list.length()) {
            val b = list.getJSONObject(i)
            put(JSONObject().put("images", abs(b.getString("images"))).apply { if (b.has(linkKey)) put(linkKey, b.getString(linkKey)) })
        }
    }

    private fun profile(u: User) = JSONObject().put("user_id", u.id).put("name", u.name).put("email", u.email)
        .put("mobile no", u.mobile).put("gender", u.gender).put("dob", u.dob).put("UserImage", abs(u.image))

    // ---- account ----

    private fun login(r: Req): JSONObject {
        val login = r.need("Email").trim()
        val u = users.values.firstOrNull { it.email.equals(login, true) || it.mobile == login }
            ?: throw Fail("No account with this email or mobile")
        if (u.password != r.p("Password")) throw Fail("Wrong password")
        u.fcmToken = r.p("fcm_token")
        return JSONObject().put("msg", "Login successful")
            .put("data", profile(u).put("referral code", u.referralCode).put("token", u.token))
    }

    private fun register(r: Req): JSONObject {
        val name = r.need("Name")
        val email = r.need("Email").trim()
        val mobile = r.need("Mobile_no").trim()
        val password = r.need("Password")
        if (users.values.any { it.email.equals(email, true) }) throw Fail("Email already registered")
        if (users.values.any { it.mobile == mobile }) throw Fail("Mobile number already registered")
        // "aaaaa" is what the app sends when no referral code was typed.
        val code = r.p("Referral_code").trim()
        val parent = if (code == "" || code == "aaaaa") null
        else users.values.firstOrNull { it.referralCode.equals(code, true) } ?: throw Fail("Invalid referral code")
        val id = (users.size + 1).toString()
        val u = User(id, name, email, mobile, password, r.p("Dob"), r.p("Gender"), newReferralCode(), parent?.id, UUID.randomUUID().toString())
        u.fcmToken = r.p("FCM")
        users[id] = u
        return single(JSONObject().put("ID", id).put("ReferralCode", u.referralCode).put("token", u.token))
            .put("msg", "Registered successfully")
    }

    private fun newReferralCode(): String {
        while (true) {
            val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
            if (users.values.none { it.referralCode == code }) return code
        }
    }

    /** No mail leaves this machine: the reply only says whether the address has an account. */
    private fun forgotPassword(r: Req): JSONObject {
        val email = r.need("email").trim()
        val u = users.values.firstOrNull { it.email.equals(email, true) } ?: throw Fail("No account with this email")
        return JSONObject().put("msg", "Password reset instructions sent to ${u.email}")
    }

    private fun checkPass(r: Req): JSONObject {
        if (user(r).password != r.p("password")) throw Fail("Wrong password")
        return JSONObject().put("msg", "Password verified")
    }

    private fun changePassword(r: Req): JSONObject {
        val u = user(r)
        if (u.password != r.p("Password")) throw Fail("Old password is wrong")
        u.password = r.need("NewPassword")
        return JSONObject().put("msg", "Password changed")
    }

    private fun updateProfile(r: Req): JSONObject {
        val u = user(r)
        val email = r.need("Email").trim()
        val mobile = r.need("Mobile_no").trim()
        if (users.values.any { it !== u && it.email.equals(email, true) }) throw Fail("Email already used by another account")
        if (users.values.any { it !== u && it.mobile == mobile }) throw Fail("Mobile number already used by another account")
        u.name = r.need("Name")
        u.email = email
        u.mobile = mobile
        u.dob = r.p("Dob")
        u.gender = r.p("Gender")
        r.files["user_image"]?.let { f ->
            val path = "uploads/users/${u.id}-${files.size + 1}.${f.fileName.substringAfterLast('.', "jpg")}"
            files[path] = f.bytes
            u.image = path
        }
        return single(profile(u)).put("msg", "Profile updated")
    }

    // ---- home, balance, withdrawal ----

    private fun home(r: Req): JSONObject {
        val u = user(r, allowBlocked = true)
        // Only the amounts the balance covers are offered.
        val amounts = settings.getJSONArray("withdraw_amounts")
        val offered = (0 until amounts.length()).map { BigDecimal(amounts.getString(it)) }.filter { it <= u.balance }
        val d = JSONObject()
            .put("MintWithBalance", money(setting("min_withdraw")))
            .put("referral_code", u.referralCode)
            .put("mybalance", money(u.balance))
            .put("expectedmonthlyincome", money(levels(u).sumOf { it.payout }))
            .put("withdrawlamount", money(u.withdrawn))
            .put("WithAmountAvail", JSONArray(offered.map { money(it) }))
            .put("festive", banners("festive", "url"))
            .put("offer", banners("offer", "link"))
            .put("today_check_in", u.lastCheckIn == today())
            .put("blocked_user_status", if (u.blocked) "1" else "0")
        val social = content.getJSONObject("social")
        for (key in social.keys()) d.put(key, social.getString(key))
        return single(d).put("contact", content.getJSONObject("contact"))
    }

    private fun dailyCheckIn(r: Req): JSONObject {
        val u = user(r)
        if (u.lastCheckIn == today()) throw Fail("You have already checked in today")
        u.lastCheckIn = today()
        credit(u, "MainAmount", setting("checkin_reward"), "CheckIn", "Daily check-in")
        return JSONObject().put("Balance", money(u.balance)).put("msg", "Check-in done, ${money(setting("checkin_reward"))} added")
    }

    /** The daily timer's reward, once a day. */
    private fun transferToMain(r: Req): JSONObject {
        val u = user(r)
        if (u.lastTransfer == today()) throw Fail("Today's timer reward was already added")
        u.lastTransfer = today()
        credit(u, "MainAmount", setting("timer_reward"), "MainAmount", "Daily timer")
        return JSONObject().put("data", money(u.balance)).put("msg", "${money(setting("timer_reward"))} added to your balance")
    }

    /** Type 1 pays to the Paytm (mobile) number, type 2 to the saved bank account; rows stay pending ("0"). */
    private fun withdraw(r: Req): JSONObject {
        val u = user(r)
        val amount = r.p("amount").toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO } ?: throw Fail("Invalid amount")
        val type = r.p("type")
        if (type != "1" && type != "2") throw Fail("Unknown withdrawal type")
        if (amount < setting("min_withdraw")) throw Fail("Minimum withdrawal is ${money(setting("min_withdraw"))}")
        if (amount > u.balance) throw Fail("Amount is greater than balance")
        if (type == "1" && u.mobile.isBlank()) throw Fail("Add a mobile number first")
        if (type == "2" && u.bank == null) throw Fail("Add bank details first")
        u.balance -= amount
        u.withdrawn += amount
        ledger(u, "Withdraw", amount, "0")
        return JSONObject().put("balance", money(u.balance))
            .put("msg", "Withdrawal of ${money(amount)} to ${if (type == "1") "Paytm" else "bank"} requested")
    }

    private fun viewBank(r: Req): JSONObject {
        val bank = user(r).bank ?: throw Fail("No bank details added yet")
        return single(bank)
    }

    private fun addBank(r: Req): JSONObject {
        val u = user(r)
        u.bank = JSONObject().put("bank", r.need("BankName")).put("holder name", r.need("Account_holder_name"))
            .put("account", r.need("Account_no")).put("ifsc", r.need("Ifsc").uppercase())
        return JSONObject().put("msg", "Bank details saved")
    }

    // ---- network ----

    class Level(val members: List<User>, rate: BigDecimal) {
        val active = members.count { it.active }
        val payout: BigDecimal = rate * BigDecimal(active)
    }

    /** Level n holds the users n referral steps below u; its payout is the level's rate per active member. */
    private fun levels(u: User): List<Level> {
        val rates = content.getJSONObject("network").getJSONArray("level_payouts")
        var above = listOf(u)
        return (0 until rates.length()).map { i ->
            val ids = above.map { it.id }.toSet()
            above = users.values.filter { it.parentId in ids }
            Level(above, BigDecimal(rates.getString(i)))
        }
    }

    private fun tree(r: Req): JSONObject {
        val u = user(r)
        val levels = levels(u)
        // The parent's name and mobile are given only when the parent shows them to the downline.
        val parent = u.parentId?.let { users[it] }?.takeIf { it.showToDownline == "1" }
        val rows = levels.mapIndexed { i, l ->
            JSONObject().put("Level", "${i + 1}").put("ActiveMembers", "${l.active}")
                .put("DeactiveMembers", "${l.members.size - l.active}").put("Payout", money(l.payout))
        }
        return JSONObject().put("data", JSONObject().put("TotalActive", "${levels.sumOf { it.active }}")
            .put("ShowToUpline", u.showToUpline).put("ShowToDownline", u.showToDownline)
            .put("ParentName", parent?.name ?: "").put("ParentMobile", parent?.mobile ?: "")
            .put("LevelData", JSONArray(rows)))
    }

    private fun toggle(r: Req): JSONObject {
        val u = user(r)
        val status = r.p("status").takeIf { it == "0" || it == "1" } ?: throw Fail("status must be 0 or 1")
        when (r.p("type")) {
            "2" -> u.showToUpline = status
            "1" -> u.showToDownline = status
            else -> throw Fail("Unknown type")
        }
        return JSONObject().put("msg", if (status == "1") "Contact details shown" else "Contact details hidden")
    }

    /** Direct referrals; a member who hides contact details from the upline shows as "Hidden member". */
    private fun levelOne(r: Req): JSONObject {
        val u = user(r)
        val members = users.values.filter { it.parentId == u.id }
        fun rows(active: Boolean) = JSONArray(members.filter { it.active == active }.map {
            if (it.showToUpline == "1") JSONObject().put("name", it.name).put("mobile", it.mobile)
            else JSONObject().put("name", "Hidden member").put("mobile", "")
        })
        return JSONObject().put("data", JSONObject().put("Active", rows(true)).put("Inactive", rows(false)))
    }

    // ---- images and videos ----

    private fun categories(key: String, idKey: String, nameKey: String): List<Category> {
        val list = content.getJSONArray(key)
        return (0 until list.length()).map { i ->
            val c = list.getJSONObject(i)
            val items = c.getJSONArray("items")
            Category(c.getString(idKey), c.getString(nameKey), (0 until items.length()).map { j ->
                val m = items.getJSONObject(j)
                Media(m.getString("id"), m.getString("URL"), m.optString("thumbnail"))
            })
        }
    }

    private fun categoryList(cats: List<Category>, idKey: String, nameKey: String) =
        JSONObject().put("data", JSONArray(cats.map { JSONObject().put(idKey, it.id).put(nameKey, it.name) }))

    private fun media(cats: List<Category>, id: String) =
        cats.flatMap { it.items }.firstOrNull { it.id == id } ?: throw Fail("Unknown item")

    private fun mediaList(r: Req, cats: List<Category>, video: Boolean): JSONObject {
        val u = user(r)
        val cat = cats.firstOrNull { it.id == r.p("category_id") } ?: throw Fail("Unknown category")
        return JSONObject().put("data", JSONArray(cat.items.map { m ->
            val row = JSONObject().put("id", m.id).put("URL", abs(m.url))
                .put("TotalLikes", "${m.likes.size}").put("MyLike", u.id in m.likes)
            if (video) row.put("thumbnail", abs(m.thumbnail)).put("whatsappshare", "${m.shares}")
                .put("watchStatus", if (m.id in u.pointedVideos) "1" else "0").put("view", "${m.views}")
            row
        }))
    }

    private fun like(r: Req, cats: List<Category>, idKey: String): JSONObject {
        val u = user(r)
        val m = media(cats, r.p(idKey))
        if (r.p("like_status") == "1") m.likes.add(u.id) else m.likes.remove(u.id)
        return JSONObject().put("msg", if (u.id in m.likes) "Liked" else "Like removed")
    }

    private fun whatsappShare(r: Req): JSONObject {
        user(r)
        val m = media(videoCats, r.p("video_id"))
        m.shares++
        return JSONObject().put("msg", "Shared ${m.shares} times")
    }

    private fun videoView(r: Req): JSONObject {
        val u = user(r)
        media(videoCats, r.p("video_id")).views++
        return JSONObject().put("Balance", money(u.balance))
    }

    /** Points for watching a video, once per video and user. */
    private fun videoPoint(r: Req): JSONObject {
        val u = user(r)
        val m = media(videoCats, r.p("video_id"))
        if (!u.pointedVideos.add(m.id)) throw Fail("Points for this video were already added")
        credit(u, "Video", setting("video_points"), "Video", "Watched a video")
        return JSONObject().put("msg", "${money(setting("video_points"))} added to your balance")
    }

    // ---- spin and scratch ----

    /** Each day starts with spins_per_day spins; once they and the day's one batch of extra spins are used, the wait lasts until midnight. */
    private fun spinDay(u: User) {
        if (u.spinDay == today()) return
        u.spinDay = today()
        u.spinsLeft = spinCfg.getInt("spins_per_day")
        u.extraTaken = false
    }

    private fun waitMillis(u: User): String =
        if (u.spinsLeft > 0 || !u.extraTaken) "0"
        else Duration.between(LocalDateTime.now(), today().plusDays(1).atStartOfDay()).toMillis().toString()

    private fun spin(r: Req): JSONObject {
        val u = user(r)
        spinDay(u)
        val places = spinCfg.getJSONArray("places")
        val row = JSONObject()
        for (i in 0 until 8) row.put("place${i + 1}", places.getString(i))
        return single(row).put("spin_count", "${u.spinsLeft}").put("spin_terms", spinCfg.getString("terms"))
            .put("spin_coins", "${u.coins}").put("TotalTime", waitMillis(u))
            .put("MinRedeemPoint", "${spinCfg.getInt("min_redeem")}").put("SpinCoinValue", "${spinCfg.getInt("coin_value")}")
    }

    /** level is the wheel place the wheel stopped at; a place's coins are the number in its text (none: 0). */
    private fun spinCheck(r: Req): JSONObject {
        val u = user(r)
        spinDay(u)
        val level = r.p("level").toIntOrNull()?.takeIf { it in 1..8 } ?: throw Fail("Invalid wheel place")
        if (u.spinsLeft <= 0) throw Fail("No spins left today")
        val won = spinCfg.getJSONArray("places").getString(level - 1).filter { it.isDigit() }.toIntOrNull() ?: 0
        u.spinsLeft--
        u.coins += won
        if (won > 0) notify(u, "SpinAfter", "You won $won spin coins")
        return single(JSONObject().put("usercount", "${u.spinsLeft}").put("coins", "${u.coins}")
            .put("TotalTime", waitMillis(u)).put("new_coins", "$won"))
    }

    private fun freeSpins(r: Req): JSONObject {
        val u = user(r)
        spinDay(u)
        if (u.spinsLeft > 0) throw Fail("You still have spins left")
        if (u.extraTaken) throw Fail("Extra spins were already given today")
        u.extraTaken = true
        u.spinsLeft = spinCfg.getInt("extra_spins")
        return JSONObject().put("spin", "${u.spinsLeft}").put("msg", "${u.spinsLeft} extra spins added")
    }

    /** Redeems spin_coin coins at coin_value coins per unit of balance; user_bal from the app is not trusted. */
    private fun redeemSpin(r: Req): JSONObject {
        val u = user(r)
        val coins = r.p("spin_coin").toBigDecimalOrNull()?.toInt() ?: throw Fail("Invalid coins")
        if (coins < spinCfg.getInt("min_redeem")) throw Fail("At least ${spinCfg.getInt("min_redeem")} coins are needed")
        if (coins > u.coins) throw Fail("You don't have that many coins")
        u.coins -= coins
        val amount = BigDecimal(coins).divide(BigDecimal(spinCfg.getInt("coin_value")), 2, RoundingMode.DOWN)
        credit(u, "spin", amount, "Spin", "Redeemed $coins spin coins")
        return JSONObject().put("data", JSONObject().put("spin_coin", "${u.coins}").put("user_bal", money(u.balance)))
    }

    /** Each day's first visit issues per_day new coupons, amounts taken in turn from the list. */
    private fun coupons(r: Req): JSONObject {
        val u = user(r)
        val scratch = content.getJSONObject("scratch")
        if (u.couponDay != today()) {
            u.couponDay = today()
            val amounts = scratch.getJSONArray("amounts")
            repeat(scratch.getInt("per_day")) {
                u.coupons.add(0, Coupon("${++couponSeq}", BigDecimal(amounts.getString((couponSeq - 1) % amounts.length()))))
            }
        }
        if (u.coupons.isEmpty()) throw Fail("No scratch cards for you yet")
        return JSONObject().put("Coupons", JSONArray(u.coupons.map {
            JSONObject().put("ID", it.id).put("Amount", money(it.amount)).put("Status", if (it.used) "1" else "0")
        }))
    }

    /** Credits the coupon's stored amount (CouponAmount from the app is not trusted). */
    private fun couponUsed(r: Req): JSONObject {
        val u = user(r)
        val c = u.coupons.firstOrNull { it.id == r.p("CouponID") } ?: throw Fail("Unknown coupon")
        if (c.used) throw Fail("This coupon was already claimed")
        c.used = true
        credit(u, "MainAmount", c.amount, "Scratch", "Scratch card")
        return JSONObject().put("Balance", money(u.balance)).put("msg", "${money(c.amount)} added to your balance")
    }
}
