/*
 * Gives every network adapter a fixed lifecycle: init stores the services, reads the device's
 * privacy state and calls onInit, and start calls onStart at most once, then settles
 * adapterStarted. MediationManager counts those futures before it sends its first requests. fetch
 * refuses to fetch until adapterStarted holds true, and it keeps each fetched ad in cachedAds
 * under its ad type and instance id. show removes that ad and registers the display with the
 * on-screen tracker, which later fetches consult. The remaining methods give defaults that network
 * subclasses override.
 */
package com.fyber.fairbid.mediation.abstr;

import android.content.Context;

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration;

import java.util.EnumSet;

import kotlin.Pair;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import mediation.adapters.AdTransparencyConfigs;
import mediation.adapters.AdapterDisabledReason;
import mediation.adapters.AdvertisingIdProvider;
import mediation.adapters.FetchConstraintsKtKt;
import mediation.adapters.OnScreenAdTracker;
import mediation.adapters.AdImageReporter;
import mediation.adapters.PlacementShow;
import mediation.adapters.PrivacyStore;
import mediation.adapters.ScreenUtils;
import mediation.adapters.ServiceLocator;
import mediation.adapters.VersionCheckResult;

/**
 * The base of every network adapter: its start lifecycle, the configuration that it is handed, and
 * the metadata that the test suite and the reports read.
 */
public abstract class NetworkAdapter {
    protected ContextReference contextReference;
    protected ScheduledThreadPoolExecutor executorService;
    protected ExecutorService uiThreadExecutorService;
    protected ScreenUtils screenUtils;
    protected AdapterConfiguration configuration;
    protected AdvertisingIdProvider advertisingIdProvider;
    /**
     * Completes with true when the start succeeds, or with the exception of a failed init or
     * start; it never completes while a start reported asynchronously is still pending.
     */
    public final SettableFuture<Boolean> adapterStarted = SettableFuture.create();
    /**
     * Set only after onInit returns without throwing; start does nothing while it is false.
     */
    private volatile boolean initialized;
    /**
     * Guarded by start's lock, so onStart runs at most once, even if it threw.
     */
    private boolean startCalled;
    private volatile boolean advertisingIdDisabled;
    /**
     * Keyed by the ad type, a slash and the instance id; a new fetch for the same pair replaces
     * the kept ad.
     */
    private final Map<String, CachedAd> cachedAds = new ConcurrentHashMap<>();
    /**
     * Created in init, so fetch and show need init to have run first.
     */
    private OnScreenAdTracker onScreenAdTracker;
    private AdImageReporter adImageReporter;

    public abstract Network getNetwork();

    public abstract String getMarketingVersion();

    public abstract String getMinimumSupportedVersion();

    public abstract List<String> getActivities();

    public abstract List<String> getPermissions();

    public abstract List<String> getCredentialsInfo();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract int getIconResource();

    public abstract boolean isOnBoard();

    public abstract boolean areCredentialsAvailable();

    protected abstract void onInit() throws AdapterException;

    protected abstract void onStart();

    public abstract void muteAdsOnStart(boolean gdprConsentMuteAds);

    public abstract void setGdprConsent(int gdprConsent);

