/*
 * Hosts the Flutter UI and connects two method channels to native code: one for phone dialing and
 * device or analytics info, the other for Braintree payment flows and device data. Each payment
 * flow builds a request from the call's "request" map and creates a client with the latest
 * authorization. The client produces an auth request, the matching launcher runs it, and the
 * launcher's outcome is tokenized into a nonce for Flutter. The 3D Secure, Google Pay and PayPal
 * flows share the single pendingResult slot, which is answered once and then cleared, and other
 * custom calls are refused while it is taken. PayPal returns through onNewIntent, where the stored
 * pending request is matched against the returning intent.
 */
package com.common

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

import com.braintreepayments.api.core.BraintreeError
import com.braintreepayments.api.core.ErrorWithResponse
import com.braintreepayments.api.core.PaymentMethodNonce
import com.braintreepayments.api.datacollector.DataCollector
import com.braintreepayments.api.datacollector.DataCollectorRequest
import com.braintreepayments.api.datacollector.DataCollectorResult
import com.braintreepayments.api.googlepay.GooglePayCardNonce
import com.braintreepayments.api.googlepay.GooglePayClient
import com.braintreepayments.api.googlepay.GooglePayLauncher
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthRequest
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthResult
import com.braintreepayments.api.googlepay.GooglePayReadinessResult
import com.braintreepayments.api.googlepay.GooglePayRequest
import com.braintreepayments.api.googlepay.GooglePayResult
import com.braintreepayments.api.googlepay.GooglePayTotalPriceStatus
import com.braintreepayments.api.paypal.PayPalAccountNonce
import com.braintreepayments.api.paypal.PayPalCheckoutRequest
import com.braintreepayments.api.paypal.PayPalClient
import com.braintreepayments.api.paypal.PayPalLauncher
import com.braintreepayments.api.paypal.PayPalPaymentAuthRequest
import com.braintreepayments.api.paypal.PayPalPaymentAuthResult
import com.braintreepayments.api.paypal.PayPalPaymentIntent
import com.braintreepayments.api.paypal.PayPalPendingRequest
import com.braintreepayments.api.paypal.PayPalResult
import com.braintreepayments.api.paypal.PayPalVaultRequest
import com.braintreepayments.api.threedsecure.ThreeDSecureAdditionalInformation
import com.braintreepayments.api.threedsecure.ThreeDSecureClient
import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthRequest
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthResult
import com.braintreepayments.api.threedsecure.ThreeDSecurePostalAddress
import com.braintreepayments.api.threedsecure.ThreeDSecureRequest
import com.braintreepayments.api.threedsecure.ThreeDSecureResult
import com.braintreepayments.api.threedsecure.ThreeDSecureShippingMethod
import com.segment.analytics.kotlin.core.Storage

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import logging.Logger

class MainActivity : FlutterFragmentActivity() {
    /**
     * Holds the instance registered in configureFlutterEngine so that cleanUpFlutterEngine can
     * drop it. A new one is built from the app's analytics client each time the engine is
     * configured.
     */
    private var analyticsPlugin: sb.c_2? = null
    /**
     * Kept as a field because the PayPal flow spans two steps: the client that created the auth
     * request also tokenizes the result later in tokenizePayPal.
     */
    private var payPalClient: PayPalClient? = null
    private lateinit var payPalLauncher: PayPalLauncher
    /**
     * Set only when the launcher reports Started, and cleared in handleReturnToApp whatever the
     * outcome. While it is null, a returning intent is only logged with a warning.
     */
    private var pendingPayPalRequest: PayPalPendingRequest.Started? = null

    private lateinit var threeDSecureLauncher: ThreeDSecureLauncher
    /**
     * Kept so that the client that created the request also tokenizes the launcher's result in
     * onThreeDSecureAuthResult. Each new 3D Secure call replaces it.
     */
    private var threeDSecureClient: ThreeDSecureClient? = null

    private lateinit var googlePayLauncher: GooglePayLauncher
    /**
     * Kept for the same reason as threeDSecureClient; onGooglePayAuthResult tokenizes through it.
     */
    private var googlePayClient: GooglePayClient? = null

