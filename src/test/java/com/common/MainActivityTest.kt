/*
 * Checks MainActivity's Flutter channel handlers end to end under Robolectric. Each test builds
 * and starts its own activity, sends MethodCalls straight into the engine's binary messenger, and
 * inspects the recorded replies and the activities it started. Braintree answers come from the
 * stub's Payer, whose answer and billing address a test sets before calling and resetPayer
 * restores afterwards. The PayPal tests complete a pending call by feeding the activity a new VIEW
 * intent built from the approval URL that the browser was opened with.
 */
package com.common

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.braintreepayments.api.core.Payer
import com.braintreepayments.api.core.PostalAddress
import com.segment.analytics.kotlin.core.Storage

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * These are instance fields, and JUnit creates a new instance for every test, so each test
     * gets a fresh activity and engine.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val engine = activity.flutterEngine!!

    /** What the Dart side got back: each reply as a list, its kind first. */
    private class Replies : MethodChannel.Result {
        val all = mutableListOf<List<Any?>>()
        override fun success(result: Any?) { all += listOf("success", result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            all += listOf("error", errorCode, errorMessage, errorDetails)
        }
        override fun notImplemented() { all += listOf("notImplemented") }
    }

    /**
     * Returns the live reply list, not a snapshot. A reply that arrives later, after a browser
     * return, is appended to the same list the test still holds; an empty list means no handler
     * replied.
     */
    private fun call(channel: String, method: String, arguments: Any? = null) =
        Replies().also { engine.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), it) }.all

    /**
     * The custom channel always receives both keys, so custom("requestDeviceData") sends
     * {authorization: "sandbox_key", request: null}.
     */
    private fun custom(method: String, request: Map<String, Any?>? = null, authorization: String = "sandbox_key") =
        call("flutter_braintree.custom", method, mapOf("authorization" to authorization, "request" to request))

    /**
     * Pops the next started activity, so each start is seen only once; it gives null when none is
     * left.
     */
    private fun startedActivity() = shadowOf(activity).nextStartedActivity

    /** The browser's return to the app, under the path that the approval URL gives for outcome. */
    private fun returnFromBrowser(approvalUrl: Uri, outcome: String) = controller.newIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("${approvalUrl.getQueryParameter("${outcome}_url")}?token=${approvalUrl.getQueryParameter("token")}"))
    )

    @After
    fun resetPayer() {
        // Payer is a process-wide object, so without this reset an APPROVE set by one test would
        // carry into the next.
        Payer.answer = Payer.Answer.CANCEL
        Payer.billingAddress = PostalAddress()
    }

    @Test
    fun startRegistersPluginsAndChannelsAndCleanUpDropsAnalytics() {
        // The plugins are looked up by class, and the third must hold the very Analytics instance
        // that App created, which is compared by identity.
        assertNotNull(engine.plugins.get(f6.a_2::class.java))
        assertNotNull(engine.plugins.get(i3.a_2::class.java))
        assertTrue((engine.plugins.get(sb.c_2::class.java) as sb.c_2).analytics === App.instance.getAnalytics())
        assertFalse(activity.window.decorFitsSystemWindows())

        controller.pause().stop().destroy()
        // The field is private, so it is read by reflection, and destroy must leave it null.
        val analyticsPlugin = MainActivity::class.java.getDeclaredField("analyticsPlugin").apply { isAccessible = true }
        assertNull(analyticsPlugin.get(activity))
    }

    @Test
    fun callDidDialsTheNumberOrAnswersFalseWithoutOne() {
        // Without CALL_PHONE the number is only dialled with ACTION_DIAL, which needs no
        // permission. Once the permission is granted, the same call places it with ACTION_CALL.
        assertEquals(listOf(listOf("success", true)), call("com.common/flutter", "callDID", "5550100"))
        startedActivity().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:5550100", it.dataString)
        }

        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        assertEquals(listOf(listOf("success", true)), call("com.common/flutter", "callDID", "5550100"))
        assertEquals(Intent.ACTION_CALL, startedActivity().action)

        // With no argument the reply is false and no activity is started.
        assertEquals(listOf(listOf("success", false)), call("com.common/flutter", "callDID"))
        assertNull(startedActivity())
    }

    @Test
    fun analyticsContextIsTheDeviceUntilAnEventThenTheEventsContext() {
        val analytics = App.instance.getAnalytics()
        // Before any event, the context is built from the device: the stored id and the Build
        // values appear under device.
        analytics.storage.writePrefs(Storage.Constants.DeviceId, "device-1")
        val device = JSONObject(call("com.common/flutter", "analyticsContext")[0][1] as String).getJSONObject("device")
        assertEquals("device-1", device.getString("id"))
        assertEquals(Build.MANUFACTURER, device.getString("manufacturer"))
        assertEquals(Build.MODEL, device.getString("model"))
        assertEquals("android", device.getString("type"))
        analytics.storage.remove(Storage.Constants.DeviceId)

        // track runs on Segment's threads, so the test polls for up to 10 s for the After plugin
        // to record a context before asking again.
        analytics.track("Opened")
        val deadline = System.currentTimeMillis() + 10_000
        while (App.instance.getAnalyticsContext() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val context = call("com.common/flutter", "analyticsContext")[0][1] as String
        // Once an event has passed through, the reply is exactly the recorded context's JSON text.
        assertEquals(App.instance.getAnalyticsContext().toString(), context)
        assertTrue(JSONObject(context).has("library"))
    }

    @Test
    fun setShakingThresholdAndUnlistedMethodsGetNoReply() {
        // Both calls leave the list empty: no reply comes at all, not even notImplemented.
        assertEquals(emptyList<Any>(), call("com.common/flutter", "setShakingThreshold", 3))
        assertEquals(emptyList<Any>(), call("com.common/flutter", "unlisted"))
    }

    @Test
    fun threeDSecureGivesNonceOrCanceledOrTheNestedErrors() {
        val request = mapOf("nonce" to "n1", "amount" to "10.00", "address" to mapOf("countryCodeAlpha2" to "US"))
        // Payer's default CANCEL gives the CANCELED error with null details.
        assertEquals(listOf(listOf("error", "CANCELED", "The payment was canceled by the user.", null)), custom("threeDSecure", request))

        Payer.answer = Payer.Answer.APPROVE
        val nonce = custom("threeDSecure", request)[0][1] as Map<*, *>
        assertEquals("Card", nonce["typeLabel"])
        assertEquals(false, nonce["isDefault"])
        // A card nonce carries no billingAddress key, unlike the Google Pay and PayPal nonces
        // below.
        assertFalse(nonce.containsKey("billingAddress"))

        // A nonce that has been through the challenge needs none again: it comes straight back.
        Payer.answer = Payer.Answer.CANCEL
        assertEquals(nonce["nonce"], (custom("threeDSecure", request + ("nonce" to nonce["nonce"]))[0][1] as Map<*, *>)["nonce"])

        // The top message becomes the error message, the code is plain "error", and the details
        // join the nested messages, outer first, with ", ".
        assertEquals(
            listOf(listOf("error", "error", "The threeDSecure request is invalid", "threeDSecure is invalid, amount is not a decimal amount: abc")),
            custom("threeDSecure", request + ("amount" to "abc"))
        )
    }

    @Test
    fun deviceDataIsFreshForBothMethodsAndBlankAuthorizationFails() {
        val first = custom("requestDeviceData")[0][1] as Map<*, *>
        val second = custom("requestPayPalDeviceData")[0][1] as Map<*, *>
        assertTrue(JSONObject(first["deviceData"] as String).has("correlation_id"))
        // Each call makes new device data, so two calls differ even with the same authorization.
        assertFalse(first == second)
        // A blank authorization fails in the collector, and the reply's details read "Unknown
        // error".
        assertEquals(listOf("error", "error", "The authorization is blank", "Unknown error"), custom("requestDeviceData", authorization = "")[0])
    }

    @Test
    fun googlePayReadinessFollowsTheAuthorization() {
        assertEquals(listOf(listOf("success", mapOf("canMakePayments" to true))), custom("canMakePaymentsWithGooglePay"))
        // An authorization of one space counts as blank and gives false rather than an error.
        assertEquals(listOf(listOf("success", mapOf("canMakePayments" to false))), custom("canMakePaymentsWithGooglePay", authorization = " "))
    }

    @Test
    fun googlePayPaymentGivesNonceWithBillingAddressOrGooglePayError() {
        Payer.answer = Payer.Answer.APPROVE
        Payer.billingAddress = PostalAddress(recipientName = "Ann", countryCodeAlpha2 = "US")
        // An approved sheet returns the billing address that Payer was given, mapped key by key.
        val nonce = custom("requestGooglePayPayment", mapOf("currencyCode" to "USD", "totalPrice" to "9.99"))[0][1] as Map<*, *>
        assertEquals("Google Pay", nonce["typeLabel"])
        val billingAddress = nonce["billingAddress"] as Map<*, *>
        assertEquals("Ann", billingAddress["recipientName"])
        assertEquals("US", billingAddress["countryCodeAlpha2"])

        // An amount that is not decimal gives GOOGLE_PAY_ERROR with null details, not the nested
        // details that threeDSecure gives.
        assertEquals(
            listOf(listOf("error", "GOOGLE_PAY_ERROR", "The googlePay request is invalid", null)),
            custom("requestGooglePayPayment", mapOf("currencyCode" to "USD", "totalPrice" to "abc"))
        )
    }

    @Test
    fun payPalGoesThroughTheBrowserAndItsReturn() {
        Payer.billingAddress = PostalAddress(streetAddress = "1 Main St")
        val checkout = mapOf("amount" to "5.00", "currencyCode" to "USD")
        val replies = custom("requestPaypalNonce", checkout)
        val browser = startedActivity()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // No reply comes before the browser returns: the call stays pending once the VIEW intent
        // is started.
        assertTrue(replies.isEmpty())
        returnFromBrowser(browser.data!!, "return")
        val nonce = replies[0][1] as Map<*, *>
        assertEquals("PayPal", nonce["typeLabel"])
        assertEquals("1 Main St", (nonce["billingAddress"] as Map<*, *>)["streetAddress"])

        val canceled = custom("requestPaypalNonce", checkout)
        // Returning through cancel_url ends the call with the CANCELED error code.
        returnFromBrowser(startedActivity().data!!, "cancel")
        assertEquals("CANCELED", canceled[0][1])

        // A vault request, without amount, reaches the browser too.
        val vault = custom("requestPaypalNonce", mapOf("userAuthenticationEmail" to "a@b.c"))
        assertEquals("/vault", startedActivity().data!!.path)
        // A return whose URL matches neither the return nor the cancel path still ends the pending
        // call as canceled.
        returnFromBrowser(Uri.parse("https://paypal.example/?return_url=other://x&token=t"), "return")
        assertEquals("CANCELED", vault[0][1])

        // With nothing pending, a stray return changes nothing.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("other://x")))
        // vault still holds only one reply and a new call goes through, so nothing was left
        // pending.
        assertEquals(1, vault.size)
        assertEquals("success", custom("requestDeviceData")[0][0])
    }

    @Test
    fun customChannelRefusesWhilePendingAndNeedsAuthorization() {
        val pending = custom("requestPaypalNonce", mapOf("amount" to "5.00"))
        // A second call while one is waiting on the browser is refused with already_running.
        assertEquals("already_running", custom("requestDeviceData")[0][1])
        returnFromBrowser(startedActivity().data!!, "cancel")
        assertEquals("CANCELED", pending[0][1])

        assertEquals(listOf(listOf("notImplemented")), custom("unknown"))
        // A missing authorization key gives an error, and a valid call right after it still
        // succeeds.
        assertEquals("error", call("flutter_braintree.custom", "requestDeviceData", emptyMap<String, Any?>())[0][1])
        assertEquals("success", custom("requestDeviceData")[0][0])
    }
}
