package mediation.adapters

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

/** Whether the failure is the timeout of a future's withTimeout. */
fun Throwable?.isTimeout(): Boolean = this is TimeoutException || (this is ExecutionException && cause is TimeoutException)
