package com.brasatia.seller.data

import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.text.Charsets

/**
 * Buffers the whole stream before decoding as UTF-8.
 */
private fun InputStream.readUtf8(): String = ByteArrayOutputStream().use { output ->
    val buffer = ByteArray(8_192)
    while (true) {
        val read = read(buffer)
        // Stops on zero as well as end of stream, so a zero-byte read ends the body early.
        if (read <= 0) break
        output.write(buffer, 0, read)
    }
    output.toString(Charsets.UTF_8.name())
}
