// Stand-in for the Braintree Android SDK's 3-D Secure types under these obfuscated names:
// Braintree is a billing service and cannot be had here.
package h3

import com.braintreepayments.api.core.Payer

/** What the person did in the challenge. */
class r_2(val answer: Payer.Answer)

/** The shipping method. */
enum class v_2 { ELECTRONIC_DELIVERY }
