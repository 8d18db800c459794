package mediation.adapters

import com.fyber.fairbid.internal.Utils

/** Mediation statistics kept in memory. */
class CacheHelper(val clock: Utils.a_2)
