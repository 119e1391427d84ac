// Stand-in for the Braintree Android SDK's PayPal requests and nonce, under the names that
// MainActivity calls: Braintree is a billing service and cannot be had here.
package com.braintreepayments.api.paypal

import com.braintreepayments.api.core.PaymentMethodNonce
import com.braintreepayments.api.core.PostalAddress

/**
 * PayPalAccountNonce here holds only a billing address, unlike the SDK's nonce, which also carries
 * the payer's email and name.
 */
abstract class PayPalRequest {
    var displayName: String? = null
    var billingAgreementDescription: String? = null
}

/** A one-time payment of amount. */
@Suppress("UNUSED_PARAMETER")
class PayPalCheckoutRequest(
    val amount: String,
    option1: Boolean,
    intent: PayPalPaymentIntent,
    option2: String?,
    currencyCode: String?,
) : PayPalRequest()

/** A billing agreement without an amount. */
@Suppress("UNUSED_PARAMETER")
class PayPalVaultRequest(
    option1: Boolean, option2: Boolean, option3: Any?, option4: Any?, option5: Boolean,
    option6: Any?, option7: Any?, option8: Boolean, option9: Boolean, option10: Any?,
    option11: Any?, option12: Any?, option13: Any?, option14: Any?,
    userAuthenticationEmail: String?,
) : PayPalRequest()

class PayPalAccountNonce(val billingAddress: PostalAddress) : PaymentMethodNonce()