    protected abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    /**
     * The fetch entry: asks the network for an ad of the fetch options, unless the adapter did not start
     * or the network can't fetch it while one of its ads is on screen, and keeps the fetched ad for its show.
     */
    public SettableFuture<DisplayableFetchResult> fetch(FetchOptions fetchOptions) {
        String instanceId = fetchOptions.getNetworkInstanceId();
        Constants.AdType adType = fetchOptions.getAdType();
        // Anything but a true start result, an unsettled or failed start included, fails the fetch
        // with a configuration error at once.
        if (!Boolean.TRUE.equals(adapterStarted.getOrDefault(false))) {
            SettableFuture<DisplayableFetchResult> result = SettableFuture.create();
            result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "The adapter did not start")));
            return result;
        }
        // A programmatic load uses the programmatic constraints, which equal the ordinary ones
        // unless a subclass overrides them.
        FetchConstraintsWhileOnScreen constraints =
                fetchOptions.isPmnLoad() ? programmaticFetchConstraintsWhileShowing() : fetchConstraintsWhileShowing();
        if (!FetchConstraintsKtKt.canFetchOnScreen(constraints, onScreenAdTracker, instanceId, adType, getCanonicalName())) {
            SettableFuture<DisplayableFetchResult> result = SettableFuture.create();
            result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CANCELED,
                    "The network can't fetch this ad while one of its ads is on screen")));
            return result;
        }
        Logger.debug(getMarketingName() + " - fetching " + adType + " " + instanceId);
        SettableFuture<DisplayableFetchResult> result = performNetworkFetch(fetchOptions);
        // Runs on whichever thread completes the fetch, and keeps only successful fetches; a
        // failed fetch leaves any earlier kept ad in place.
        result.addListener((fetched, error) -> {
            if (fetched != null && fetched.getCachedAd() != null) {
                cachedAds.put(adType + "/" + instanceId, fetched.getCachedAd());
            }
        }, Runnable::run);
        return result;
    }

    /** Shows the ad that was fetched for the instance, and tracks it while it is on screen. */
    public AdDisplay show(String adUnitName, String instanceId, PlacementShow placementShow) {
        // Removing the ad means that one fetch serves at most one show; showing again needs a new
        // fetch.
        CachedAd cachedAd = cachedAds.remove(placementShow.getAdType() + "/" + instanceId);
        AdDisplay display;
        // A missing or expired ad gives a display whose first event is NOT_READY instead of an
        // exception.
        if (cachedAd == null || !cachedAd.isAvailable()) {
            display = AdDisplay.Companion.newBuilder().build();
            display.getDisplayEventStream().sendEvent(DisplayResult.NOT_READY);
        } else {
            Logger.debug(getMarketingName() + " - showing " + placementShow.getAdType() + " " + instanceId + " of " + adUnitName);
            display = cachedAd.show();
        }
        // The display is tracked only when the fill carries a network result; the tracker is what
        // the fetch constraints check.
        NetworkResult networkResult = placementShow.getFillContext().getNetworkResult();
        if (networkResult != null) {
            onScreenAdTracker.track(networkResult.getNetworkModel(), display);
        }
        return display;
    }

    public boolean isMRECSupported() {
        return false;
    }

    /** Whether the adapter starts right after its init, rather than when it is first needed. */
    public boolean shouldStartOnInit() {
        return false;
    }

    /** Whether the adapter reports its own start through reportAdapterStarted. */
    public boolean isAdapterStartAsync() {
        return false;
    }

    /** The string resource that names the network's instance id in the test suite. */
    public int getInstanceNameResource() {
        return 0;
    }

    public AbstractInterceptor getInterceptor() {
        return null;
    }

    /** Why the adapter can't run here, or null when it can. */
    public AdapterDisabledReason getAdapterDisabledReason() {
        return null;
    }

    public boolean hasTestMode() {
        return false;
    }

    /** The test-mode hint that the test suite shows, and whether test mode is on. */
    public Pair<String, Boolean> getTestModeInfo() {
        return null;
    }

    public void setTestMode(boolean testMode) {
    }

    /** The user opted out of the sale of personal information (CCPA/CPRA). */
    public void cpraOptOut(boolean optOut) {
    }

    /** The CCPA privacy string was cleared. */
    public void clearCcpaString() {
    }

    /** What the adapter does when the user clicks its full-screen ad (an ad-transparency screenshot); nothing by default. */
    public void fullscreenAdClickedAction(Constants.AdType adType, PlacementShow placementShow) {
    }

    /** The ad-transparency settings of the config in force. */
    public AdTransparencyConfiguration getAdTransparencyConfiguration() {
        return ServiceLocator.INSTANCE.getMediationConfig().getAdTransparencyConfiguration();
    }

    /** Takes the adapter's ad-transparency screenshots, on its executor. */
    public synchronized AdImageReporter getAdImageReporter() {
        // Created on first use and then reused, under the method's lock, so each adapter has a
        // single reporter.
        if (adImageReporter == null) {
            adImageReporter = new AdImageReporter(ServiceLocator.INSTANCE.getAnalyticsReporter(), executorService, ServiceLocator.INSTANCE.getClock());
        }
        return adImageReporter;
    }

    public FetchConstraintsWhileOnScreen fetchConstraintsWhileShowing() {
        return FetchConstraintsWhileOnScreen.NONE;
    }

    public FetchConstraintsWhileOnScreen programmaticFetchConstraintsWhileShowing() {
        return fetchConstraintsWhileShowing();
    }

    /** Whether the user limits ad tracking, so that the network must not use the advertising id. */
    public boolean isAdvertisingIdDisabled() {
        return advertisingIdDisabled;
    }

    /** Whether the config asks for the ad transparency metadata of this network's ads of the type. */
    public boolean isAdTransparencyEnabledFor(Constants.AdType adType) {
        return AdTransparencyConfigs.metadata.INSTANCE.forNetworkAndFormat(getNetwork(), adType);
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public String getMarketingName() {
        return getNetwork().getMarketingName();
    }

    /** The marketing version, or "?" when the network's SDK can't tell it. */
    public String getMarketingVersionSafely() {
        // LinkageError covers a network SDK that is absent or incompatible at runtime, such as a
        // missing class.
        try {
            String version = getMarketingVersion();
            return version == null ? "?" : version;
        } catch (RuntimeException | LinkageError e) {
            return "?";
        }
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    /** Whether the configuration lacks the key or holds an empty value for it. */
    public boolean isConfigEmpty(String key) {
        // A configuration that was never set counts as empty for every key.
        String value = configuration == null ? null : configuration.getValue(key);
        return value == null || value.isEmpty();
    }

    /** Compares the network SDK's version with the minimum, number by number. */
    public VersionCheckResult isIntegratedVersionBelowMinimum() {
        // Versions are split on dots and dashes. For "10.3.1" against "10.4", 10 equals 10 and
        // then 3 is below 4, so the result is TRUE. "10.4.2" against "10.4" is FALSE because extra
        // integrated parts are ignored. "?" or a part such as "beta" can't be parsed and gives
        // UNDEFINED.
        String[] integrated = getMarketingVersionSafely().split("[.-]");
        String[] minimum = getMinimumSupportedVersion().split("[.-]");
        try {
            for (int i = 0; i < minimum.length; i++) {
                // A missing integrated part counts as 0, so "10" against "10.0.1" compares 0 with
                // 1 and gives TRUE.
                int have = i < integrated.length ? Integer.parseInt(integrated[i]) : 0;
                int need = Integer.parseInt(minimum[i]);
                if (have != need) {
                    return have < need ? VersionCheckResult.TRUE : VersionCheckResult.FALSE;
                }
            }
            return VersionCheckResult.FALSE;
        } catch (NumberFormatException e) {
            return VersionCheckResult.UNDEFINED;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The adapter's own store on the device. */
    public mediation.adapters.AdapterStore getAdapterStore() {
        // A new store object is built on every call, named by the network's canonical name.
        return new mediation.adapters.AdapterStore(contextReference.getApplicationContext(), getCanonicalName());
    }

    /**
     * Hands the adapter the services that it runs with and initialises it; an adapter without its
     * credentials, or whose init fails, does not start.
     */
    public final void init(AdapterConfiguration configuration, ContextReference contextReference,
                           ScheduledThreadPoolExecutor executorService, ExecutorService uiThreadExecutorService,
                           ScreenUtils screenUtils) {
        this.configuration = configuration;
        this.contextReference = contextReference;
        this.executorService = executorService;
        this.uiThreadExecutorService = uiThreadExecutorService;
        this.screenUtils = screenUtils;
        // The tracker is created before any early return, so fetch and show can use it even when
        // the adapter fails to start.
        this.onScreenAdTracker = new OnScreenAdTracker(executorService, getCanonicalName());
        Context context = contextReference.getApplicationContext();
        // Without an application context, no advertising id or privacy state is read, and the
        // defaults stay in place.
        if (context != null) {
            advertisingIdProvider = new AdvertisingIdProvider(context);
            AdvertisingIdProvider.AdvertisingInfo info = advertisingIdProvider.getAdvertisingInfo(5000L);
            // A missing advertising info leaves the advertising id enabled.
            advertisingIdDisabled = info != null && info.isLimitAdTrackingEnabled();
            PrivacyStore privacyStore = new PrivacyStore(context);
            // Consent is 1 when GDPR applies and a consent string is stored, 0 when it applies
            // without one, and -1 when it does not apply.
            setGdprConsent(privacyStore.gdprApplies() ? (privacyStore.getGdprStore().contains("gdpr_consent_string") ? 1 : 0) : -1);
            cpraOptOut(privacyStore.ccpaApplies());
        }
        // Ads start unmuted; the privacy calls above come before the credentials check, so even an
        // adapter that fails still receives them.
        muteAdsOnStart(false);
        if (!areCredentialsAvailable()) {
            // Missing credentials settle adapterStarted with an exception, so the manager's count
            // still reaches zero, and initialized stays false.
            reportAdapterFailedToStart("Credentials are missing", new AdapterException("Credentials are missing"));
            return;
        }
        try {
            // A throwing onInit also fails the start, and the adapter then stays uninitialised.
            onInit();
            initialized = true;
        } catch (AdapterException | RuntimeException e) {
            reportAdapterFailedToStart(e.getMessage(), e);
            return;
        }
        // Other adapters start only when start is called later.
        if (shouldStartOnInit()) {
            start();
        }
    }

    /** Starts an initialised adapter once. */
    public final synchronized void start() {
        // A call before a successful init, or a repeated call, returns without any effect.
        if (!initialized || startCalled) {
            return;
        }
        startCalled = true;
        try {
            onStart();
            // An asynchronous adapter must call reportAdapterStarted or reportAdapterFailedToStart
            // itself, or adapterStarted never settles.
            if (!isAdapterStartAsync()) {
                reportAdapterStarted();
            }
        } catch (RuntimeException e) {
            // A throwing onStart fails the start, and startCalled stays set, so start never runs
            // it again.
            reportAdapterFailedToStart(e.getMessage(), e);
        }
    }

    protected void reportAdapterStarted() {
        Logger.debug(getMarketingName() + " adapter started");
        // Completing the future lets waiting listeners run, including the manager's start count,
        // and from then on fetch proceeds.
        adapterStarted.set(true);
    }

    protected void reportAdapterFailedToStart(String reason, Throwable cause) {
        Logger.debug(getMarketingName() + " adapter failed to start: " + reason);
        // Later fetches fail, because the start result is no longer true.
        adapterStarted.setException(cause);
    }
}
