/*
 * Maps each logistics request to its id, returned as an untyped key value.
 */
package com.brasatia.seller.ui.logistics

import com.brasatia.seller.data.LogisticsRequest

internal object LogisticsRequestIdSelector : (LogisticsRequest) -> Any? {
    override fun invoke(request: LogisticsRequest) = request.id
}
