package mediation.adapters

import android.widget.FrameLayout
import com.inmobi.ads.InMobiBanner

/** An InMobi banner, shown through the frame that holds it at its size. */
class InMobiBannerWrapper(val banner: InMobiBanner, bannerFrame: FrameLayout) : ViewBannerWrapper(bannerFrame)
