// Stand-in for the Flutter method call's result: the answer to a call.
package channel

/**
 * Has no notImplemented(), unlike Flutter's MethodChannel.Result.
 */
interface MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
