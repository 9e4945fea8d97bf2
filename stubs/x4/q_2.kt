// Stand-in for the Flutter method channel.
package x4

import channel.MethodResult

import o4.b_2

class q_2(val messenger: b_2, val name: String) {
    fun a(method: String, arguments: Any?, result: MethodResult?) {
        messenger.send(name, method, arguments)
    }

    fun b(handler: (String, Any?, MethodResult) -> Unit) {
        messenger.handlers[name] = handler
    }
}
