// Stand-in for the cooperative's member API server (the calls of KoprasiInterface), for tests and
// local starts. Not the real server: data is seeded from /seed.json on the classpath and kept in memory.
package koprasi.stub

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.imageio.ImageIO

private class Member(var noag: String = "", var UserName: String = "", var password: String = "", var nama: String = "",
    var almt: String = "", var email: String = "", var nhp: String = "", var ApiToken: String = "", var Fcm: String = "",
    var SimPokok: Long = 0, var SimpWajib: Long = 0, var SimpKhusus: Long = 0, var SimpSukarela: Long = 0)

private class Loan(var nopj: String = "", var noag: String = "", var kind: String = "trasp", var startMonthsAgo: Long = 0,
    var pinj: Long = 0, var lama: Int = 0, var pok1: Long = 0, var pok2: Long = 0, var bunga: Long = 0,
    var denda: Long = 0, var jmn: String = "", var paidBefore: Int = 0) {
    @Transient lateinit var tglt: LocalDate
    fun pok(ke: Int) = if (ke == 1) pok1 else pok2
}

private class Option(var Id: Int = 0, var Name: String = "", var Code: String = "", var Remarks: String = "",
    var AdminFee: Int = 0, var vaPrefix: String = "", var webPage: Boolean = false, var InfoPay: String = "")

private class Method(var Id: Int = 0, var Name: String = "", var Remarks: String = "", var options: List<Option> = listOf())

private class Notif(var Id: Int = 0, var NoAg: String = "", var Title: String = "", var Description: String = "",
    var Type: Int = 1, var StatusRead: Int = 0, var hoursAgo: Long = 0) {
    @Transient lateinit var at: LocalDateTime
}

// ke = instalment number of the bill's first month, late = how many of its months carry the fine.
private class Bill(var notrans: String = "", var noag: String = "", var nopj: String = "", var optionId: Int = 0,
    var ke: Int = 1, var qty: Int = 1, var late: Int = 0, var hoursAgo: Long = 0, var status: Int = 0, var nbuk: String = "") {
    @Transient lateinit var created: LocalDateTime
    @Transient var paidAt: LocalDateTime? = null
}

private class Seed(var versionApp: Int = 5, var members: List<Member> = listOf(), var loans: List<Loan> = listOf(),
    var methods: List<Method> = listOf(), var notifications: MutableList<Notif> = mutableListOf(),
    var bills: MutableList<Bill> = mutableListOf())

private class Req(val method: String, val seg: List<String>, val p: Map<String, String>, val token: String)
private class Res(val code: Int, val type: String, val body: ByteArray)
private class Pay(val ke: Int, val at: LocalDateTime, val pok: Long, val bunga: Long, val denda: Long,
    val notrans: String, val nbuk: String, val opt: Option?, val paid: Boolean) {
    val total get() = pok + bunga + denda
}
private class State(val paid: List<Pay>, val rem: Int, val late: Int)

