// Stand-in for the Flutter engine's host activity: the Flutter engine cannot be had here. It
// creates a FlutterEngine in onCreate and hands it to configureFlutterEngine, and hands it to
// cleanUpFlutterEngine in onDestroy. No Dart code runs: the host (the start, the tests) plays the
// Dart side through flutterEngine.dartExecutor.binaryMessenger.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/**
 * Unlike Flutter's version, which extends FragmentActivity and shows a FlutterFragment, this one
 * extends plain Activity and shows nothing.
 */
open class FlutterFragmentActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine()
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    override fun onDestroy() {
        flutterEngine?.let { cleanUpFlutterEngine(it) }
        super.onDestroy()
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
