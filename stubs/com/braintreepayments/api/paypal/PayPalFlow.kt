// Stand-in for the Braintree Android SDK's PayPal client and browser launcher: Braintree is a
// billing service and cannot be had here.
// The request gives an approval URL with a fresh token; the browser comes back to the return URL
// with that token, under the path "success" or "cancel".
package com.braintreepayments.api.paypal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.braintreepayments.api.core.ErrorWithResponse
import com.braintreepayments.api.core.Payer
import com.braintreepayments.api.core.authorizationFailure
import java.util.UUID

/**
 * Unlike the SDK, PayPalClient makes no call to the Braintree gateway. It builds the approval URL
 * itself on paypal.example, using a random token. Its tokenize then makes the nonce from
 * Payer.billingAddress with no network request.
 */
@Suppress("UNUSED_PARAMETER")
class PayPalClient(context: Context, private val authorization: String, private val returnUrl: Uri) {
    fun createPaymentAuthRequest(
        context: Context, request: PayPalRequest, callback: (PayPalPaymentAuthRequest) -> Unit
    ) {
        val failure = authorizationFailure(authorization)
            ?: (request as? PayPalCheckoutRequest)?.let { ErrorWithResponse.forAmount("paypal", "amount", it.amount) }
        if (failure != null) return callback(PayPalPaymentAuthRequest.Failure(failure))
        val token = UUID.randomUUID().toString()
        val flow = if (request is PayPalCheckoutRequest) "checkout" else "vault"
        val approvalUrl = "https://paypal.example/$flow?token=$token" +
            "&return_url=$returnUrl/success&cancel_url=$returnUrl/cancel"
        callback(PayPalPaymentAuthRequest.ReadyToLaunch(Uri.parse(approvalUrl), returnUrl, token))
    }

    /** Tokenizes the approval that the browser brought back. */
    fun tokenize(browserResult: PayPalPaymentAuthResult.Success, callback: (PayPalResult) -> Unit) = callback(
        authorizationFailure(authorization)?.let { PayPalResult.Failure(it) }
            ?: if (browserResult.path == "/cancel") PayPalResult.Cancel
            else PayPalResult.Success(PayPalAccountNonce(Payer.billingAddress))
    )
}

/** The launcher, which opens the approval URL in the browser and reads what comes back. */
class PayPalLauncher {
    /**
     * The SDK opens the approval URL in a Custom Tab through its browser-switch code, but here a
     * plain ACTION_VIEW intent goes to whichever app handles it.
     */
    fun launch(activity: Activity, request: PayPalPaymentAuthRequest.ReadyToLaunch): PayPalPendingRequest = try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, request.approvalUrl))
        PayPalPendingRequest.Started(request)
    } catch (e: ActivityNotFoundException) {
        PayPalPendingRequest.Failure(e)
    }

    fun handleReturnToApp(pending: PayPalPendingRequest.Started, intent: Intent): PayPalPaymentAuthResult {
        val data = intent.data
        val request = pending.request
        if (data == null || data.scheme != request.returnUrl.scheme || data.host != request.returnUrl.host ||
            data.getQueryParameter("token") != request.token
        ) {
            return PayPalPaymentAuthResult.NoResult
        }
        return when (data.path) {
            "/success", "/cancel" -> PayPalPaymentAuthResult.Success(data.path!!)
            else -> PayPalPaymentAuthResult.Failure(Exception("Unknown PayPal return: $data"))
        }
    }
}

sealed class PayPalPaymentAuthRequest {
    class ReadyToLaunch(val approvalUrl: Uri, val returnUrl: Uri, val token: String) : PayPalPaymentAuthRequest()

    class Failure(val error: Exception) : PayPalPaymentAuthRequest()
}

/** What the browser brought back. */
sealed class PayPalPaymentAuthResult {
    class Success(val path: String) : PayPalPaymentAuthResult()

    /** The intent is not this flow's return. */
    object NoResult : PayPalPaymentAuthResult()

    class Failure(val error: Exception) : PayPalPaymentAuthResult()
}

/** The payment intent of a checkout. */
enum class PayPalPaymentIntent { AUTHORIZE }

/** The browser launch. */
sealed class PayPalPendingRequest {
    /** The flow waits for the browser to come back. */
    class Started(val request: PayPalPaymentAuthRequest.ReadyToLaunch) : PayPalPendingRequest()

    class Failure(val error: Exception) : PayPalPendingRequest()
}

sealed class PayPalResult {
    class Success(val nonce: PayPalAccountNonce) : PayPalResult()

    object Cancel : PayPalResult()

    class Failure(val error: Exception) : PayPalResult()
}