class KoprasiServer(private val port: Int = 0) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val db: Seed = KoprasiServer::class.java.getResourceAsStream("/seed.json")!!
        .reader(Charsets.UTF_8).use { gson.fromJson(it, Seed::class.java) }
    private var server: HttpServer? = null
    private var boundPort = port
    private var counter = 0

    @Volatile var versionApp: Int = db.versionApp
    val url: String get() = "http://127.0.0.1:$boundPort/"

    init {
        val now = LocalDateTime.now()
        db.loans.forEach { it.tglt = now.toLocalDate().minusMonths(it.startMonthsAgo) }
        db.notifications.forEach { it.at = now.minusHours(it.hoursAgo) }
        db.bills.forEach { it.created = now.minusHours(it.hoursAgo); if (it.status == 1) it.paidAt = it.created.plusMinutes(30) }
    }

    fun start(): KoprasiServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        boundPort = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val res = try {
            val req = parse(ex)
            synchronized(this) { route(req) }
        } catch (e: Exception) {
            json(mapOf("error" to true, "message" to "Kesalahan server: $e"), 500)
        }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.code, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        ex.responseBody.use { it.write(res.body) }
    }

    private fun parse(ex: HttpExchange): Req {
        val p = HashMap<String, String>()
        ex.requestURI.rawQuery?.let { form(it, p) }
        val body = ex.requestBody.readBytes()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (ct.startsWith("multipart/form-data", true))
            multipart(body, ct.substringAfter("boundary=").substringBefore(';').trim().trim('"'), p)
        else if (body.isNotEmpty()) form(String(body, Charsets.UTF_8), p)
        val token = (ex.requestHeaders.getFirst("Authorization") ?: "").trim().removePrefix("Bearer").trim()
        return Req(ex.requestMethod, ex.requestURI.path.split('/').filter { it.isNotEmpty() }, p, token)
    }

    private fun form(s: String, p: MutableMap<String, String>) = s.split('&').filter { it.isNotEmpty() }.forEach {
        val kv = it.split('=', limit = 2)
        p[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, p: MutableMap<String, String>) {
        val text = String(body, Charsets.ISO_8859_1)  // one char per byte, so parts can be cut and re-decoded
        for (part in text.split("--$boundary")) {
            val i = part.indexOf("\r\n\r\n")
            if (i < 0) continue
            val name = Regex("[; ]name=\"([^\"]*)\"").find(part.substring(0, i))?.groupValues?.get(1) ?: continue
            p[name] = String(part.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }

    private fun route(r: Req): Res {
        val s = r.seg
        val path = s.joinToString("/")
        val isPost = path in POSTS
        if (s.firstOrNull() != "pay" && isPost != (r.method == "POST")) return json(fail("Metode HTTP tidak didukung"), 405)
        when (s.firstOrNull()) {
            "img" -> return if (s.size == 2) png(s[1].removeSuffix(".png")) else notFound()
            "invoice" -> return if (s.size == 2) invoice(s[1]) else notFound()
            "pay" -> return if (s.size == 2) payPage(s[1], r.method == "POST") else notFound()
            "login-user" -> return login(r)
            "login-demo" -> return demo(r)
            "member" -> {}
            else -> return notFound()
        }
        val me = db.members.find { it.ApiToken.isNotEmpty() && it.ApiToken == r.token } ?: return json(fail(SESSION))
        val c = s.getOrNull(2)
        fun own(noag: String?, f: () -> Map<String, Any?>) = json(if (noag == me.noag) f() else fail(SESSION))
        return when (s.getOrNull(1)) {
            "verify-profile" -> own(r.p["NoAg"]) { setFcm(me, r); ok("Profil valid", users(me)) }
            "update-profile" -> own(r.p["NoAg"]) { updateProfile(me, r) }
            "notify" -> if (c == null) json(markRead(me, r)) else own(c) { notifyList(me, r) }
            "loan-trasp", "loan-traju" -> own(c) {
                val kind = s[1].removePrefix("loan-")
                ok("", "Loan" + kind.replaceFirstChar { it.uppercase() } to db.loans
                    .filter { it.noag == me.noag && it.kind == kind }.sortedByDescending { it.tglt }.map { loanRow(it, me) })
            }
            "loan-trasp-detail", "loan-traju-detail" -> json(loanDetail(me, s[1].removePrefix("loan-").removeSuffix("-detail"), r))
            "method-payment" -> json(ok("", "PaymentMethod" to db.methods.map { methodRow(it) }))
            "loan-store" -> json(store(me, r))
            "payment-billing" -> own(c) { billList(me, r) }
            "payment-billing-checkout" -> json(db.bills.find { it.notrans == c && it.noag == me.noag }
                ?.let { ok("", "PaymentBillLoan" to billLoan(it)) } ?: fail("Transaksi tidak ditemukan"))
            else -> notFound()
        }
    }

    // ---- members

    private fun users(m: Member, withToken: Boolean = true) = "Users" to linkedMapOf(
        "versionApp" to versionApp, "noag" to m.noag, "UserName" to m.UserName, "nama" to m.nama, "almt" to m.almt,
        "ApiToken" to if (withToken) m.ApiToken else "", "SimPokok" to rp(m.SimPokok), "SimpWajib" to rp(m.SimpWajib),
        "SimpKhusus" to rp(m.SimpKhusus), "SimpSukarela" to rp(m.SimpSukarela),
        "TotalSaldo" to rp(m.SimPokok + m.SimpWajib + m.SimpKhusus + m.SimpSukarela),
        "email" to m.email, "nhp" to m.nhp, "FcmToken" to m.Fcm)

    private fun setFcm(m: Member, r: Req) = r.p["Fcm"]?.takeIf { it.isNotBlank() }?.let { m.Fcm = it }

    private fun login(r: Req): Res {
        val m = db.members.find { it.UserName.equals(r.p["username"]?.trim(), true) && it.password == r.p["password"] }
            ?: return json(fail("Username atau password salah"))
        setFcm(m, r)
        return json(ok("Login berhasil", users(m)))
    }

    // Demo login sends no password, so it never hands out the member's token.
    private fun demo(r: Req) = json(db.members.find { it.UserName.equals(r.p["username"]?.trim(), true) }
        ?.let { ok("Akun demo tersedia", users(it, false)) } ?: fail("Akun demo tidak ditemukan"))

    private fun updateProfile(m: Member, r: Req): Map<String, Any?> {
        val email = r.p["email"]?.trim() ?: ""
        val phone = r.p["phone"]?.trim() ?: ""
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return fail("Format email tidak valid")
        if (phone.isEmpty()) return fail("Nomor HP wajib diisi")
        r.p["password"]?.takeIf { it.isNotEmpty() }?.let { m.password = it }
        m.email = email
        m.nhp = phone
        setFcm(m, r)
        return ok("Profil berhasil diperbarui", users(m))
    }

    // ---- notifications

    private fun notifyList(m: Member, r: Req): Map<String, Any?> {
        val q = (r.p["search"] ?: "").trim()
        return ok("", "Notify" to page(db.notifications
            .filter { it.NoAg == m.noag && (it.Title.contains(q, true) || it.Description.contains(q, true)) }
            .sortedWith(compareByDescending<Notif> { it.at }.thenByDescending { it.Id })
            .map { linkedMapOf("Id" to it.Id, "NoAg" to it.NoAg, "Title" to it.Title, "Description" to it.Description,
                "Type" to it.Type, "StatusRead" to it.StatusRead, "CreateAt" to it.at.format(DT), "Image" to "") }, r))
    }

    private fun markRead(m: Member, r: Req): Map<String, Any?> {
        val n = db.notifications.find { it.Id == r.p["Id"]?.trim()?.toIntOrNull() && it.NoAg == m.noag }
            ?: return fail("Notifikasi tidak ditemukan")
        n.StatusRead = 1
        return ok("Notifikasi sudah dibaca")
    }

    // ---- loans

    private fun opt(id: Int?) = db.methods.flatMap { it.options }.find { it.Id == id }
    private fun methodOf(o: Option?) = db.methods.find { m -> m.options.any { it === o } }

    // Paid instalments in payment order: counter payments before the app (paidBefore) plus paid bills.
    private fun state(l: Loan): State {
        class Row(val at: LocalDateTime, val b: Bill?, val i: Int, val receipt: String)
        val rows = (1..l.paidBefore).map { Row(l.tglt.plusMonths(it.toLong()).minusDays(1).atTime(10, 0), null, 0, "KW-${l.nopj}-$it") } +
            db.bills.filter { it.nopj == l.nopj && it.status == 1 }.flatMap { b -> (0 until b.qty).map { Row(b.paidAt!!, b, it, b.nbuk) } }
        val paid = rows.sortedBy { it.at }.mapIndexed { i, x ->
            Pay(i + 1, x.at, l.pok(i + 1), l.bunga, if (x.b != null && x.i < x.b.late) l.denda else 0,
                x.b?.notrans ?: x.receipt, x.receipt, opt(x.b?.optionId), true)
        }
        val rem = (l.lama - paid.size).coerceAtLeast(0)
        val today = LocalDate.now()
        val due = (1..l.lama).count { !l.tglt.plusMonths(it.toLong()).isAfter(today) }
        return State(paid, rem, (due - paid.size).coerceIn(0, rem))
    }

    private fun loanRow(l: Loan, m: Member): Map<String, Any?> {
        val st = state(l)
        val left = (l.pinj - st.paid.sumOf { it.pok }).coerceAtLeast(0)
        return linkedMapOf("noag" to l.noag, "nopj" to l.nopj, "tglt" to l.tglt.toString(), "pinj" to l.pinj,
            "lama" to "${l.lama}", "pok1" to l.pok1, "pok2" to l.pok2, "bunga" to l.bunga, "denda" to l.denda,
            "jmn" to l.jmn, "nama" to m.nama, "totalpinj" to rp(l.pinj), "sisahcicilan" to "${st.rem}",
            "totalcicilan" to "${st.paid.size}", "sisahpinjrp" to rp(left), "pok1rp" to rp(l.pok1), "pok2rp" to rp(l.pok2),
            "bungarp" to rp(l.bunga), "dendarp" to rp(l.denda), "status" to if (st.rem == 0) "Lunas" else "Belum Lunas",
            "tglns" to if (st.rem == 0) st.paid.lastOrNull()?.at?.toLocalDate()?.toString() ?: "" else "", "latemonth" to st.late)
    }

    private fun loanDetail(m: Member, kind: String, r: Req): Map<String, Any?> {
        val l = db.loans.find { it.nopj == r.p["nopj"] && it.noag == m.noag && it.kind == kind } ?: return fail("Pinjaman tidak ditemukan")
        val st = state(l)
        val pending = db.bills.filter { it.nopj == l.nopj && live(it) }.flatMap { b ->
            (1..b.qty).map { i -> val ke = st.paid.size + i
                Pay(ke, b.created, l.pok(ke), l.bunga, if (i <= b.late) l.denda else 0, b.notrans, "", opt(b.optionId), false) }
        }
        return ok("", "LoanDetail" to (st.paid + pending).map { p ->
            linkedMapOf("noag" to l.noag, "nopj" to l.nopj, "ke" to p.ke, "tgby" to p.at.toLocalDate().toString(), "pok" to p.pok,
                "bunga" to p.bunga, "denda" to p.denda, "totalbayar" to p.total, "totalbayarrp" to rp(p.total), "nbuk" to p.nbuk,
                "description" to "Angsuran ke-${p.ke}", "status" to if (p.paid) "Lunas" else "Menunggu pembayaran",
                "metodebayar" to (methodOf(p.opt)?.Name ?: "Tunai"), "byrdari" to (p.opt?.Name ?: "Teller Koperasi"),
                "urlinvoice" to "${url}invoice/${p.notrans}")
        })
    }

    // ---- payments

    private fun methodRow(m: Method) = linkedMapOf("Id" to m.Id, "Name" to m.Name, "Remarks" to m.Remarks, "Actived" to 1,
        "DetailMethod" to m.options.map { o ->
            linkedMapOf("Id" to o.Id, "IdMethode" to m.Id, "Code" to o.Code, "Name" to o.Name, "Remarks" to o.Remarks,
                "Photo" to "${url}img/${o.Code}.png", "InfoPay" to o.InfoPay, "AdminFee" to o.AdminFee, "IsActive" to 1)
        })

    private fun store(m: Member, r: Req): Map<String, Any?> {
        val o = opt(r.p["idpayment"]?.trim()?.toIntOrNull()) ?: return fail("Metode pembayaran tidak ditemukan")
        val l = db.loans.find { it.nopj == r.p["nopj"]?.trim() && it.noag == m.noag } ?: return fail("Pinjaman tidak ditemukan")
        val type = r.p["typetrans"]?.trim() ?: ""
        if (type.isNotEmpty() && !type.equals(l.kind, true)) return fail("Jenis pinjaman tidak sesuai")
        val st = state(l)
        if (st.rem == 0) return fail("Pinjaman sudah lunas")
        val qty = r.p["qty"]?.trim()?.toIntOrNull() ?: 0
        if (qty !in 1..st.rem) return fail("Jumlah angsuran harus antara 1 dan ${st.rem}")
        val now = LocalDateTime.now()
        val b = Bill("TRX" + now.format(YMD) + "%04d".format(++counter), m.noag, l.nopj, o.Id, st.paid.size + 1, qty, minOf(qty, st.late))
        b.created = now
        db.bills.add(b)
        return ok("Tagihan pembayaran berhasil dibuat", "PaymentBillLoan" to billLoan(b))
    }

    private class Amount(val pok: Long, val bunga: Long, val denda: Long, val fee: Long) { val total get() = pok + bunga + denda + fee }

    private fun amount(b: Bill): Amount {
        val l = db.loans.first { it.nopj == b.nopj }
        return Amount((0 until b.qty).sumOf { l.pok(b.ke + it) }, l.bunga * b.qty, l.denda * b.late, (opt(b.optionId)?.AdminFee ?: 0).toLong())
    }

    private fun live(b: Bill) = b.status == 0 && LocalDateTime.now().isBefore(b.created.plusHours(24))
    private fun statusText(b: Bill) = when { b.status == 1 -> "Lunas"; live(b) -> "Menunggu Pembayaran"; else -> "Kedaluwarsa" }
    private fun va(b: Bill, o: Option?) = (o?.vaPrefix ?: "") + b.noag.filter { it.isDigit() }.padStart(5, '0') + "%04d".format(db.bills.indexOf(b) + 1)
    private fun redirect(o: Option?) = if (o?.webPage == true) 1 else 0

    private fun billLoan(b: Bill): Map<String, Any?> {
        val o = opt(b.optionId); val a = amount(b); val exp = b.created.plusHours(24)
        return linkedMapOf("Id" to db.bills.indexOf(b) + 1, "noag" to b.noag, "notranspg" to b.notrans, "nopj" to b.nopj,
            "ke" to b.ke, "totalcicilan" to "${b.qty}", "pok" to a.pok, "bunga" to a.bunga, "denda" to a.denda,
            "total" to a.pok + a.bunga + a.denda, "totalbayar" to a.total, "totalbayarrp" to rp(a.total), "paymentfee" to "${a.fee}",
            "idpaymentbank" to b.optionId, "nbukbank" to va(b, o), "byrdari" to o?.Name, "isredirect" to redirect(o),
            "urlredirect" to if (redirect(o) == 1) "${url}pay/${b.notrans}" else "", "status" to b.status,
            "statusname" to statusText(b), "description" to desc(b),
            "typetrans" to if (db.loans.first { it.nopj == b.nopj }.kind == "trasp") 1 else 2,
            "metodebayar" to methodOf(o)?.Name, "PaymentName" to o?.Name, "PaymentPhoto" to "${url}img/${o?.Code}.png",
            "PaymentInfo" to (o?.InfoPay ?: ""), "tgby" to b.created.format(DT), "createat" to b.created.format(DT),
            "expiredtime" to exp.format(DT), "expiredtimeformat" to "${exp.dayOfMonth} ${BULAN[exp.monthValue - 1]} ${exp.year} ${exp.format(HM)}")
    }

    private fun desc(b: Bill) = "Pembayaran ${b.qty} angsuran ${b.nopj}"

    private fun billList(m: Member, r: Req): Map<String, Any?> {
        val q = (r.p["search"] ?: "").trim()
        return ok("", "PaymentBill" to page(db.bills.filter { it.noag == m.noag }
            .sortedWith(compareByDescending<Bill> { it.created }.thenByDescending { db.bills.indexOf(it) })
            .map { b -> val o = opt(b.optionId); val a = amount(b)
                linkedMapOf("noag" to b.noag, "notranspg" to b.notrans, "nopj" to b.nopj, "ke" to b.ke, "tgby" to b.created.format(DT),
                    "pok" to a.pok, "bunga" to a.bunga, "denda" to a.denda, "description" to desc(b), "status" to statusText(b),
                    "statusname" to statusText(b), "byrdari" to (o?.Name ?: ""), "metodebayar" to (methodOf(o)?.Name ?: ""),
                    "nbukbank" to va(b, o), "totalbayar" to "${a.total}", "totalbayarrp" to rp(a.total), "nbuk" to b.nbuk,
                    "expiredtime" to b.created.plusHours(24).format(DT), "isredirect" to redirect(o),
                    "urlredirect" to if (redirect(o) == 1) "${url}pay/${b.notrans}" else "", "urlinvoice" to "${url}invoice/${b.notrans}")
            }.filter { x -> listOf("notranspg", "description", "metodebayar", "byrdari").any { (x[it] as String).contains(q, true) } }, r))
    }

    // ---- web pages and pictures

    private fun payPage(notrans: String, post: Boolean): Res {
        val b = db.bills.find { it.notrans == notrans } ?: return html("Tagihan tidak ditemukan", "<p>Nomor $notrans tidak dikenal.</p>", 404)
        var note = ""
        if (post) note = when {
            !live(b) -> "Tagihan tidak bisa dibayar (${statusText(b)})."
            b.qty > state(db.loans.first { it.nopj == b.nopj }).rem -> "Jumlah angsuran melebihi sisa pinjaman."
            else -> {
                val now = LocalDateTime.now()
                b.status = 1; b.paidAt = now; b.nbuk = "KW" + now.format(YMD) + "%04d".format(++counter)
                db.notifications.add(Notif((db.notifications.maxOfOrNull { it.Id } ?: 0) + 1, b.noag, "Pembayaran diterima",
                    "Pembayaran ${b.notrans} sebesar Rp ${rp(amount(b).total)} sudah diterima.", 2).also { it.at = now })
                "Pembayaran berhasil."
            }
        }
        val o = opt(b.optionId)
        val form = if (live(b)) "<form method='post'><button type='submit'>Bayar sekarang</button></form>" else ""
        return html("Pembayaran ${b.notrans}", (if (note.isEmpty()) "" else "<p><b>$note</b></p>") + "<p>${esc(desc(b))}</p><p>Metode: ${esc(o?.Name ?: "")} " +
            "(${va(b, o)})</p><p>Total: Rp ${rp(amount(b).total)}</p><p>Status: ${statusText(b)}</p><p>Batas: " +
            "${b.created.plusHours(24).format(DT)}</p>$form<p><a href='${url}invoice/${b.notrans}'>Lihat invoice</a></p>")
    }

    private fun invoice(notrans: String): Res {
        val b = db.bills.find { it.notrans == notrans }
        if (b != null) {
            val a = amount(b)
            return html("Invoice ${b.notrans}", "<p>${esc(desc(b))}<br>Anggota: ${esc(b.noag)}<br>Tanggal: ${b.created.format(DT)}</p>" +
                table(listOf("Pokok" to a.pok, "Bunga" to a.bunga, "Denda" to a.denda, "Biaya admin" to a.fee, "Total" to a.total)) +
                "<p>Metode: ${esc(opt(b.optionId)?.Name ?: "")}<br>Status: ${statusText(b)} ${esc(b.nbuk)}</p>")
        }
        for (l in db.loans) for (p in state(l).paid) if (p.notrans == notrans)
            return html("Kuitansi $notrans", "<p>Angsuran ke-${p.ke} ${esc(l.nopj)}<br>Anggota: ${esc(l.noag)}<br>Tanggal: " +
                "${p.at.toLocalDate()}</p>" + table(listOf("Pokok" to p.pok, "Bunga" to p.bunga, "Denda" to p.denda, "Total" to p.total)) +
                "<p>Status: Lunas</p>")
        return html("Invoice tidak ditemukan", "<p>Nomor ${esc(notrans)} tidak dikenal.</p>", 404)
    }

    private fun table(rows: List<Pair<String, Long>>) =
        "<table>" + rows.joinToString("") { "<tr><td>${it.first}</td><td align='right'>Rp ${rp(it.second)}</td></tr>" } + "</table>"

    private fun png(name: String): Res {
        if (!name.matches(Regex("[A-Za-z0-9_-]{1,40}"))) return notFound()
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = Color.HSBtoRGB((name.hashCode() and 0xffff) / 65536f, 0.6f, 0.85f)
        for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, rgb)
        return Res(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }

    // ---- helpers

    private fun page(all: List<Any>, r: Req): Map<String, Any?> {
        val cur = (r.p["page"]?.trim()?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val from = (cur - 1) * PER
        val data = all.drop(from).take(PER)
        return linkedMapOf("current_page" to cur, "last_page" to maxOf(1, (all.size + PER - 1) / PER), "per_page" to PER,
            "total" to all.size, "from" to (if (data.isEmpty()) null else from + 1),
            "to" to (if (data.isEmpty()) null else from + data.size), "data" to data)
    }

    private fun ok(msg: String, vararg extra: Pair<String, Any?>) = linkedMapOf<String, Any?>("error" to false, "message" to msg, *extra)
    private fun fail(msg: String) = linkedMapOf<String, Any?>("error" to true, "message" to msg)
    private fun json(m: Map<String, Any?>, code: Int = 200) = Res(code, "application/json; charset=utf-8", gson.toJson(m).toByteArray())
    private fun notFound() = json(fail("Halaman tidak ditemukan"), 404)
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
    private fun html(title: String, body: String, code: Int = 200) = Res(code, "text/html; charset=utf-8",
        ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>" +
            "<title>${esc(title)}</title></head><body><h2>${esc(title)}</h2>$body</body></html>").toByteArray())

    private companion object {
        const val PER = 5
        const val SESSION = "Sesi tidak valid, silakan login ulang"
        val POSTS = setOf("login-user", "login-demo", "member/verify-profile", "member/update-profile", "member/notify", "member/loan-store")
        val DT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        val YMD: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        val HM: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
        val BULAN = listOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember")
        fun rp(v: Long) = String.format(Locale.US, "%,d", v).replace(',', '.')
    }
}

/** Runs the server alone on the port given as the first argument (8080 by default). */
fun main(args: Array<String>) {
    println("Server replacement at " + KoprasiServer(args.firstOrNull()?.toInt() ?: 8080).start().url)
}
