/*
 * Groups stateless static helpers for releasing a resource by its type, linear rescaling,
 * hash-combining steps, measuring elapsed time while closing a trace section, and building
 * strings. The string helpers either start a fresh StringBuilder from a prefix or append to a
 * caller's builder. Those that take a builder return its entire content, so text accumulated by
 * earlier calls on the same builder appears in every later result. No helper keeps state between
 * calls.
 */
package app.util

import android.content.res.TypedArray
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.os.Trace
import android.util.Log

import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Intrinsics

object CameraUtils {

    // Releases the resource in the way its type requires; executors are shut down and awaited.
    @JvmStatic
    fun closeResource(resource: AutoCloseable) {
        when (resource) {
            is AutoCloseable -> resource.close()
            is TypedArray -> resource.recycle()
            is MediaMetadataRetriever -> resource.release()
            is ExecutorService -> {
                if (resource !== ForkJoinPool.commonPool()) {
                    var interrupted = false
                    var terminated = resource.isTerminated
                    if (!terminated) {
                        resource.shutdown()
                        while (!terminated) {
                            try {
                                terminated = resource.awaitTermination(1L, TimeUnit.DAYS)
                            } catch (e: InterruptedException) {
                                if (!interrupted) {
                                    resource.shutdownNow()
                                    interrupted = true
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            }
            else -> throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun scaleAndOffset(value: Float, origin: Float, scale: Float, offset: Float): Float {
        // Maps value linearly: value 5, origin 1, scale 2, offset 3 gives (5 - 1) * 2 + 3 = 11.
        return (value - origin) * scale + offset
    }

    @JvmStatic
    fun hashCombineInt(value: Int, hash: Int, multiplier: Int): Int {
        // An Int's hashCode is the Int itself, so value 3, hash 5, multiplier 31 gives (3 + 5) *
        // 31 = 248. Overflow wraps silently.
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun sumOfFour(first: Int, second: Int, third: Int, fourth: Int): Int {
        // The sum wraps on Int overflow without an error.
        return first + second + third + fourth
    }

    @JvmStatic
    fun hashCombineBoolean(hash: Int, multiplier: Int, value: Boolean): Int {
        // Boolean hashes are 1231 for true and 1237 for false, so true, hash 0, multiplier 31
        // gives 38161.
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun elapsedNanosSince(startTime: Long): Long {
        // Ends the most recent Trace section begun on this thread, so a matching
        // Trace.beginSection must come first on the same thread.
        Trace.endSection()
        // startTime must come from SystemClock.elapsedRealtimeNanos, because a different clock
        // gives a meaningless difference.
        val elapsed = SystemClock.elapsedRealtimeNanos() - startTime
        return elapsed
    }

    @JvmStatic
    fun concatInt(value: Int, prefix: String): String {
        // The prefix comes first, so concatInt(7, "id=") gives "id=7".
        return StringBuilder(prefix).append(value).toString()
    }

    @JvmStatic
    fun concatIntBetween(value: Int, prefix: String, suffix: String): String {
        return StringBuilder(prefix).append(value).append(suffix).toString()
    }

    @JvmStatic
    fun appendIntAndString(value: Int, suffix: String, builder: StringBuilder): String {
        // The result holds everything already in the builder, not only the text appended here.
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun concatLong(value: Long, prefix: String): String {
        return StringBuilder(prefix).append(value).toString()
    }

    @JvmStatic
    fun concatIntAndChar(prefix: String, value: Int, suffix: Char): String {
        // For example, "x", 3 and ')' give "x3)".
        return StringBuilder(prefix).append(value).append(suffix).toString()
    }

    @JvmStatic
    fun concatTwo(first: String, second: String): String {
        return StringBuilder(first).append(second).toString()
    }

    @JvmStatic
    fun concatThree(first: String, second: String, third: String): String {
        return StringBuilder(first).append(second).append(third).toString()
    }

    @JvmStatic
    fun appendTwoStrings(first: String, second: String, builder: StringBuilder): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    @JvmStatic
    fun appendIntAndChar(builder: StringBuilder, value: Int, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendLabeledPair(builder: StringBuilder, first: Int, firstLabel: String, second: Int, secondLabel: String): String {
        // Each label precedes its number, so "w=", 3, ", h=", 4 add "w=3, h=4" to the builder.
        builder.append(firstLabel)
        builder.append(first)
        builder.append(secondLabel)
        builder.append(second)
        return builder.toString()
    }

    @JvmStatic
    fun appendStringAndChar(builder: StringBuilder, text: String, suffix: Char): String {
        builder.append(text)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendListAndString(builder: StringBuilder, list: List<*>, suffix: String): String {
        // The list is appended through its toString, for example "[1, 2]".
        builder.append(list)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendBooleanAndChar(builder: StringBuilder, value: Boolean, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendBooleanAndString(builder: StringBuilder, value: Boolean, suffix: String): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun lowercaseChecked(locale: Locale?, localeMessage: String, text: String, targetLocale: Locale, resultMessage: String): String {
        // This throws with localeMessage when locale is null, yet the lowering uses targetLocale,
        // not locale.
        Intrinsics.checkNotNullExpressionValue(locale, localeMessage)
        val lowered = text.lowercase(targetLocale)
        Intrinsics.checkNotNullExpressionValue(lowered, resultMessage)
        return lowered
    }

    @JvmStatic
    fun appendFormatted(args: Array<Any?>, count: Int, locale: Locale, format: String, builder: StringBuilder): String {
        // Only the first count elements of args become format arguments. With args a, b, c, count
        // 2 and format "%s-%s", the result is "a-b". A count larger than the array pads with
        // nulls.
        builder.append(String.format(locale, format, *Arrays.copyOf(args, count)))
        return builder.toString()
    }

    @JvmStatic
    fun builderWithIntBetween(value: Int, prefix: String, suffix: String): StringBuilder {
        // Returns the builder itself rather than a String, so callers can keep appending.
        return StringBuilder(prefix).append(value).append(suffix)
    }

    @JvmStatic
    fun builderOfThree(first: String, second: String, third: String): StringBuilder {
        return StringBuilder(first).append(second).append(third)
    }

    @JvmStatic
    fun logDebugWithInt(value: Int, message: String, tag: String) {
        // The value follows the message, so "count=" and 7 log "count=7" under tag.
        Log.d(tag, StringBuilder(message).append(value).toString())
    }
}
