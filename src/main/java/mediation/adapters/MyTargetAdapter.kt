/*
 * Connects the myTarget SDK to FairBid mediation as a network adapter that also takes part in
 * programmatic bidding. Initialization reads the configured test device ids, starts a background
 * lookup of the device's myTarget instance id and sets the age restriction flag. The test-mode
 * methods later use that lookup's result only if it has already finished. Privacy calls map
 * FairBid consent values onto MyTargetPrivacy. Fetches check the context and slot id
 * synchronously, then build and load ads on the UI thread executor, and the listener attached to
 * each ad completes the returned future.
 */
package mediation.adapters

import android.Manifest
import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.my.target.common.MyTargetConfig
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy
import com.my.target.common.MyTargetUtils
import java.util.EnumSet
import java.util.concurrent.Callable
import java.util.concurrent.Future

class MyTargetAdapter(private val apiWrapper: MyTargetApiWrapper = MyTargetApiWrapper()) :
        NetworkAdapter(),
        ProgrammaticNetworkAdapter {

  /**
   * Computed once at construction from getAdapterDisabledReason, so isOnBoard repeats neither the
   * class-path lookup nor its error log.
   */
  private val disabledReason: AdapterDisabledReason? = adapterDisabledReason

  /**
   * Test device ids, filled from configuration in onInit and changed by setTestMode; each
   * setTestMode call pushes the whole set into the SDK config.
   */
  private val testDeviceIds = mutableSetOf<String>()
  /**
   * Set by onInit and null before it, in which case both test-mode methods treat the instance id
   * as empty.
   */
  private var instanceIdFuture: Future<String>? = null

  override fun getCredentialsInfo(): List<String> = emptyList()

  override fun getMarketingVersion(): String = Utils.getValueWithoutInlining(
          "com.my.target.common.MyTargetVersion", "VERSION", "N/A"
  )

  override fun getMinimumSupportedVersion(): String = "5.12.1"

  override fun getNetwork(): Network = Network.MYTARGET

  override fun getIconResource(): Int = R.drawable.fb_ic_network_mytarget

  override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_slot_id

  override fun hasTestMode(): Boolean = true

  /**
   * Never blocks: when the lookup is unfinished or has failed, the id is empty, and the flag is
   * true only for a non-blank id already in testDeviceIds.
   */
  override fun getTestModeInfo(): Pair<String, Boolean> {
    var instanceId = ""
    val future = instanceIdFuture
    if (future != null) {
      val result = if (future.isDone) {
        try {
          future.get()
        } catch (e: Exception) {
          Logger.debug("Error getting the result - $e")
          ""
        }
      } else ""
      if (result != null) {
        instanceId = result
      }
    }
    return Pair(instanceId, !instanceId.isBlank() && instanceId in testDeviceIds)
  }

  override fun getPermissions(): List<String> = listOf(
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.INTERNET
  )

  override fun getActivities(): List<String> = listOf(
          "com.my.target.common.MyTargetActivity"
  )

  override fun isOnBoard(): Boolean = disabledReason == null

  /**
   * Checks for the SDK activity class on the class path; when it is absent, this logs an error and
   * reports SDK_NOT_INTEGRATED.
   */
  override fun getAdapterDisabledReason(): AdapterDisabledReason? = if (Utils.classExists(
                  "com.my.target.common.MyTargetActivity"
          )
  ) null
  else {
    Logger.error("MyTargetAdapter - $marketingName not 'on board': class " +
            "com.my.target.common.MyTargetActivity not found in the class path." +
            " Make sure you've declared the $marketingName dependency.")
    AdapterDisabledReason.SDK_NOT_INTEGRATED
  }

  override fun onStart() {}

  @Throws(AdapterException::class)
  override fun onInit() {
    // Splits the comma-separated setting and drops blank entries without trimming, so "a,,b" gives
    // {"a","b"} while "a, b" keeps " b" with its leading space.
    configuration.optValue("test_device_ids", null)?.split(",")
            ?.filterNot { it.isBlank() }
            ?.forEach(testDeviceIds::add)
    // The instance id lookup runs in the background, so init does not wait for it.
    instanceIdFuture = submitInstanceIdFetch()

    // The user is marked age-restricted when the advertising id is disabled or the user is flagged
    // as a child.
    val userAgeRestricted = isAdvertisingIdDisabled || UserInfo.isChild()
    Logger.debug("MyTargetAdapter - setting COPPA flag with the value of " + userAgeRestricted)
    MyTargetPrivacy.setUserAgeRestricted(userAgeRestricted)
  }

  /**
   * Resolves to an empty string when there is no application context or the collected info has no
   * instance_id entry.
   */
  fun submitInstanceIdFetch(): Future<String> = executorService.submit(Callable {
    val context = contextReference.applicationContext ?: return@Callable ""
    MyTargetUtils.collectInfo(context)?.get("instance_id") ?: ""
  })

  /**
   * Reads the instance id the same non-blocking way as getTestModeInfo.
   */
  override fun setTestMode(enabled: Boolean) {
    var instanceId = ""
    val future = instanceIdFuture
    if (future != null) {
      val result = if (future.isDone) {
        try {
          future.get()
        } catch (e: Exception) {
          Logger.debug("Error getting the result - $e")
          ""
        }
      } else ""
      if (result != null) {
        instanceId = result
      }
    }
    // Enabling needs a known id; in every other case, including enabling before the lookup has
    // finished, the id is removed and debug mode is turned off.
    if (enabled && !instanceId.isBlank()) {
      testDeviceIds.add(instanceId)
      MyTargetManager.setDebugMode(true)
    } else {
      testDeviceIds.remove(instanceId)
      MyTargetManager.setDebugMode(false)
    }
    // Rebuilds the SDK config from the current one, so only the test device list changes, and
    // replaces that list with the whole current set.
    MyTargetManager.setSdkConfig(
            MyTargetConfig.Builder().from(MyTargetManager.getSdkConfig())
                    .withTestDevices(*testDeviceIds.toTypedArray()).build()
    )
  }

  override fun areCredentialsAvailable(): Boolean = true

  /**
   * 1 grants consent and 0 denies it; any other value leaves the SDK's consent setting untouched.
   */
  override fun setGdprConsent(state: Int) {
    when (state) {
      1 -> MyTargetPrivacy.setUserConsent(true)
      0 -> MyTargetPrivacy.setUserConsent(false)
    }
  }

  /**
   * An opt-out of true sets both CCPA and IAB consent to false, and false sets both to true.
   */
  override fun cpraOptOut(optOut: Boolean) {
    super.cpraOptOut(optOut)
    MyTargetPrivacy.setCcpaUserConsent(!optOut)
    MyTargetPrivacy.setIabUserConsent(!optOut)
  }

  override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(
          Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER, Constants.AdType.REWARDED
  )

  /**
   * Banners are left out here, matching performNetworkFetch, which answers a programmatic banner
   * request with NO_FILL.
   */
  override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(
          Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED
  )

  override fun muteAdsOnStart(muted: Boolean) {}

  /**
   * Returns null when there is no application context; otherwise it pairs the network name with
   * the myTarget bidder token, leaving the second field empty.
   */
  override fun getProgrammaticSessionInfo(
          network: NetworkModel,
          mediationRequest: MediationRequest
  ): ProgrammaticSessionInfo? {
    return ProgrammaticSessionInfo(
            network.name,
            "",
            MyTargetManager.getBidderToken(contextReference.applicationContext ?: return null)
    )
  }

  /**
   * Returns the future at once; only the context and slot id checks complete it synchronously,
   * while each ad type completes it later from its listener.
   */
  override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
    val future: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    val adType = fetchOptions.adType

    val context: Context? = contextReference.applicationContext
    if (context == null) {
      future.set(
              DisplayableFetchResult(
                      FetchFailure(
                              RequestFailure.INTERNAL, "Something is wrong with FairBid"
                      )
              )
      )
      return future
    }

    // The instance id must parse as an Int, e.g. "12345" gives slot 12345, while "12a" or an empty
    // id gives null and a CONFIGURATION_ERROR.
    val slotId = fetchOptions.networkInstanceId.toIntOrNull()
    if (slotId == null) {
      future.set(
              DisplayableFetchResult(
                      FetchFailure(
                              RequestFailure.CONFIGURATION_ERROR, "Slot Id not found."
                      )
              )
      )
      return future
    }

    when (adType) {
      Constants.AdType.INTERSTITIAL -> {
        // The ad object is created and loaded on the UI thread executor rather than on the
        // caller's thread.
        uiThreadExecutorService.execute {
          MyTargetCachedInterstitialAd(slotId, context, AdDisplay.newBuilder().build()).also {
            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
              Logger.debug(
                      "MyTargetCachedInterstitialAd - loadPmn() called. " +
                              "PMN = $pmnAd"
              )
              it.interstitial.apply {
                // The listener is attached before loading, so it receives the load result that
                // completes the future.
                listener = InterstitialAdCallback(it, future)
                // For a programmatic request, the bid markup is loaded instead of a regular slot
                // request.
                loadFromBid(pmnAd.markup)
              }
            } else {
              Logger.debug("MyTargetCachedInterstitialAd - load() called")
              it.interstitial.apply {
                listener = InterstitialAdCallback(it, future)
                load()
              }
            }
          }
        }
      }

      Constants.AdType.BANNER -> {
        uiThreadExecutorService.execute {
          MyTargetCachedBannerAd(
                  slotId,
                  context,
                  screenUtils,
                  AdDisplay.newBuilder().build()
          ).also {
            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
              Logger.debug(
                      "MyTargetCachedBannerAd - loadPmn() called. " +
                              "PMN = $pmnAd"
              )
              // A programmatic banner request completes the future right away with NO_FILL, and no
              // load is started.
              future.set(
                      DisplayableFetchResult(
                              FetchFailure(
                                      RequestFailure.NO_FILL,
                                      "MyTargetCachedBannerAd - MyTarget does not have " +
                                              "programmatic banners."
                              )
                      )
              )
            } else {
              Logger.debug("MyTargetCachedBannerAd - load() called")
              // Regular banners load through the cached ad's view, whose listener completes the
              // future.
              it.view.value.run {
                listener = CachedBannerListener(
                        it,
                        future
                )
                load()
              }
            }
          }
        }
      }

      Constants.AdType.REWARDED -> {
        uiThreadExecutorService.execute {
          MyTargetCachedRewardedAd(slotId, context, AdDisplay.newBuilder().build()).also {
            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
              Logger.debug(
                      "MyTargetCachedRewardedAd - loadPmn() called. " +
                              "PMN = $pmnAd"
              )
              it.rewardedAd.apply {
                // Rewarded ads follow the interstitial pattern: the listener is set first, then
                // either the bid markup or the slot is loaded.
                listener = RewardedAdCallback(it, future)
                loadFromBid(pmnAd.markup)
              }
            } else {
              Logger.debug("MyTargetCachedRewardedAd - load() called")
              it.rewardedAd.apply {
                listener = RewardedAdCallback(it, future)
                load()
              }
            }
          }
        }
      }

      else -> future.set(
              DisplayableFetchResult(
                      FetchFailure(
                              RequestFailure.UNKNOWN, "Unknown ad type - $adType"
                      )
              )
      )
    }
    return future
  }
}
