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
import e3.m_2
import e3.o_2

@Suppress("UNUSED_PARAMETER")
class GooglePayRequest(
    currencyCode: String,
    val totalPrice: String,
    totalPriceStatus: o_2,
    option1: Boolean,
    option2: Boolean,
    val billingAddressRequired: Boolean,
)

/** c() is the billing address, empty unless the request asked for one. */
class GooglePayCardNonce(private val billingAddress: PostalAddress) : PaymentMethodNonce() {
    fun c() = billingAddress
}

/** The client. */
@Suppress("UNUSED_PARAMETER")
class a_2(context: Context, private val authorization: String) {
    /** Whether Google Pay is ready: never with a blank authorization. */
    fun q(context: Context, callback: (e_2) -> Unit) =
        callback(if (authorization.isBlank()) e_2.a_2 else e_2.b_2)

    fun m(request: GooglePayRequest, callback: (d_2) -> Unit) {
        val failure = authorizationFailure(authorization)
            ?: ErrorWithResponse.forAmount("googlePay", "totalPrice", request.totalPrice)
        callback(if (failure != null) d_2.a_2(failure) else d_2.b_2(request))
    }

    /** Tokenizes what the person did on the sheet. */
    fun v(sheetResult: m_2, callback: (f_2) -> Unit) = callback(
        authorizationFailure(authorization)?.let { f_2.b_2(it) } ?: when (sheetResult.answer) {
            Payer.Answer.APPROVE -> f_2.c_2(GooglePayCardNonce(
                if (sheetResult.request.billingAddressRequired) Payer.billingAddress else PostalAddress()
            ))
            Payer.Answer.CANCEL -> f_2.a_2
            Payer.Answer.FAIL -> f_2.b_2(Exception("Google Pay declined the payment"))
        }
    )
}

/** The launcher of the Google Pay sheet. */
@Suppress("UNUSED_PARAMETER")
class c_2(activity: Activity, private val callback: (m_2) -> Unit) {
    fun c(request: d_2.b_2) = callback(m_2(Payer.answer, request.request))
}

sealed class d_2 {
    class a_2(private val error: Exception) : d_2() {
        fun a() = error
    }

    /** Ready to launch the sheet. */
    class b_2(val request: GooglePayRequest) : d_2()
}

sealed class e_2 {
    object a_2 : e_2()

    /** Ready to pay. */
    object b_2 : e_2()
}

sealed class f_2 {
    class c_2(private val nonce: GooglePayCardNonce) : f_2() {
        fun a() = nonce
    }

    /** Canceled. */
    object a_2 : f_2()

    class b_2(private val error: Exception) : f_2() {
        fun a() = error
    }
}
