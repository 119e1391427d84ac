// Stand-in for the Braintree Android SDK's Google Pay sheet result and price status: Braintree is
// a billing service and cannot be had here.
package com.braintreepayments.api.googlepay

import com.braintreepayments.api.core.Payer

/** What the person did on the sheet that showed the request. */
class GooglePayPaymentAuthResult(val answer: Payer.Answer, val request: GooglePayRequest)

/** The total price's status. */
enum class GooglePayTotalPriceStatus { TOTAL_PRICE_STATUS_FINAL }
