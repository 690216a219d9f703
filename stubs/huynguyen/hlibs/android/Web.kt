// Stand-in for an outside library.
package huynguyen.hlibs.android

import huynguyen.hlibs.java.A
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

class Web(private val url: String) {
    fun POST(form: Array<Array<String>>, callback: A<String?>) {
        val base = System.getProperty("web.base")
        val target = URL(if (base == null) url else url.replace(Regex("^\\w+://[^/]+"), base))
        val body = form.joinToString("&") { it.joinToString("=") { s -> URLEncoder.encode(s, "UTF-8") } }
        thread {
            callback.a(runCatching {
                target.openConnection().run {
                    doOutput = true
                    outputStream.use { it.write(body.toByteArray()) }
                    inputStream.reader().use { it.readText() }
                }
            }.getOrNull())
        }
    }
}
