package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.internal.Utils

/** The outcome of one fetch. */
class FetchResult {
    /** Creates fetch results stamped by its clock. */
    class a_2(val clock: Utils.a_2)
}
