// Stand-in for the ad networks' full-screen ad screens (ad services that are not available here): one plain screen that every stand-in full-screen ad opens at show.
package adscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Shows the network's name and the ad's type; Click ad calls the ad's click, Close ad and back call its close. */
class AdScreenActivity : Activity() {
    private var adId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adId = intent.getIntExtra(ID, 0)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = intent.getStringExtra(NETWORK) })
            addView(TextView(context).apply { text = intent.getStringExtra(AD_TYPE) })
            addView(Button(context).apply { text = "Click ad"; setOnClickListener { ads[adId]?.first?.invoke() } })
            addView(Button(context).apply { text = "Close ad"; setOnClickListener { close() } })
        })
    }

    override fun onBackPressed() = close()

    private fun close() {
        ads.remove(adId)?.second?.invoke()
        finish()
    }

    companion object {
        private const val ID = "id"
        private const val NETWORK = "network"
        private const val AD_TYPE = "adType"
        private val nextId = AtomicInteger()
        /** The click and close of each opened ad, by the id in its intent. */
        private val ads = ConcurrentHashMap<Int, Pair<() -> Unit, () -> Unit>>()

        /** Opens the screen from [context] (in a new task when it is not an activity); no context, no screen. */
        fun open(context: Context?, network: String, adType: String, click: () -> Unit, close: () -> Unit) {
            context ?: return
            val id = nextId.incrementAndGet()
            ads[id] = click to close
            context.startActivity(Intent(context, AdScreenActivity::class.java)
                .putExtra(ID, id).putExtra(NETWORK, network).putExtra(AD_TYPE, adType)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
