// Stand-in for the Braintree Android SDK's device data collector: Braintree is a billing service
// and cannot be had here. Each call makes fresh device data on this machine.
package com.braintreepayments.api.datacollector

import android.content.Context
import com.braintreepayments.api.core.authorizationFailure
import java.util.UUID

@Suppress("UNUSED_PARAMETER")
class DataCollector(context: Context, private val authorization: String) {
    /**
     * Calls back at once with a random correlation_id and ignores context and request, unlike the
     * SDK, which collects real device data.
     */
    fun collectDeviceData(
        context: Context, request: DataCollectorRequest, callback: (DataCollectorResult) -> Unit
    ) = callback(
        authorizationFailure(authorization)?.let { DataCollectorResult.Failure(it) }
            ?: DataCollectorResult.Success("{\"correlation_id\":\"${UUID.randomUUID().toString().replace("-", "")}\"}")
    )
}

/** The request; its flag is the user's consent to location. */
@Suppress("UNUSED_PARAMETER")
class DataCollectorRequest(hasUserLocationConsent: Boolean)

sealed class DataCollectorResult {
    class Success(val deviceData: String) : DataCollectorResult()

    class Failure(val error: Exception) : DataCollectorResult()
}
