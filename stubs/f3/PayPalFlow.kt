// Stand-in for the Braintree Android SDK's PayPal client and browser launcher, under the
// obfuscated names that MainActivity calls: Braintree is a billing service and cannot be had here.
// The request gives an approval URL with a fresh token; the browser comes back to the return URL
// with that token, under the path "success" or "cancel".
package f3

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.braintreepayments.api.core.ErrorWithResponse
import com.braintreepayments.api.core.Payer
import com.braintreepayments.api.core.authorizationFailure
import com.braintreepayments.api.paypal.PayPalAccountNonce
import com.braintreepayments.api.paypal.PayPalCheckoutRequest
import com.braintreepayments.api.paypal.PayPalRequest
import java.util.UUID

/** The client. */
@Suppress("UNUSED_PARAMETER")
class g_2(context: Context, private val authorization: String, private val returnUrl: Uri) {
    fun i(context: Context, request: PayPalRequest, callback: (r_2) -> Unit) {
        val failure = authorizationFailure(authorization)
            ?: (request as? PayPalCheckoutRequest)?.let { ErrorWithResponse.forAmount("paypal", "amount", it.amount) }
        if (failure != null) return callback(r_2.a_2(failure))
        val token = UUID.randomUUID().toString()
        val flow = if (request is PayPalCheckoutRequest) "checkout" else "vault"
        val approvalUrl = "https://paypal.example/$flow?token=$token" +
            "&return_url=$returnUrl/success&cancel_url=$returnUrl/cancel"
        callback(r_2.b_2(Uri.parse(approvalUrl), returnUrl, token))
    }

    /** Tokenizes the approval that the browser brought back. */
    fun p(browserResult: t_2.c_2, callback: (z_2) -> Unit) = callback(
        authorizationFailure(authorization)?.let { z_2.b_2(it) }
            ?: if (browserResult.path == "/cancel") z_2.a_2 else z_2.c_2(PayPalAccountNonce(Payer.billingAddress))
    )
}

/** The launcher, which opens the approval URL in the browser and reads what comes back. */
class n_2 {
    fun c(activity: Activity, request: r_2.b_2): w_2 = try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, request.approvalUrl))
        w_2.b_2(request)
    } catch (e: ActivityNotFoundException) {
        w_2.a_2(e)
    }

    fun b(pending: w_2.b_2, intent: Intent): t_2 {
        val data = intent.data
        val request = pending.request
        if (data == null || data.scheme != request.returnUrl.scheme || data.host != request.returnUrl.host ||
            data.getQueryParameter("token") != request.token
        ) {
            return t_2.b_2
        }
        return when (data.path) {
            "/success", "/cancel" -> t_2.c_2(data.path!!)
            else -> t_2.a_2(Exception("Unknown PayPal return: $data"))
        }
    }
}

sealed class r_2 {
    /** Ready to launch the browser. */
    class b_2(val approvalUrl: Uri, val returnUrl: Uri, val token: String) : r_2()

    class a_2(private val error: Exception) : r_2() {
        fun a() = error
    }
}

/** What the browser brought back. */
sealed class t_2 {
    class c_2(val path: String) : t_2()

    /** No result: the intent is not this flow's return. */
    object b_2 : t_2()

    class a_2(private val error: Exception) : t_2() {
        fun a() = error
    }
}

/** The payment intent of a checkout. */
enum class u_2 { AUTHORIZE }

/** The browser launch. */
sealed class w_2 {
    /** Started: the flow waits for the browser to come back. */
    class b_2(val request: r_2.b_2) : w_2()

    class a_2(private val error: Exception) : w_2() {
        fun a() = error
    }
}

sealed class z_2 {
    class c_2(private val nonce: PayPalAccountNonce) : z_2() {
        fun a() = nonce
    }

    /** Canceled. */
    object a_2 : z_2()

    class b_2(private val error: Exception) : z_2() {
        fun a() = error
    }
}
