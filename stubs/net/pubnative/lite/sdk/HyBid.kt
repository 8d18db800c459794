// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk

import android.app.Application
import android.os.Handler
import android.os.Looper
import net.pubnative.lite.sdk.vpaid.enums.AudioState

/** Global SDK state: start, privacy flags, audio and the bidding signal. */
object HyBid {
    /** Read by name through reflection (VerveNetworkAdapter.getMarketingVersion). */
    const val HYBID_VERSION = "2.16.0"

    fun interface InitialisationListener {
        fun onInitialisationFinished(success: Boolean)
    }

    private var appToken: String? = null
    /**
     * Test mode, COPPA and the audio state are only stored here and never read; HyBid applies them
     * to its ads.
     */
    private var testMode = false
    private var coppa = false
    private var audioState = AudioState.ON
    private var signals = 0

    /** Answers on the main thread: success unless the app token is blank. */
    @JvmStatic
    fun initialize(appToken: String?, application: Application, listener: InitialisationListener?) {
        val ok = !appToken.isNullOrEmpty()
        if (ok) this.appToken = appToken
        Handler(Looper.getMainLooper()).post { listener?.onInitialisationFinished(ok) }
    }

    @JvmStatic
    fun setTestMode(enabled: Boolean) { testMode = enabled }

    @JvmStatic
    fun setCoppaEnabled(enabled: Boolean) { coppa = enabled }

    @JvmStatic
    fun setVideoAudioStatus(state: AudioState) { audioState = state }

    /** A new bidding signal on each call, built from the app token and a counter. */
    @JvmStatic
    fun getCustomRequestSignalData(): String = "hybid:${appToken.orEmpty()}:${++signals}"
}
