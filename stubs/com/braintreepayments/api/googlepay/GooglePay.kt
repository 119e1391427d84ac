// Stand-in for the Braintree Android SDK's Google Pay client, under the names that MainActivity
// calls: Braintree is a billing service and cannot be had here. The sheet answers what Payer says.
package com.braintreepayments.api.googlepay

import android.app.Activity
import android.content.Context
import com.braintreepayments.api.core.ErrorWithResponse
import com.braintreepayments.api.core.Payer
import com.braintreepayments.api.core.PaymentMethodNonce
import com.braintreepayments.api.core.PostalAddress
import com.braintreepayments.api.core.authorizationFailure

/**
 * Unlike the Braintree SDK, GooglePayLauncher.launch here shows no Google Pay sheet and calls back
 * at once with Payer.answer. GooglePayClient.isReadyToPay also differs: the SDK asks Google Pay
 * whether the device can pay, while here it checks only that the authorization is not blank.
 */
@Suppress("UNUSED_PARAMETER")
class GooglePayRequest(
    currencyCode: String,
    val totalPrice: String,
    totalPriceStatus: GooglePayTotalPriceStatus,
    option1: Boolean,
    option2: Boolean,
    val billingAddressRequired: Boolean,
)

/** billingAddress is empty unless the request asked for one. */
class GooglePayCardNonce(val billingAddress: PostalAddress) : PaymentMethodNonce()

@Suppress("UNUSED_PARAMETER")
class GooglePayClient(context: Context, private val authorization: String) {
    /** Whether Google Pay is ready: never with a blank authorization. */
    fun isReadyToPay(context: Context, callback: (GooglePayReadinessResult) -> Unit) = callback(
        if (authorization.isBlank()) GooglePayReadinessResult.NotReadyToPay else GooglePayReadinessResult.ReadyToPay
    )

    fun createPaymentAuthRequest(request: GooglePayRequest, callback: (GooglePayPaymentAuthRequest) -> Unit) {
        val failure = authorizationFailure(authorization)
            ?: ErrorWithResponse.forAmount("googlePay", "totalPrice", request.totalPrice)
        callback(
            if (failure != null) GooglePayPaymentAuthRequest.Failure(failure)
            else GooglePayPaymentAuthRequest.ReadyToLaunch(request)
        )
    }

    /** Tokenizes what the person did on the sheet. */
    fun tokenize(sheetResult: GooglePayPaymentAuthResult, callback: (GooglePayResult) -> Unit) = callback(
        authorizationFailure(authorization)?.let { GooglePayResult.Failure(it) } ?: when (sheetResult.answer) {
            Payer.Answer.APPROVE -> GooglePayResult.Success(GooglePayCardNonce(
                if (sheetResult.request.billingAddressRequired) Payer.billingAddress else PostalAddress()
            ))
            Payer.Answer.CANCEL -> GooglePayResult.Cancel
            Payer.Answer.FAIL -> GooglePayResult.Failure(Exception("Google Pay declined the payment"))
        }
    )
}

/** The launcher of the Google Pay sheet. */
@Suppress("UNUSED_PARAMETER")
class GooglePayLauncher(activity: Activity, private val callback: (GooglePayPaymentAuthResult) -> Unit) {
    fun launch(request: GooglePayPaymentAuthRequest.ReadyToLaunch) =
        callback(GooglePayPaymentAuthResult(Payer.answer, request.request))
}

sealed class GooglePayPaymentAuthRequest {
    class Failure(val error: Exception) : GooglePayPaymentAuthRequest()

    class ReadyToLaunch(val request: GooglePayRequest) : GooglePayPaymentAuthRequest()
}

sealed class GooglePayReadinessResult {
    object NotReadyToPay : GooglePayReadinessResult()

    object ReadyToPay : GooglePayReadinessResult()
}

sealed class GooglePayResult {
    class Success(val nonce: GooglePayCardNonce) : GooglePayResult()

    object Cancel : GooglePayResult()

    class Failure(val error: Exception) : GooglePayResult()
}