    /**
     * The single reply slot for the 3D Secure, Google Pay and PayPal flows. It is filled when one
     * of them starts and emptied by the one reply that ends the flow. Device data and readiness
     * checks reply directly and never use it.
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Empty until the first custom channel call. Each such call replaces it with its
     * "authorization" argument, and every Braintree client is built from the value current when
     * the client is created.
     */
    private var authorization = ""

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        // Drops the reference before the engine is torn down. configureFlutterEngine creates and
        // registers a new instance if the engine is configured again.
        analyticsPlugin = null
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        flutterEngine.plugins.add(f6.a_2())

        // Stored in the field first, so the instance that is registered here is the same one
        // cleanUpFlutterEngine later releases.
        analyticsPlugin = sb.c_2(App.instance.getAnalyticsClient())
        flutterEngine.plugins.add(analyticsPlugin!!)

        flutterEngine.plugins.add(i3.a_2())

        // Register common channel MethodChannel.MethodCallHandler
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.common/flutter")
            .setMethodCallHandler { call, result -> this.handleCommonCall(call, result) }

        // Register custom channel MethodChannel.MethodCallHandler
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter_braintree.custom")
            .setMethodCallHandler { call, result -> this.handleCustomCall(call, result) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Construct payment launchers
        payPalLauncher = PayPalLauncher()
        // Each launcher takes the activity and a callback. Their outcomes arrive in
        // onThreeDSecureAuthResult and onGooglePayAuthResult, which tokenize through the stored
        // clients. The fields are lateinit, so they must be assigned here before any payment call
        // uses them.
        threeDSecureLauncher = ThreeDSecureLauncher(this) {onThreeDSecureAuthResult(it)}
        googlePayLauncher = GooglePayLauncher(this) { onGooglePayAuthResult(it) }
    }

    override fun onPostResume() {
        super.onPostResume()

        // Fullscreen around the status bar
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * Answers the "com.common/flutter" channel. Unknown method names fall into the empty else
     * branch.
     */
    private fun handleCommonCall(call: MethodCall, result: MethodChannel.Result) = when (call.method) {
        "setShakingThreshold" -> {
            // No set thresholds for Android
        }
        "callDID" -> {
            // Without a number the call replies false and starts nothing.
            if (call.arguments == null) {
                result.success(false)
            } else {
                // With CALL_PHONE granted, ACTION_CALL places the call directly. Without it,
                // ACTION_DIAL only opens the dialer with the number filled in, which needs no
                // permission. The argument is turned into a string inside the tel: URI, and both
                // paths reply true.
                val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                if (hasPermission) {
                    startActivity(Intent(Intent.ACTION_CALL).apply { data = Uri.parse("tel:${call.arguments}") })
                } else {
                    startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:${call.arguments}") })
                }
                result.success(true)
            }
        }
        "analyticsContext" -> {
            Logger.writer.log("Device info: ${deviceInfo()}")
            val context = App.instance.getAnalyticsContext()
            // Prefers the stored analytics context as a string. When the app has none, it falls
            // back to the JSON built by deviceInfo.
            context?.let { result.success(it.toString()) } ?: result.success(deviceInfo())
        }
        else -> {
        }
    }

    // MethodChannel.MethodCallHandler
    private fun handleCustomCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.writer.log("call.method: ${call.method}")

        // Update authorization if it has changed
        if (authorization != call.argument<String>("authorization")) {
            // This runs before the busy check, so even a call that is refused below still replaces
            // the stored authorization. The argument must be present, because !! throws on null.
            authorization = call.argument<String>("authorization")!!
        }

        // Require successfully handling this method and responding before closing payment UI
        if (pendingResult != null) {
            // The check comes before dispatch. While a launched flow waits for its reply, every
            // custom method, including device data and readiness checks, receives already_running.
            result.error("already_running", "Cannot launch another custom activity while one is already running.", null)
            return
        }

        // Only threeDSecure, requestGooglePayPayment and requestPaypalNonce take the pendingResult
        // slot. Device data (under either method name) and the readiness check reply through their
        // own result.
        when (call.method) {
            "threeDSecure" -> start3DSecure(call, result)
            "requestDeviceData", "requestPayPalDeviceData" -> requestDeviceData(result)
            "requestGooglePayPayment" -> requestGooglePayPayment(call, result)
            "canMakePaymentsWithGooglePay" -> checkGooglePayReady(result)
            "requestPaypalNonce" -> requestPayPalNonce(call, result)
            else -> result.notImplemented()
        }
    }

