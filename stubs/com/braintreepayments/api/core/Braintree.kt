// Stand-in for the Braintree Android SDK's core types, under the names that MainActivity calls:
// Braintree is a billing service and cannot be had here. Its answers are worked out from each
// request on this machine; nothing is sent anywhere.
package com.braintreepayments.api.core

import java.util.UUID

/** One error of a refused request: c() is its message, b() the errors nested under it. */
class BraintreeError(private val message: String?, private val errors: List<BraintreeError>? = null) {
    fun c() = message
    fun b() = errors
}

/** A refused request: b() lists its errors, which name the field at fault. */
class ErrorWithResponse(message: String, private val errors: List<BraintreeError>) : Exception(message) {
    fun b() = errors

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

/** A new payment method: a() is its nonce, b() whether it is the customer's default. */
open class PaymentMethodNonce(private val nonce: String = UUID.randomUUID().toString()) {
    fun a() = nonce
    fun b() = false
}

/** A card nonce: f() is its card type label. */
class CardNonce(nonce: String, private val cardType: String) : PaymentMethodNonce(nonce) {
    fun f() = cardType
}

class PostalAddress(
    private val recipientName: String? = null,
    private val phoneNumber: String? = null,
    private val streetAddress: String? = null,
    private val extendedAddress: String? = null,
    private val locality: String? = null,
    private val region: String? = null,
    private val postalCode: String? = null,
    private val sortingCode: String? = null,
    private val countryCodeAlpha2: String? = null,
) {
    fun a() = countryCodeAlpha2
    fun b() = extendedAddress
    fun c() = locality
    fun d() = phoneNumber
    fun e() = postalCode
    fun f() = recipientName
    fun g() = region
    fun h() = sortingCode
    fun i() = streetAddress
}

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
