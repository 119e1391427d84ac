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
import java.util.UUID

/**
 * In the SDK, a gateway lookup decides whether a card needs a challenge. Here ThreeDSecureClient
 * skips the challenge only for a nonce that starts with AUTHENTICATED, which tokenize gives after
 * an approval. ThreeDSecureLauncher.launch shows no issuer challenge and answers at once with
 * Payer.answer.
 */
@Suppress("UNUSED_PARAMETER")
class ThreeDSecureRequest(
    val nonce: String?,
    val amount: String?,
    option: String?,
    email: String?,
    shippingMethod: ThreeDSecureShippingMethod,
) {
    var billingAddress: ThreeDSecurePostalAddress? = null
    var additionalInformation: ThreeDSecureAdditionalInformation? = null
}

@Suppress("UNUSED_PARAMETER")
class ThreeDSecurePostalAddress(
    givenName: String? = null,
    surname: String? = null,
    streetAddress: String? = null,
    extendedAddress: String? = null,
    locality: String? = null,
    region: String? = null,
    postalCode: String? = null,
    countryCodeAlpha2: String? = null,
    phoneNumber: String? = null,
)

/** The account details sent with the request, in the order of the issuer's form. */
@Suppress("UNUSED_PARAMETER")
class ThreeDSecureAdditionalInformation(vararg fields: String?)

private const val AUTHENTICATED = "tokencc_3ds_"

@Suppress("UNUSED_PARAMETER")
class ThreeDSecureClient(context: Context, private val authorization: String) {
    fun createPaymentAuthRequest(
        activity: Activity, request: ThreeDSecureRequest, callback: (ThreeDSecurePaymentAuthRequest) -> Unit
    ) {
        val failure = authorizationFailure(authorization)
            ?: ErrorWithResponse.forAmount("threeDSecure", "amount", request.amount)
        callback(when {
            failure != null -> ThreeDSecurePaymentAuthRequest.Failure(failure)
            request.nonce?.startsWith(AUTHENTICATED) == true ->
                ThreeDSecurePaymentAuthRequest.LaunchNotRequired(CardNonce(request.nonce, "Card"))
            else -> ThreeDSecurePaymentAuthRequest.ReadyToLaunch(request)
        })
    }

    /** Tokenizes what the person did in the challenge. */
    fun tokenize(challengeResult: ThreeDSecurePaymentAuthResult, callback: (ThreeDSecureResult) -> Unit) = callback(
        authorizationFailure(authorization)?.let { ThreeDSecureResult.Failure(it) } ?: when (challengeResult.answer) {
            Payer.Answer.APPROVE -> ThreeDSecureResult.Success(CardNonce(AUTHENTICATED + UUID.randomUUID(), "Card"))
            Payer.Answer.CANCEL -> ThreeDSecureResult.Cancel
            Payer.Answer.FAIL -> ThreeDSecureResult.Failure(Exception("The 3-D Secure challenge failed"))
        }
    )
}

/** The launcher of the challenge. */
@Suppress("UNUSED_PARAMETER")
class ThreeDSecureLauncher(activity: Activity, private val callback: (ThreeDSecurePaymentAuthResult) -> Unit) {
    fun launch(request: ThreeDSecurePaymentAuthRequest.ReadyToLaunch) =
        callback(ThreeDSecurePaymentAuthResult(Payer.answer))
}

sealed class ThreeDSecurePaymentAuthRequest {
    class ReadyToLaunch(val request: ThreeDSecureRequest) : ThreeDSecurePaymentAuthRequest()

    class LaunchNotRequired(val nonce: CardNonce) : ThreeDSecurePaymentAuthRequest()

    class Failure(val error: Exception) : ThreeDSecurePaymentAuthRequest()
}

sealed class ThreeDSecureResult {
    class Success(val nonce: CardNonce) : ThreeDSecureResult()

    object Cancel : ThreeDSecureResult()

    class Failure(val error: Exception) : ThreeDSecureResult()
}
