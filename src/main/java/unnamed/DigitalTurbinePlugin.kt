/*
 * Bridges Flutter to the offer wall and FairBid SDKs. Dart sends method calls on the
 * "digitalTurbine" channel, and onMethodCall answers each one with true, false or notImplemented.
 * Offer wall callbacks go back to Dart as maps on the "digitalTurbine/events" stream. Two pieces
 * of state are shared: the activity, which the activity lifecycle callbacks set and clear, and the
 * event sink, which onListen and onCancel set and clear. "initialize" sets the user id and
 * consent, and the offer wall calls read them later.
 */
package unnamed

import android.app.Activity
import com.fyber.FairBid
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import com.fyber.fairbid.user.UserInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** DigitalTurbinePlugin */
class DigitalTurbinePlugin: FlutterPlugin, ActivityAware, MethodCallHandler, EventChannel.StreamHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  private lateinit var methodChannel : MethodChannel
  private lateinit var eventChannel: EventChannel
  /**
   * Non-null only between onListen and onCancel; while it is null, offer wall events are dropped.
   */
  private var eventSink: EventSink? = null
  /**
   * Held only while attached to an activity; each call that needs it answers false when it is
   * null.
   */
  private var activity: Activity? = null

  public override fun onCancel(`arguments`: Any?) {
    this.eventSink = null
  }

  public override fun onListen(`arguments`: Any?, events: EventSink?) {
    this.eventSink = events
  }

  override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
    activity = activityPluginBinding.getActivity();
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    // Method calls come in on this channel, while events go out on a separate stream channel.
    methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "digitalTurbine")
    methodChannel.setMethodCallHandler(this)

    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "digitalTurbine/events")
    eventChannel.setStreamHandler(this)
  }

  override fun onDetachedFromActivity() {
    activity = null;
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Cleared during configuration changes too; onReattachedToActivityForConfigChanges later
    // supplies the recreated activity.
    activity = null;
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    methodChannel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Dispatch is by exact method name, and unknown names get notImplemented.
    if (call.method == "initialize") {
      // get userId param
      OfferWall.userId = call.argument("userId");

      // GDPR consent
      OfferWall.setConsent(OfferWallPrivacyConsent.GDPR(true))

      // CCPA consent string
      OfferWall.setConsent(OfferWallPrivacyConsent.CCPA("1YNN"))

      // The consent values are fixed rather than read from arguments, so this branch always
      // answers true.
      result.success(true);
    }
    else if (call.method == "showOfferwall") {
      val appId: String? = call.argument("appId")

      // A missing appId or no attached activity answers false without starting the offer wall.
      if (appId != null && activity != null) {
        // Each listener callback is forwarded to Dart as a map holding an "event" name and the
        // placement id.
        OfferWall.start(activity!!, appId, object: OfferWallListener {
          override fun onClose(placementId: String?) {
            println("DT offerwalls on close placementId = " + placementId);
            eventSink?.success(mapOf("event" to "onClose", "placementId" to placementId))
          }

          override fun onShow(placementId: String?) {
            println("DT offerwalls on show placementId = " + placementId + ", userid = " + OfferWall.userId);
            eventSink?.success(mapOf("event" to "onShow", "placementId" to placementId))
          }

          override fun onShowError(placementId: String?, error: OfferWallError) {
            println("DT offerwalls on error placementId = " + placementId + ", error = " + error);
            // The error is sent as a string because channel maps carry only codec-encodable
            // values.
            eventSink?.success(mapOf("event" to "onShowError", "placementId" to placementId, "error" to error.toString()))
          }
        })
        OfferWall.show()
        // True means the show was requested; a later failure arrives as an onShowError event
        // instead.
        result.success(true);
      }
      else {
        result.success(false);
      }
    }
    else if (call.method == "initializeFairBid") {
      val appId: String? = call.argument("appId")
      val userId: String? = call.argument("userId")

      // All three values must be present; otherwise the call answers false and FairBid is not
      // started.
      if (appId != null && userId != null && activity != null) {
        FairBid.start(appId, activity!!)
        UserInfo.setUserId(userId);
        result.success(true);
      }
      else {
        result.success(false);
      }

    }
    else if (call.method == "showFairBidTestSuite") {
      // Opening the test suite needs an attached activity.
      if (activity != null) {
        FairBid.showTestSuite(activity!!)
        result.success(true);
      }
      else {
        result.success(false);
      }
    }
    else {
      result.notImplemented()
    }
  }

  override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
    // Restores the activity that was cleared when it detached for a configuration change.
    activity = activityPluginBinding.getActivity();
  }
}