    private fun checkGooglePayReady(result: MethodChannel.Result) {
        // Try an asynchronous request
        val googlePayClient = GooglePayClient(this, authorization)
        // A new client is built for each check and not kept, because only the callback of
        // isReadyToPay is needed, and that callback replies directly.
        googlePayClient.isReadyToPay(this) { onGooglePayReadyResult(result, it) }
    }

    private fun onGooglePayReadyResult(result: MethodChannel.Result, readyResult: GooglePayReadinessResult) {
        // Only ReadyToPay counts as ready. Every other result, failures included, is reported as
        // false rather than as an error.
        val isReadyToPayWithGooglePay = readyResult is GooglePayReadinessResult.ReadyToPay
        Logger.writer.log("isReadyToPayWithGooglePay: $isReadyToPayWithGooglePay")
        // The reply is a single-key map, for example {"canMakePayments": true}.
        result.success(mapOf("canMakePayments" to isReadyToPayWithGooglePay))
    }

    private fun getReturnUrl(): String {
        val applicationId = packageName
        // Determine base URL based on application ID
        val baseUrl = when (applicationId) {
            "com.touwolf.cllappmovil" -> "app.marketplace.example"
            "com.acuba.mobile" -> "app.storefront.example"
            else -> throw IllegalArgumentException("Unsupported application ID: $applicationId")
        }
        Logger.writer.log("Application ID: $applicationId, Base URL: $baseUrl")
        return "$applicationId.braintree-v5://$baseUrl"
    }

    /**
     * Produces JSON shaped as {"device":{"id","manufacturer","model","name","type":"android"}}
     * from Build fields. The id is read from analytics storage and falls back to an empty value
     * when none was saved.
     */
    private fun deviceInfo(): String {
        val id =
            App.instance.getAnalytics().storage.read(Storage.Constants.DeviceId) ?: ""
        val data = buildJsonObject {
            put(
                "device", buildJsonObject {
                    put("id", id)
                    put("manufacturer", Build.MANUFACTURER)
                    put("model", Build.MODEL)
                    put("name", Build.DEVICE)
                    put("type", "android")
                }
            )
        }
        return data.toString()
    }

    /**
     * Replies with code CANCELED and frees the slot. When no flow is pending, nothing is sent.
     */
    private fun sendCanceled() {
        pendingResult?.error("CANCELED", "The payment was canceled by the user.", null)
        pendingResult = null
    }

    /**
     * Turns an exception into an "error" reply and frees the slot. For an ErrorWithResponse, the
     * message becomes localizedMessage and the details become the nested field messages. For any
     * other exception, the message is its own and the details are its simple class name, so an
     * IOException gives details "IOException". A null error gives "Unknown Error" with empty
     * details.
     */
    private fun sendError(error: Exception?) {
        var errorMessage = error?.message ?: "Unknown Error"
        var errorDetails = ""
        if (error != null) {
            try {
                if (error is ErrorWithResponse) {
                    // Details are joined with ", ". For example, one field error "Card number is
                    // invalid" whose own field error is "Too short" yields "Card number is
                    // invalid, Too short". With no field errors, the details stay empty.
                    val messages = collectErrorMessages(error.fieldErrors)
                    val localizedMessage = error.localizedMessage!!
                    if (messages != null) {
                        try {
                            errorDetails = TextUtils.join(", ", messages)
                        } catch (ignored: ClassCastException) {
                        }
                    }
                    errorMessage = localizedMessage
                } else {
                    errorDetails = error.javaClass.simpleName
                }
            } catch (ignored: ClassCastException) {
            }
        }

        pendingResult?.error("error", errorMessage, errorDetails)
        pendingResult = null
    }

    /**
     * Walks the error tree depth first, adding each error's own message before the messages of its
     * field errors, and skipping null messages. It returns null for a null or empty list. A
     * non-empty tree whose errors all lack messages returns an empty list instead.
     */
    private fun collectErrorMessages(errors: List<BraintreeError>?): List<String?>? {
        if (!errors.isNullOrEmpty()) {
            // collect errors recursively
            val messages = mutableListOf<String?>()
            for (error in errors) {
                error.message?.let { messages.add(it) }
                collectErrorMessages(error.fieldErrors)?.let { messages.addAll(it) }
            }
            return messages
        }
        return null
    }

