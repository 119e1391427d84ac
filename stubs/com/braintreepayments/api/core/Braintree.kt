// Stand-in for the Braintree Android SDK's core types, under the names that MainActivity calls:
// Braintree is a billing service and cannot be had here. Its answers are worked out from each
// request on this machine; nothing is sent anywhere.
package com.braintreepayments.api.core

import java.util.UUID

/** One error of a refused request, with the errors nested under it. */
class BraintreeError(val message: String?, val fieldErrors: List<BraintreeError>? = null)

/** A refused request: its errors name the field at fault. */
class ErrorWithResponse(message: String, val fieldErrors: List<BraintreeError>) : Exception(message) {
    companion object {
        /** The refusal of an amount that is not a decimal amount, or null for a decimal one. */
        fun forAmount(request: String, field: String, amount: String?): ErrorWithResponse? =
            if (amount != null && amount.matches(Regex("\\d+(\\.\\d+)?"))) null
            else ErrorWithResponse(
                "The $request request is invalid",
                listOf(BraintreeError("$request is invalid", listOf(BraintreeError("$field is not a decimal amount: $amount"))))
            )
    }
}

/** Every request of a client built with a blank authorization fails with this; null otherwise. */
internal fun authorizationFailure(authorization: String) =
    if (authorization.isBlank()) Exception("The authorization is blank") else null

/** A new payment method: string is its nonce, isDefault whether it is the customer's default. */
open class PaymentMethodNonce(val string: String = UUID.randomUUID().toString()) {
    /**
     * Always false in this stub, whereas the SDK reads isDefault from the gateway's response.
     */
    val isDefault = false
}

/** A card nonce, with its card type label. */
class CardNonce(nonce: String, val cardType: String) : PaymentMethodNonce(nonce)

class PostalAddress(
    val recipientName: String? = null,
    val phoneNumber: String? = null,
    val streetAddress: String? = null,
    val extendedAddress: String? = null,
    val locality: String? = null,
    val region: String? = null,
    val postalCode: String? = null,
    val sortingCode: String? = null,
    val countryCodeAlpha2: String? = null,
)

/**
 * The person in front of a launched sheet (the 3-D Secure challenge, the Google Pay sheet). A
 * billing stand-in answers unpaid: the person cancels unless a test sets another answer.
 */
object Payer {
    enum class Answer { CANCEL, APPROVE, FAIL }

    var answer = Answer.CANCEL

    /** The billing address that the person gives with an approval. */
    var billingAddress = PostalAddress()
}
