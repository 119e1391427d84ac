// Stand-in for the outside analytics Flutter plugin known only by this obfuscated name; it keeps
// the analytics client that the app gives it.
package sb

import com.segment.analytics.kotlin.core.Analytics
import io.flutter.embedding.engine.plugins.FlutterPlugin

class c_2(val analytics: Analytics) : FlutterPlugin