    /** **********************************************************************
     * 3D Secure Methods
     * ********************************************************************* */
    private fun start3DSecure(call: MethodCall, result: MethodChannel.Result) {
        // The "request" map must be present, or !! throws before pendingResult is taken. Nonce,
        // amount and email are read as nullable strings, and the shipping method is always
        // electronic delivery.
        val requestData = call.argument<Map<String, Any?>>("request")!!
        // Arguments are read from the "request" map. The address is attached only when "address"
        // is a map.
        val threeDSecureRequest = ThreeDSecureRequest(
            requestData["nonce"] as String?,
            requestData["amount"] as String?,
            null,
            requestData["email"] as String?,
            ThreeDSecureShippingMethod.ELECTRONIC_DELIVERY
        )

        (requestData["address"] as? Map<String, Any?>)?.let { address ->
            threeDSecureRequest.billingAddress =
                ThreeDSecurePostalAddress(
                    givenName = address["givenName"] as String?,
                    surname = address["surname"] as String?,
                    streetAddress = address["streetAddress"] as String?,
                    extendedAddress = address["extendedAddress"] as String?,
                    locality = address["locality"] as String?,
                    region = address["region"] as String?,
                    postalCode = address["postalCode"] as String?,
                    countryCodeAlpha2 = address["countryCodeAlpha2"] as String?,
                    phoneNumber = address["phoneNumber"] as String?,
                )
        }
        // Attach the account details to the authentication request
        threeDSecureRequest.additionalInformation =
            ThreeDSecureAdditionalInformation(
                null, "05", "DIG",
                null, null, null, null, null, null, null, null, null,
                requestData["accountCreateDate"] as String?,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                requestData["accountId"] as String?
            )

        // The slot is filled only after the request has been built, so a bad argument above throws
        // without leaving the slot taken. From here on, the flow must end in sendPaymentNonce,
        // sendError or sendCanceled.
        pendingResult = result
        // A fresh client replaces any previous one. onThreeDSecureAuthResult later tokenizes
        // through this field, so the same client handles both steps.
        threeDSecureClient = ThreeDSecureClient(this, authorization)
        threeDSecureClient?.createPaymentAuthRequest(this, threeDSecureRequest) {
            onThreeDSecureRequest(
                it
            )
        }
    }

    /**
     * Only the ReadyToLaunch outcome keeps the flow open. It continues in onThreeDSecureAuthResult
     * once the launcher reports back.
     */
    private fun onThreeDSecureRequest(paymentAuthRequest: ThreeDSecurePaymentAuthRequest) {
        when (paymentAuthRequest) {
            is ThreeDSecurePaymentAuthRequest.ReadyToLaunch -> {
                Logger.writer.log("ThreeDSecurePaymentAuthRequest.ReadyToLaunch")
                // pendingResult stays set while the challenge UI is shown. The launcher's outcome
                // comes back through the callback given to it in onCreate.
                threeDSecureLauncher.launch(paymentAuthRequest)
            }

            is ThreeDSecurePaymentAuthRequest.LaunchNotRequired -> {
                Logger.writer.log("No additional authentication challenge needed")
                // No challenge is needed, so the nonce is sent at once. Its card type is used as
                // the label.
                sendPaymentNonce(paymentAuthRequest.nonce, paymentAuthRequest.nonce.cardType)
            }

            is ThreeDSecurePaymentAuthRequest.Failure -> {
                Logger.writer.logError(paymentAuthRequest.error, "3D Secure request failed")
                sendError(paymentAuthRequest.error)
            }
        }
    }

    private fun onThreeDSecureAuthResult(paymentAuthResult: ThreeDSecurePaymentAuthResult) {
        // Tokenizes through the client that created the request. Success, cancel and failure are
        // then routed by onThreeDSecureResult.
        threeDSecureClient?.tokenize(paymentAuthResult) {
            onThreeDSecureResult(it)
        }
    }

    private fun onThreeDSecureResult(threeDSecureResult: ThreeDSecureResult) {
        when (threeDSecureResult) {
            is ThreeDSecureResult.Success -> {
                Logger.writer.log("3D Secure authentication succeeded")
                // The nonce's card type becomes the label here. Google Pay and PayPal use fixed
                // labels instead.
                sendPaymentNonce(threeDSecureResult.nonce, threeDSecureResult.nonce.cardType)
            }
            is ThreeDSecureResult.Cancel -> {
                Logger.writer.log("3D Secure authentication was canceled by the user")
                sendCanceled()
            }
            is ThreeDSecureResult.Failure -> {
                Logger.writer.logError(threeDSecureResult.error, "3D Secure authentication failed")
                sendError(threeDSecureResult.error)
            }
        }
    }

