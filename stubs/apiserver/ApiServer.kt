// Stand-in for the app's API server (Urls.MAIN + "adminpanel/api/..."), which cannot be reached
// here: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that parses the app's form
// posts, query GETs and multipart uploads and hands them to Api (Api.kt), which keeps the store in
// memory and admin content from content.json. Also serves uploaded files, the media files that
// content.json names (media/: one-colour PNGs and one short MP4 clip) and the HTML pages.
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A file part of a multipart request. */
class Upload(val fileName: String, val bytes: ByteArray)

/** One request: form, query and multipart text fields merged, plus multipart files. */
class Req(val params: Map<String, String>, val files: Map<String, Upload>) {
    fun p(name: String) = params[name] ?: ""

    /** A field that must not be blank; a blank one ends the request with status false. */
    fun need(name: String) = p(name).takeIf { it.isNotBlank() } ?: throw Fail("$name is required")
}

/** Ends a request with {"status": false, "msg": message}. */
class Fail(message: String) : Exception(message)

object ApiServer {

    /** The System property Urls.MAIN reads. */
    const val PROPERTY = "melveno.api.main"
    private const val API = "adminpanel/api/"

    private var base: String? = null
    private lateinit var api: Api

    /**
     * Starts the server once (later calls return the same base), sets [PROPERTY] and returns the
     * base "http://127.0.0.1:PORT/". All its threads are daemons.
     */
    @Synchronized
    fun start(): String {
        base?.let { return it }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        val url = "http://127.0.0.1:${server.address.port}/"
        api = Api(url)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
        server.createContext("/") { handle(it) }
        // The dispatcher thread inherits daemon status from the thread that starts it.
        val starter = Thread { server.start() }
        starter.isDaemon = true
        starter.start()
        starter.join()
        System.setProperty(PROPERTY, url)
        base = url
        return url
    }

    /** For tests: sets the admin's block flag that /home reports as blocked_user_status. */
    fun setBlocked(userId: String, blocked: Boolean) {
        start()
        api.setBlocked(userId, blocked)
    }

    /** For tests: the push token the user's last login or registration sent. */
    fun fcmToken(userId: String): String? {
        start()
        return api.fcmToken(userId)
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.removePrefix("/")
            if (path.startsWith(API)) {
                val name = path.removePrefix(API)
                val page = api.page(name)
                if (page != null) return send(ex, 200, "text/html; charset=utf-8", page.toByteArray())
                val reply = api.call(name, read(ex)) ?: return send(ex, 404, "text/plain", ByteArray(0))
                send(ex, 200, "application/json; charset=utf-8", reply.toString().toByteArray())
            } else if (path == "privacy_policy.html") {
                send(ex, 200, "text/html; charset=utf-8", api.page("privacy_policy")!!.toByteArray())
            } else {
                val file = api.file(path) ?: return send(ex, 404, "text/plain", ByteArray(0))
                send(ex, 200, URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream", file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    private fun read(ex: HttpExchange): Req {
        val params = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        form(ex.requestURI.rawQuery, params)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/form-data")) {
            val boundary = type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
            multipart(body, boundary, params, files)
        } else {
            form(String(body, Charsets.UTF_8), params)
        }
        return Req(params, files)
    }

    private fun form(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            into[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] =
                URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    /** Minimal multipart/form-data: text parts go to params, parts with a filename to files. */
    private fun multipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        val text = String(body, Charsets.ISO_8859_1)
        val delimiter = "--$boundary"
        var pos = text.indexOf(delimiter)
        while (pos >= 0) {
            val start = pos + delimiter.length
            val next = text.indexOf(delimiter, start)
            if (text.startsWith("--", start) || next < 0) break
            val part = text.substring(start, next).removePrefix("\r\n").removeSuffix("\r\n")
            val split = part.indexOf("\r\n\r\n")
            if (split >= 0) {
                val head = part.substring(0, split)
                val bytes = part.substring(split + 4).toByteArray(Charsets.ISO_8859_1)
                val name = Regex("""[; ]name="([^"]*)"""").find(head)?.groupValues?.get(1)
                val fileName = Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1)
                if (name != null && fileName != null) files[name] = Upload(fileName, bytes)
                else if (name != null) params[name] = String(bytes, Charsets.UTF_8)
            }
            pos = next
        }
    }
}
