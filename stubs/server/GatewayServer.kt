// Stand-in for the app's registration and update servers.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class GatewayServer(newest: String) {
    private val keys = HashMap<String, String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange ->
            val form = exchange.requestBody.reader().readText().split('&')
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            val path = exchange.requestURI.path
            val answer = when {
                path == "/check" -> "{\"version\":\"$newest\",\"url\":\"$base/download/${form["package"]}.apk\"}"
                path == "/device_reg" && listOf("firebase", "token", "device").none { form[it].isNullOrEmpty() } ->
                    "{\"key\":\"${keys.getOrPut(form["token"]!!) { UUID.randomUUID().toString() }}\"}"
                else -> "Bad request"
            }.toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        http.start()
    }
}