    /** **********************************************************************
     * Device Data Methods
     * ********************************************************************* */
    private fun requestDeviceData(result: MethodChannel.Result) {
        Logger.writer.log("requestDeviceData")
        // Uses a fresh collector with the current authorization and replies on success with a map
        // such as {"deviceData": <collected string>}.
        val dataCollectorClient = DataCollector(this, authorization)
        val dataCollectorRequest = DataCollectorRequest(false)
        dataCollectorClient.collectDeviceData(
            this,
            dataCollectorRequest
        ) { deviceDataResult: DataCollectorResult ->
            onDeviceDataResult(
                result,
                deviceDataResult
            )
        }
    }

    /**
     * A failure replies "error" with the error's message. The details are the cause's text, or
     * "Unknown error" when there is no cause.
     */
    private fun onDeviceDataResult(result: MethodChannel.Result, dataCollectorResult: DataCollectorResult) {
        when (dataCollectorResult) {
            is DataCollectorResult.Success -> result.success(mapOf("deviceData" to dataCollectorResult.deviceData))
            is DataCollectorResult.Failure -> {
                Logger.writer.logError(dataCollectorResult.error, "Unable to request device data")
                result.error(
                    "error",
                    dataCollectorResult.error.message,
                    dataCollectorResult.error.cause?.toString() ?: "Unknown error"
                )
            }
        }
    }

    /** **********************************************************************
     * Google Pay Methods
     * ********************************************************************* */
    private fun requestGooglePayPayment(call: MethodCall, result: MethodChannel.Result) {
        // currencyCode and totalPrice are cast to non-null String, so both must be present as
        // strings. billingAddressRequired defaults to true when absent, so
        // {"currencyCode":"USD","totalPrice":"10.00"} asks for a billing address. The price status
        // is always final.
        val requestData = call.argument<Map<String, Any?>>("request")!!
        val googlePayRequest = GooglePayRequest(
            requestData["currencyCode"] as String,
            requestData["totalPrice"] as String,
            GooglePayTotalPriceStatus.TOTAL_PRICE_STATUS_FINAL,
            false,
            false,
            requestData["billingAddressRequired"] as Boolean? ?: true
        )

        // As in start3DSecure, the slot is taken only after the request has been built, and the
        // client is kept for tokenizing in onGooglePayAuthResult.
        pendingResult = result
        googlePayClient = GooglePayClient(this, authorization)
        googlePayClient?.createPaymentAuthRequest(googlePayRequest) {
            onGooglePayRequest(
                it
            )
        }
    }

    /**
     * Failure replies with its own code, GOOGLE_PAY_ERROR, instead of going through sendError, so
     * the details are the cause's text or null. ReadyToLaunch hands control to googlePayLauncher,
     * whose outcome returns through onGooglePayAuthResult.
     */
    private fun onGooglePayRequest(paymentAuthRequest: GooglePayPaymentAuthRequest) {
        when (paymentAuthRequest) {
            is GooglePayPaymentAuthRequest.Failure -> {
                Logger.writer.logError(paymentAuthRequest.error, "Google Pay request failed")
                pendingResult?.error("GOOGLE_PAY_ERROR", paymentAuthRequest.error.message, paymentAuthRequest.error.cause?.toString())
                pendingResult = null
            }
            is GooglePayPaymentAuthRequest.ReadyToLaunch -> {
                googlePayLauncher.launch(paymentAuthRequest)
            }
        }
    }

    private fun onGooglePayAuthResult(paymentAuthResult: GooglePayPaymentAuthResult) {
        // Tokenizes with the client stored by requestGooglePayPayment. Outcomes are routed by
        // onGooglePayResult.
        googlePayClient?.tokenize(paymentAuthResult) { onGooglePayResult(it) }
    }

