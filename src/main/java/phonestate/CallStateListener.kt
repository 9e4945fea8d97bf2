package phonestate

import android.telephony.PhoneStateListener

import x4.q_2

class CallStateListener(val channel: q_2) : PhoneStateListener() {
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        channel.a("onCallStateChanged", state, null)
    }
}
