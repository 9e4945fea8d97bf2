/*
 * Forwards each call state change over the channel as onCallStateChanged, sending only the state
 * and never the phone number.
 */
package phonestate

import android.telephony.PhoneStateListener

import io.flutter.plugin.common.MethodChannel

class CallStateListener(val channel: MethodChannel) : PhoneStateListener() {
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        channel.invokeMethod("onCallStateChanged", state, null)
    }
}
