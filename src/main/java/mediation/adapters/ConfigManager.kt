/*
 * Fetches and parses the full config on the shared executor and hands the outcome to a callback
 * that the caller gives.
 */
package mediation.adapters

import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Logger
import org.json.JSONObject
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Loads the SDK's configuration from the backend. */
class ConfigManager(val fairBidState: FairBidState, val executor: ScheduledThreadPoolExecutor) {
    /** Fetches the config from the address and hands on the parsed config, or null with the reason. */
    internal fun load(url: String, onLoaded: (ConfigParser.FullConfig?, String?) -> Unit) {
        Logger.debug("ConfigManager - loading the config from $url")
        HttpClient.createHttpConnectionBuilder(url)
            .withResponseHandler(object : ResponseHandler<ConfigParser.FullConfig> {
                // The body must be a JSON object; JSONObject throws a JSONException on anything
                // else.
                override fun parse(body: String) = ConfigParser.parseFullConfig(JSONObject(body))

                // Success passes the config with a null reason, and an error passes null with a
                // reason holding the status code, so exactly one argument is non-null.
                override fun onSuccess(statusCode: Int, result: ConfigParser.FullConfig) = onLoaded(result, null)

                override fun onError(statusCode: Int, message: String?) =
                    onLoaded(null, "The config could not be loaded ($statusCode): $message")
            })
            .build()
            .trigger(executor)
    }
}
