package ru.valvoro

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf

/**
 * Serves on 127.0.0.1 what `route` gives for a path (a String or a ByteArray; null is a 404) and
 * records each request's path and User-Agent.
 */
class TestServer(private val route: (String) -> Any?) : AutoCloseable {
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val userAgents: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            userAgents += exchange.requestHeaders.getFirst("User-Agent").orEmpty()
            val body = when (val answer = route(exchange.requestURI.path)) {
                null -> null
                is ByteArray -> answer
                else -> answer.toString().toByteArray()
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}

/**
 * Runs the main looper until the condition holds; fails after 10 s.
 */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}
