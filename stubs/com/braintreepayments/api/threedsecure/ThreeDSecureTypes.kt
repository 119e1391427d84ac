// Stand-in for the Braintree Android SDK's 3-D Secure challenge result and shipping method:
// Braintree is a billing service and cannot be had here.
package com.braintreepayments.api.threedsecure

import com.braintreepayments.api.core.Payer

/** What the person did in the challenge. */
class ThreeDSecurePaymentAuthResult(val answer: Payer.Answer)

/** The shipping method. */
enum class ThreeDSecureShippingMethod { ELECTRONIC_DELIVERY }
