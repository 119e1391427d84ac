// Stand-in for the Braintree Android SDK's device data collector, under the obfuscated names that
// MainActivity calls: Braintree is a billing service and cannot be had here. Each call makes fresh
// device data on this machine.
package d3

import android.content.Context
import com.braintreepayments.api.core.authorizationFailure
import java.util.UUID

@Suppress("UNUSED_PARAMETER")
class b_2(context: Context, private val authorization: String) {
    fun b(context: Context, request: e_2, callback: (f_2) -> Unit) = callback(
        authorizationFailure(authorization)?.let { f_2.a_2(it) }
            ?: f_2.b_2("{\"correlation_id\":\"${UUID.randomUUID().toString().replace("-", "")}\"}")
    )
}

/** The request; its flag is the user's consent to location. */
class e_2(val hasUserLocationConsent: Boolean)

sealed class f_2 {
    class b_2(private val deviceData: String) : f_2() {
        fun a() = deviceData
    }

    class a_2(private val error: Exception) : f_2() {
        fun a() = error
    }
}
