// Stand-in for the Braintree Android SDK's Google Pay types under these obfuscated names:
// Braintree is a billing service and cannot be had here.
package e3

import com.braintreepayments.api.core.Payer
import com.braintreepayments.api.googlepay.GooglePayRequest

/** What the person did on the sheet that showed the request. */
class m_2(val answer: Payer.Answer, val request: GooglePayRequest)

/** The total price's status. */
enum class o_2 { TOTAL_PRICE_STATUS_FINAL }
