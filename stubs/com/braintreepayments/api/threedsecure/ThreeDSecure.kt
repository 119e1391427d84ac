// Stand-in for the Braintree Android SDK's 3-D Secure client, under the names that MainActivity
// calls: Braintree is a billing service and cannot be had here. The challenge answers what Payer
// says; a nonce that an approved challenge gave needs no second challenge.
package com.braintreepayments.api.threedsecure

import android.app.Activity
import android.content.Context
import com.braintreepayments.api.core.CardNonce
import com.braintreepayments.api.core.ErrorWithResponse
import com.braintreepayments.api.core.Payer
import com.braintreepayments.api.core.authorizationFailure
import h3.r_2
import h3.v_2
import java.util.UUID

@Suppress("UNUSED_PARAMETER")
class ThreeDSecureRequest(val nonce: String?, val amount: String?, option: String?, email: String?, shippingMethod: v_2) {
    private var billingAddress: ThreeDSecurePostalAddress? = null
    private var additionalInformation: ThreeDSecureAdditionalInformation? = null

    fun i(billingAddress: ThreeDSecurePostalAddress) {
        this.billingAddress = billingAddress
    }

    fun h(additionalInformation: ThreeDSecureAdditionalInformation) {
        this.additionalInformation = additionalInformation
    }
}

class ThreeDSecurePostalAddress(
    val givenName: String? = null,
    val surname: String? = null,
    val streetAddress: String? = null,
    val extendedAddress: String? = null,
    val locality: String? = null,
    val region: String? = null,
    val postalCode: String? = null,
    val countryCodeAlpha2: String? = null,
    val phoneNumber: String? = null,
)

/** The account details sent with the request, in the order of the issuer's form. */
class ThreeDSecureAdditionalInformation(vararg val fields: String?)

private const val AUTHENTICATED = "tokencc_3ds_"

/** The client. */
@Suppress("UNUSED_PARAMETER")
class b_2(context: Context, private val authorization: String) {
    fun i(activity: Activity, request: ThreeDSecureRequest, callback: (d_2) -> Unit) {
        val failure = authorizationFailure(authorization)
            ?: ErrorWithResponse.forAmount("threeDSecure", "amount", request.amount)
        callback(when {
            failure != null -> d_2.a_2(failure)
            request.nonce?.startsWith(AUTHENTICATED) == true -> d_2.b_2(CardNonce(request.nonce, "Card"))
            else -> d_2.c_2(request)
        })
    }

    /** Tokenizes what the person did in the challenge. */
    fun o(challengeResult: r_2, callback: (e_2) -> Unit) = callback(
        authorizationFailure(authorization)?.let { e_2.b_2(it) } ?: when (challengeResult.answer) {
            Payer.Answer.APPROVE -> e_2.c_2(CardNonce(AUTHENTICATED + UUID.randomUUID(), "Card"))
            Payer.Answer.CANCEL -> e_2.a_2
            Payer.Answer.FAIL -> e_2.b_2(Exception("The 3-D Secure challenge failed"))
        }
    )
}

/** The launcher of the challenge. */
@Suppress("UNUSED_PARAMETER")
class c_2(activity: Activity, private val callback: (r_2) -> Unit) {
    fun c(request: d_2.c_2) = callback(r_2(Payer.answer))
}

sealed class d_2 {
    /** Ready to launch the challenge. */
    class c_2(val request: ThreeDSecureRequest) : d_2()

    /** No challenge needed. */
    class b_2(private val nonce: CardNonce) : d_2() {
        fun a() = nonce
    }

    class a_2(private val error: Exception) : d_2() {
        fun a() = error
    }
}

sealed class e_2 {
    class c_2(private val nonce: CardNonce) : e_2() {
        fun a() = nonce
    }

    /** Canceled. */
    object a_2 : e_2()

    class b_2(private val error: Exception) : e_2() {
        fun a() = error
    }
}
