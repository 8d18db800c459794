package mediation.adapters

import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Query info generation callback. It will report
 * [failure][QueryInfoGenerationCallback.onFailure] or
 * [success][QueryInfoGenerationCallback.onSuccess] by assigning the
 * [SessionInfo][ProgrammaticSessionInfo] to a reference that's passed to it.
 */
class SessionInfoCallback(
    private val sessionInfoRef: Ref.ObjectRef<ProgrammaticSessionInfo>,
    private val adapter: AdMobNetworkAdapter,
    private val latch: CountDownLatch
) : QueryInfoGenerationCallback() {

    /**
     * The error message is dropped. The caller only sees the ref still null, so it returns null.
     */
    override fun onFailure(errorMessage: String) {
        // if we have an error, the reference stays null,
        // so we can just immediately notify the latch that we're done
        latch.countDown()
    }

    /**
     * Assigns the generated query to a new [ProgrammaticSessionInfo]
     * object and releases the latch.
     */
    override fun onSuccess(queryInfo: QueryInfo) {
        // The ref is set before countDown. CountDownLatch makes writes made before countDown
        // visible after await returns, so the waiting thread reads this value.
        sessionInfoRef.element =
            ProgrammaticSessionInfo(
                adapter.canonicalName,
                adapter.applicationId,
                queryInfo.query
            )
        // now that the ref is set, notify the latch
        latch.countDown()
    }
}
