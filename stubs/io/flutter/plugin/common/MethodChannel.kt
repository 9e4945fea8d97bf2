// Stand-in for the Flutter method channel.
package io.flutter.plugin.common

import channel.MethodResult

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    /**
     * The result is never called, unlike Flutter's, which passes Dart's reply to it.
     */
    fun invokeMethod(method: String, arguments: Any?, result: MethodResult?) {
        messenger.send(name, method, arguments)
    }

    fun setMethodCallHandler(handler: (String, Any?, MethodResult) -> Unit) {
        messenger.handlers[name] = handler
    }
}