    private fun onGooglePayResult(googlePayResult: GooglePayResult) {
        when (googlePayResult) {
            is GooglePayResult.Success -> {
                Logger.writer.log("Google Pay payment succeeded")
                // The label is always "Google Pay". sendPaymentNonce adds the billing address
                // carried by a GooglePayCardNonce.
                sendPaymentNonce(googlePayResult.nonce, "Google Pay")
            }
            is GooglePayResult.Cancel -> {
                Logger.writer.log("Google Pay payment was canceled by the user")
                sendCanceled()
            }
            is GooglePayResult.Failure -> {
                Logger.writer.logError(googlePayResult.error, "Google Pay payment failed")
                sendError(googlePayResult.error)
            }
        }
    }

    /** **********************************************************************
     * PayPal Methods
     * ********************************************************************* */
    private fun requestPayPalNonce(call: MethodCall, result: MethodChannel.Result) {
        Logger.writer.log("requestPaypalNonce")
        val requestData = call.argument<Map<String, Any?>>("request")!!
        // A missing amount selects a vault request that carries only userAuthenticationEmail. Any
        // amount selects a one-time checkout with AUTHORIZE intent and an optional currency, and
        // the amount must then be a String.
        val payPalRequest = if (requestData["amount"] == null) PayPalVaultRequest(
            false, false, null, null, true, null, null, false, false, null, null, null, null, null,
            requestData["userAuthenticationEmail"] as String?
        ) else PayPalCheckoutRequest(
            requestData["amount"] as String,
            false,
            PayPalPaymentIntent.AUTHORIZE,
            null,
            requestData["currencyCode"] as String?
        )
        // Both request types accept a display name and a billing agreement description, so these
        // are set after the type is chosen.
        payPalRequest.displayName = requestData["displayName"] as String?
        payPalRequest.billingAgreementDescription = requestData["billingAgreementDescription"] as String?

        pendingResult = result
        // getReturnUrl throws for package IDs it does not list, so this step needs the app to be
        // one of them.
        val returnUrlScheme = Uri.parse(getReturnUrl())
        // Kept in the field, because tokenizePayPal later uses this same client.
        payPalClient = PayPalClient(this, authorization, returnUrlScheme)
        payPalClient?.createPaymentAuthRequest(this, payPalRequest) { request ->
            onPayPalRequest(request)
        }
    }

    private fun onPayPalRequest(paypalRequest: PayPalPaymentAuthRequest) {
        when (paypalRequest) {
            is PayPalPaymentAuthRequest.ReadyToLaunch -> {
                Logger.writer.log("PayPalPaymentAuthRequest.ReadyToLaunch")
                // The launch answers synchronously. Started means the flow is open and the reply
                // waits for the return intent. Failure replies at once through sendError.
                when (val launchResult = payPalLauncher.launch(this, paypalRequest)) {
                    is PayPalPendingRequest.Started -> {
                        Logger.writer.log("PayPal request started")
                        // Store the pending request
                        pendingPayPalRequest = launchResult
                    }
                    is PayPalPendingRequest.Failure -> {
                        Logger.writer.logError(launchResult.error, "PayPal request failed")
                        sendError(launchResult.error)
                    }
                }
            }
            is PayPalPaymentAuthRequest.Failure -> {
                Logger.writer.logError(paypalRequest.error, "PayPal request failed")
                sendError(paypalRequest.error)
            }
        }
    }

