// Stand-in for the Flutter engine: it holds the attached plugins and the messenger that carries
// method calls between the Dart side and the channels' handlers.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

/**
 * Unlike Flutter's engine, plugins.add here calls no onAttachedToEngine, and the engine needs no
 * Context.
 */
class FlutterEngine {
    val plugins = PluginRegistry()
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class PluginRegistry {
        private val attached = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            attached[plugin.javaClass] = plugin
        }

        fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = attached[pluginClass]
    }
}
