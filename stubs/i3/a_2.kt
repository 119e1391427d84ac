// Stand-in for an outside Flutter plugin known only by this obfuscated name; it does nothing here.
package i3

import io.flutter.embedding.engine.plugins.FlutterPlugin

class a_2 : FlutterPlugin
