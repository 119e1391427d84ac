// Stand-in for Flutter's plugin interface: what an engine can attach.
package io.flutter.embedding.engine.plugins

/**
 * Flutter's interface declares onAttachedToEngine and onDetachedFromEngine, but this one declares
 * neither.
 */
interface FlutterPlugin