    // Handle the custom scheme return
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Every new intent passes through, whether or not a PayPal flow is pending.
        handleReturnToApp(intent)
    }

    private fun handleReturnToApp(intent: Intent) {
        Logger.writer.log("handleReturnToApp")

        // Handle PayPal return
        Logger.writer.log("storedPendingRequest: $pendingPayPalRequest")
        var processed = false
        // Copied to a local so that the when below works on a stable non-null value while the
        // branches clear the field.
        val pendingRequest = pendingPayPalRequest
        if (pendingRequest != null) {
            Logger.writer.log("Processing pending request")
            // The launcher matches the stored pending request against the returning intent.
            // NoResult means the user came back without finishing, and it is answered as a
            // cancellation.
            when (val result = payPalLauncher.handleReturnToApp(
                pendingRequest,
                intent
            )) {
                is PayPalPaymentAuthResult.Success -> {
                    // Tokenize the payment method
                    Logger.writer.log("PayPal Payment Auth Succeeded")
                    // Tokenizing is asynchronous. The pending request is cleared right after it
                    // starts, and the final reply comes from onPayPalTokenizeResult.
                    tokenizePayPal(result)

                    // Clear the stored request
                    pendingPayPalRequest = null
                }
                is PayPalPaymentAuthResult.NoResult -> {
                    Logger.writer.log("User returned without completing PayPal flow")
                    sendCanceled()
                    pendingPayPalRequest = null
                }
                is PayPalPaymentAuthResult.Failure -> {
                    Logger.writer.logError(result.error, "PayPal payment failed")
                    sendError(result.error)
                    pendingPayPalRequest = null
                }
            }
            // Set for any pending request whatever its outcome, so the warning below appears only
            // when no PayPal flow was waiting.
            processed = true
        }
        if (!processed) {
            Logger.writer.logWarning("No pending PayPal request found")
        }
    }

    private fun tokenizePayPal(paypalResult: PayPalPaymentAuthResult.Success) {
        Logger.writer.log("Tokenizing PayPal Auth Result")
        // Uses the client stored by requestPayPalNonce, which created the auth request this result
        // belongs to.
        payPalClient?.tokenize(paypalResult) { onPayPalTokenizeResult(it) }
    }

    private fun onPayPalTokenizeResult(paypalResult: PayPalResult) {
        when (paypalResult) {
            is PayPalResult.Success -> {
                Logger.writer.log("PayPal payment succeeded")
                // The label is always "PayPal". sendPaymentNonce adds the billing address carried
                // by a PayPalAccountNonce.
                sendPaymentNonce(paypalResult.nonce, "PayPal")
            }
            is PayPalResult.Cancel -> {
                Logger.writer.log("PayPal payment was canceled by the user")
                sendCanceled()
            }
            is PayPalResult.Failure -> {
                Logger.writer.logError(paypalResult.error, "PayPal payment failed")
                sendError(paypalResult.error)
            }
        }
    }

    /** **********************************************************************
     * Shared Results
     * ********************************************************************* */
    private fun sendPaymentNonce(nonce: PaymentMethodNonce, typeLabel: String) {
        // Replies with a map holding nonce, isDefault, typeLabel and description, then frees the
        // slot. The description is always empty.
        Logger.writer.log("onPaymentMethodNonce: $typeLabel")

        // Create nonce data
        val nonceResult = mutableMapOf<String, Any?>().apply {
            put("nonce", nonce.string)
            put("isDefault", nonce.isDefault)
            put("typeLabel", typeLabel)
            put("description", "")
        }

        // Create billing address data
        try {
            val billingData = mutableMapOf<String, Any?>().apply {
                // Only Google Pay card nonces and PayPal account nonces fill address fields, and
                // both blocks copy the same nine keys. For any other nonce, such as a 3D Secure
                // card nonce, the map stays empty and no billingAddress key is sent.
                when (nonce) {
                    is GooglePayCardNonce -> {
                        put("recipientName", nonce.billingAddress.recipientName)
                        put("phoneNumber", nonce.billingAddress.phoneNumber)
                        put("streetAddress", nonce.billingAddress.streetAddress)
                        put("extendedAddress", nonce.billingAddress.extendedAddress)
                        put("locality", nonce.billingAddress.locality)
                        put("region", nonce.billingAddress.region)
                        put("postalCode", nonce.billingAddress.postalCode)
                        put("sortingCode", nonce.billingAddress.sortingCode)
                        put("countryCodeAlpha2", nonce.billingAddress.countryCodeAlpha2)
                    }
                }
                when (nonce) {
                    is PayPalAccountNonce -> {
                        put("recipientName", nonce.billingAddress.recipientName)
                        put("phoneNumber", nonce.billingAddress.phoneNumber)
                        put("streetAddress", nonce.billingAddress.streetAddress)
                        put("extendedAddress", nonce.billingAddress.extendedAddress)
                        put("locality", nonce.billingAddress.locality)
                        put("region", nonce.billingAddress.region)
                        put("postalCode", nonce.billingAddress.postalCode)
                        put("sortingCode", nonce.billingAddress.sortingCode)
                        put("countryCodeAlpha2", nonce.billingAddress.countryCodeAlpha2)
                    }
                }
            }
            // If reading the address throws, the catch leaves nonceResult without billingAddress,
            // and the nonce is still sent.
            if (billingData.isNotEmpty()) {
                nonceResult["billingAddress"] = billingData
            }
        } catch (ignored: Exception) {}

        // The reply goes to whichever flow holds the slot. With no pending result, nothing is
        // sent.
        pendingResult?.success(nonceResult)
        pendingResult = null
    }
}
