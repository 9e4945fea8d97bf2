// Stand-in for the Flutter engine and its Dart executor: the Flutter engine cannot run here.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
