/*
 * Holds one process-wide Flutter engine reference, null until something assigns it.
 */
package com.zalsalor.nread

import io.flutter.embedding.engine.FlutterEngine

object EngineHolder {
    var engine: FlutterEngine? = null
}
