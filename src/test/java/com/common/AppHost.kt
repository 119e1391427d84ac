/*
 * Runs as a command-line program: main drives JUnit over the single test, whose loop reads
 * commands until input ends. Before each MethodCall, toValue turns the JSON argument text into
 * plain maps, lists and primitives. Replies are turned back into JSON with toJson for printing.
 * After each line the main looper is idled, so queued work and replies run before the check for
 * started activities and for a missing reply.
 */
package com.common

import android.content.Intent
import android.net.Uri
import android.os.Looper

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import kotlin.system.exitProcess

/**
 * The start: Robolectric hosts the app as Android would (App, then MainActivity), and standard
 * input plays the Dart side. Each line is `<channel> <method> [<JSON arguments>]`, delivered as a
 * MethodCall on that channel, or `intent <url>`, handed to the activity as the browser's return.
 * Replies, started activities and the app's log are printed. The end of input destroys the
 * activity.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Going through JUnit lets RobolectricTestRunner set up the Android environment before
            // run starts. Any failure's stack trace is printed, and the exit code is 0 only when
            // the test passed.
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }

        /**
         * Numbers are narrowed in order: Boolean, then Int, then Long, else Double. For example, 3
         * becomes Int 3, 5000000000 becomes Long and 1.5 becomes Double, while a quoted "3" stays
         * a String.
         */
        private fun toValue(element: JsonElement): Any? = when (element) {
            is JsonNull -> null
            is JsonObject -> element.mapValues { toValue(it.value) }
            is JsonArray -> element.map(::toValue)
            is JsonPrimitive -> if (element.isString) element.content
                else element.booleanOrNull ?: element.intOrNull ?: element.longOrNull ?: element.double
        }

        /**
         * The inverse of toValue, used for printing. Map keys are stringified, and any value that
         * is not a map, list, Boolean or Number is printed through its toString.
         */
        private fun toJson(value: Any?): JsonElement = when (value) {
            null -> JsonNull
            is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
            is List<*> -> JsonArray(value.map(::toJson))
            is Boolean -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    }

    @Test
    fun run() {
        // Sends Robolectric's shadowed Log output, including the app's Logger, to standard output.
        ShadowLog.stream = System.out
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
        println("ready: ${activity.packageName}")
        while (true) {
            // Null from readLine means end of input, which leaves the loop and leads to the
            // teardown below.
            val line = readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            // limit = 3 keeps a JSON argument whole even when it contains spaces: `ch m {"a": 1}`
            // splits into ch, m and {"a": 1}.
            val parts = line.split(Regex("\\s+"), limit = 3)
            var replied = false
            try {
                // An intent line without a URL makes parts[1] throw, and the catch prints it as a
                // bad line.
                if (parts[0] == "intent") {
                    controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])))
                } else {
                    val arguments = parts.getOrNull(2)?.let { toValue(Json.parseToJsonElement(it)) }
                    // replied becomes true only when a handler answers. An answer that comes
                    // later, such as after a browser return, still reaches this Result and is
                    // printed during a later idle.
                    messenger.send(parts[0], MethodCall(parts[1], arguments), object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            replied = true
                            println("reply success ${toJson(result)}")
                        }

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            replied = true
                            println("reply error $errorCode: $errorMessage (${toJson(errorDetails)})")
                        }

                        override fun notImplemented() {
                            replied = true
                            println("reply notImplemented")
                        }
                    })
                }
            } catch (e: Exception) {
                println("bad line: $e")
            }
            // Idling runs the main-thread work this call queued, so a handler that replies through
            // the looper has answered before replied is checked.
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                // Drains every activity started by this line, in order, so each one is printed
                // exactly once.
                val started = shadowOf(activity).nextStartedActivity ?: break
                println("started activity: ${started.action} ${started.data}")
            }
            // Intent lines expect no reply of their own, so they never print this notice.
            if (parts[0] != "intent" && !replied) println("(no reply yet)")
        }
        // Walks the activity through the usual teardown so that its onDestroy clean-up runs before
        // the program exits.
        controller.pause().stop().destroy()
        println("destroyed")
    }
}
