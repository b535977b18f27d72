package testsupport

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * An HTTP server on 127.0.0.1 answering each path with its route's body, else with what fallback
 * gives for it (a String or a ByteArray; null is a 404). Records each request and its User-Agent.
 */
class LocalServer(private val fallback: (String) -> Any? = { null }) : AutoCloseable {
    val routes = ConcurrentHashMap<String, ByteArray>()
    val requests = CopyOnWriteArrayList<String>()
    val userAgents = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            userAgents += exchange.requestHeaders.getFirst("User-Agent").orEmpty()
            val path = exchange.requestURI.path
            val body = routes[path] ?: fallback(path)?.let { it as? ByteArray ?: it.toString().toByteArray() }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun route(path: String, body: String) = url(path).also { routes[path] = body.toByteArray() }

    override fun close() = server.stop(0)
}

/** A mono 16-bit PCM WAV of a 440 Hz tone. */
fun wav(seconds: Double = 0.5, rate: Int = 8000): ByteArray {
    val samples = (seconds * rate).toInt()
    val out = ByteArrayOutputStream()
    DataOutputStream(out).apply {
        fun int(v: Int) = writeInt(Integer.reverseBytes(v))
        fun short(v: Int) = writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
        writeBytes("RIFF"); int(36 + samples * 2); writeBytes("WAVEfmt ")
        int(16); short(1); short(1); int(rate); int(rate * 2); short(2); short(16)
        writeBytes("data"); int(samples * 2)
        for (i in 0 until samples) short((Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt())
    }
    return out.toByteArray()
}

/**
 * Runs the main looper one task at a time, moving the clock on when it has none (calling step
 * after each), until done, at most timeoutMs.
 */
fun idleUntil(timeoutMs: Long = 10_000, step: () -> Unit = {}, done: () -> Boolean): Boolean {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        if (looper.isIdle) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5))
            Thread.sleep(2)
        } else {
            looper.runOneTask()
        }
        step()
    }
    return true
}
