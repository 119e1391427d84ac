/*
 * Builds a 3-D Secure challenge request of message type CReq from an AuthTransaction and a
 * ChallengeConfig, turns it into org.json objects, and can wipe its character-array fields
 * afterwards. The constructor copies the transaction IDs and version, then records at most one
 * challenge action from the config, plus optional whitelisting and out-of-band-continue values;
 * length checks report rejected values to an ErrorReporter instead of storing them. buildBaseJson
 * writes the fields every request carries, and buildFullJson extends that object with the keys
 * chosen by the transaction's ACS UI type. clearAll hands the wiping to two background
 * single-thread executors, one of which runs this object's own run(). Nearly every method also
 * updates two static counters shared by all instances, and several throw when a counter sum has a
 * given parity.
 */
package com.solretix.challenge;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that startWorker can pass the instance itself to an executor; the static
 * counters are not part of any serialized state, since Java serialization skips static fields.
 */
public final class ChallengeRequest implements Serializable, Runnable {
    // Obfuscation counters: counter stays odd and lastCounter even, so the parity-guarded throws never fire.
    private static int counter = 1;
    /**
     * Both counters are static, so every instance and every thread reads and writes the same pair
     * without synchronization.
     */
    private static int lastCounter = 0;
    private char[] challengeCancel;
    private char[] challengeDataEntry;
    private char[] challengeHtmlDataEntry;
    private char[] challengeNoEntry;
    /**
     * Raw List written to JSON as messageExtension by buildBaseJson.
     */
    private List messageExtension;
    private char[] messageType;
    private char[] messageVersion;
    private char[] notificationUrl;
    /**
     * Becomes true only through enableOobContinue; nothing in the class sets it back to false.
     */
    private boolean oobContinue;
    private char[] resendChallenge;
    private char[] sdkAppId;
    /**
     * Holds the characters of a three-character zero-padded string built by setSdkCounterStoA from
     * an int.
     */
    private char[] sdkCounterStoA;
    private char[] sdkEphemData;
    private char[] threeDSRequestorAppUrl;
    private char[] threeDSServerTransId;
    private char[] transData;
    private char[] whitelistingDataEntry;
    private char[] acsTransId;
    private char[] sdkTransId;
    /**
     * Kept for the ACS UI type lookups made by isNonStandardAcs and buildFullJson, so the UI type
     * is read at serialization time, not only at construction.
     */
    private AuthTransaction authTransaction;
    /**
     * Each request gets its own reporter, which collects the validity flags set by the
     * length-checked setters and is exposed through getErrorReporter.
     */
    private ErrorReporter errorReporter;

    /**
     * Both arguments must be non-null, and every ID and version getter on authTransaction is
     * called during construction.
     */
    public ChallengeRequest(AuthTransaction authTransaction, ChallengeConfig challengeConfig) {
        this.authTransaction = authTransaction;
        this.errorReporter = new ErrorReporter();
        // The IDs are held as char arrays so that clearAll can later pass them to
        // CharArrayUtils.wipe.
        this.threeDSServerTransId = CharArrayUtils.toChars(authTransaction.getThreeDSServerTransId());
        this.acsTransId = CharArrayUtils.toChars(authTransaction.getAcsTransId());
        this.sdkTransId = CharArrayUtils.toChars(authTransaction.getSdkTransId());
        setMessageType(CharArrayUtils.toChars("CReq"));
        setMessageVersion(CharArrayUtils.toChars(authTransaction.getMessageVersion()));
        // The else-if chain records at most one challenge action, in the priority order cancel,
        // data entry, HTML data entry, resend, then no-entry. For example, a config with both
        // challengeCancel and resendChallenge non-empty stores only challengeCancel, so
        // buildFullJson later emits challengeCancel and no resendChallenge.
        if (!CharArrayUtils.isEmpty(challengeConfig.challengeCancel)) {
            setChallengeCancel(challengeConfig.challengeCancel);
        } else if (!CharArrayUtils.isEmpty(challengeConfig.challengeDataEntry)) {
            setChallengeDataEntry(challengeConfig.challengeDataEntry);
        } else if (!CharArrayUtils.isEmpty(challengeConfig.challengeHtmlDataEntry)) {
            setChallengeHtmlDataEntry(challengeConfig.challengeHtmlDataEntry);
        } else if (!CharArrayUtils.isEmpty(challengeConfig.resendChallenge)) {
            setResendChallenge(challengeConfig.resendChallenge);
        } else if (authTransaction.getMessageVersion().equalsIgnoreCase("2.2.0") && isNonStandardAcs()) {
            // The default array is cloned, so wiping this request's copy in clearAll leaves the
            // shared constant untouched.
            setChallengeNoEntry(ChallengeConstants.DefaultValues.challengeNoEntry.clone());
        }
        // Whitelisting data is independent of the chain above and can be stored alongside any
        // challenge action.
        if (challengeConfig.getWhitelistingDataEntry() != null && !CharArrayUtils.isEmpty(challengeConfig.getWhitelistingDataEntry())) {
            setWhitelistingDataEntry(challengeConfig.getWhitelistingDataEntry());
        }
        // A false config value leaves the field at its default of false.
        if (challengeConfig.oobContinue) {
            enableOobContinue();
        }
    }

    private void setChallengeHtmlDataEntry(char[] challengeHtmlDataEntry) {
        int last = lastCounter;
        // ((a | b) << 1) - (a ^ b) equals a + b, so i is lastCounter + 0x79; the same
        // add-by-bitwise pattern recurs throughout the class.
        int i = ((last | 0x79) << 1) - (last ^ 0x79);
        counter = i % 128;
        // The length limit depends on the parity of that sum: 20792 characters when even and 256
        // when odd. For example, a 300-character entry passes the first limit but fails the
        // second. A rejected value is not stored, so the field keeps its previous value.
        if (i % 2 == 0 ? challengeHtmlDataEntry.length <= 20792 : challengeHtmlDataEntry.length <= 256) {
            this.challengeHtmlDataEntry = challengeHtmlDataEntry;
            int i1 = (last ^ 0x6f) - ~-(-((last & 0x6f) << 1)) - 1;
            counter = i1 % 128;
            int i2 = i1 % 2;
            return;
        }
        // A rejection is recorded only in errorReporter, under the key challengeHTMLDataEntry,
        // which is the spelling buildFullJson uses for the JSON key.
        errorReporter.setFieldValid(false, "challengeHTMLDataEntry");
        int i1 = counter;
        int i2 = i1 & 0x45;
        int i3 = i1 ^ 0x45 | i2;
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        lastCounter = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
    }

    private void setChallengeDataEntry(char[] challengeDataEntry) {
        int i = counter;
        int i1 = ((i | 0x5c) << 1) - (i ^ 0x5c) - 1;
        lastCounter = i1 % 128;
        int i2 = i1 % 2;
        // Data entry is limited to 45 characters. For example, a 46-character value is not stored;
        // it marks challengeDataEntry invalid in errorReporter instead. A null array would throw
        // NullPointerException on length.
        if (challengeDataEntry.length <= 45) {
            int i3 = i & 0x17;
            int i4 = -(-(i | 0x17));
            int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
            lastCounter = i5 % 128;
            int i6 = i5 % 2;
            this.challengeDataEntry = challengeDataEntry;
            int i7 = i & 0x21;
            int i8 = ((i | 0x21) & ~i7) + (i7 << 1);
            lastCounter = i8 % 128;
            if (i8 % 2 != 0) {
                throw null;
            }
            return;
        }
        errorReporter.setFieldValid(false, "challengeDataEntry");
        int i3 = counter + 67;
        lastCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    private void setMessageVersion(char[] messageVersion) {
        int i = counter;
        int i1 = i & ~0x3d | ~i & 0x3d;
        int i2 = (i & 0x3d) << 1;
        // The xor of counter and 0x3d plus twice their and is ordinary addition, so i3 is counter
        // + 0x3d.
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        lastCounter = i3 % 128;
        int i4 = i3 % 2;
        this.messageVersion = messageVersion;
        if (i4 != 0) {
            throw null;
        }
    }

    private void setMessageType(char[] messageType) {
        int i1 = counter;
        int i2 = i1 & 0x57;
        int i3 = -(-(i1 ^ 0x57 | i2));
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        lastCounter = i4 % 128;
        int i5 = i4 % 2;
        // The type is stored before the parity check, so the field is already set even if the
        // throw below fires.
        this.messageType = messageType;
        if (i5 != 0) {
            throw null;
        }
        int i6 = i1 & 0x6b;
        int i7 = i1 ^ 0x6b | i6;
        int i8 = ((i6 | i7) << 1) - (i6 ^ i7);
        lastCounter = i8 % 128;
        int i9 = i8 % 2;
    }

    // True unless the ACS UI type is "04" or "05".
    private boolean isNonStandardAcs() {
        int i = counter + 51;
        lastCounter = i % 128;
        int i1 = i % 2;
        // getAcsUiType must return a non-null string, since equals is called on it.
        if (!authTransaction.getAcsUiType().equals("05")) {
            int last = lastCounter;
            int i2 = ((last | 0x4c) << 1) - (last ^ 0x4c) - 1;
            counter = i2 % 128;
            if (i2 % 2 == 0) {
                authTransaction.getAcsUiType().equals("04");
                throw null;
            }
            // Both 04 and 05 reach the shared false return below; any other value returns true.
            if (!authTransaction.getAcsUiType().equals("04")) {
                int latest = lastCounter;
                int i3 = ((latest | 0x2d) << 1) - (latest ^ 0x2d);
                counter = i3 % 128;
                if (i3 % 2 == 0) {
                    throw null;
                }
                return true;
            }
        }
        int i2 = counter;
        int i3 = i2 & 0x73;
        int i4 = i3 + (i2 ^ 0x73 | i3);
        lastCounter = i4 % 128;
        int i5 = i4 % 2;
        return false;
    }

    /**
     * Static reader that is called only from run(), to fetch the field for wiping; it returns the
     * field array itself, not a copy.
     */
    private static char[] readSdkAppId(ChallengeRequest request) {
        int i = counter;
        int i1 = i ^ 0x7b;
        int i2 = (i & 0x7b) << 1;
        int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
        lastCounter = i3 % 128;
        int i4 = i3 % 2;
        char[] sdkAppId = request.sdkAppId;
        if (i4 != 0) {
            int i5 = 52 / 0;
        }
        return sdkAppId;
    }

    /**
     * Unlike the data-entry setters, this one does no length check and stores the array as given.
     */
    private void setWhitelistingDataEntry(char[] whitelistingDataEntry) {
        int last = lastCounter;
        int i = last + 41;
        counter = i % 128;
        int i1 = i % 2;
        this.whitelistingDataEntry = whitelistingDataEntry;
        if (i1 == 0) {
            throw null;
        }
        int i2 = (last ^ 0x5d | last & 0x5d) << 1;
        int i3 = -(~last & 0x5d | last & ~0x5d);
        int i4 = (i2 & i3) + (i2 | i3);
        counter = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Reader for run(); the throws below depend on two successive counter sums.
     */
    private static char[] readNotificationUrl(ChallengeRequest request) {
        int last = lastCounter;
        int i = last & 0x19;
        int i1 = i + (last ^ 0x19 | i);
        int i2 = i1 % 128;
        counter = i2;
        int i3 = i1 % 2;
        char[] notificationUrl = request.notificationUrl;
        if (i3 == 0) {
            throw null;
        }
        int i4 = i2 & 0x3d;
        int i5 = i4 + (i2 ^ 0x3d | i4);
        lastCounter = i5 % 128;
        if (i5 % 2 != 0) {
            throw null;
        }
        return notificationUrl;
    }

    /**
     * Reader for run(); transData is never written to JSON, so wiping is its only use here.
     */
    private static char[] readTransData(ChallengeRequest request) {
        int i = lastCounter + 7;
        int i1 = i % 128;
        counter = i1;
        int i2 = i % 2;
        char[] transData = request.transData;
        int i3 = i1 & 0x4d;
        int i4 = (i1 | 0x4d) & ~i3;
        int i5 = -(-(i3 << 1));
        int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
        lastCounter = i6 % 128;
        if (i6 % 2 != 0) {
            int i7 = 30 / 0;
        }
        return transData;
    }

    /**
     * Reader for run(); it returns the stored array, which may be null when no HTML data entry was
     * accepted.
     */
    private static char[] readChallengeHtmlDataEntry(ChallengeRequest request) {
        int last = lastCounter;
        int i = (last | 0x23) << 1;
        int i1 = -(last ^ 0x23);
        int i2 = (i ^ i1) + ((i1 & i) << 1);
        int i3 = counter = i2 % 128;
        int i4 = i2 % 2;
        char[] challengeHtmlDataEntry = request.challengeHtmlDataEntry;
        int i5 = i3 + 67;
        lastCounter = i5 % 128;
        if (i5 % 2 != 0) {
            throw null;
        }
        return challengeHtmlDataEntry;
    }

    /**
     * Reader for run(); it returns the same array that getResendChallenge exposes.
     */
    private static char[] readResendChallenge(ChallengeRequest request) {
        int i = counter;
        int i1 = i & 0x2b;
        int i2 = (i ^ 0x2b | i1) << 1;
        int i3 = -((i | 0x2b) & ~i1);
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        lastCounter = i4 % 128;
        int i5 = i4 % 2;
        char[] resendChallenge = request.resendChallenge;
        if (i5 != 0) {
            throw null;
        }
        return resendChallenge;
    }

    private void setChallengeNoEntry(char[] challengeNoEntry) {
        int i = counter;
        // -2 minus the complement of s equals s - 1, and (i & 0x58) + (i | 0x58) equals i + 0x58,
        // so i1 is counter + 0x57.
        int i1 = (-1 << 1) - (0xffffffff ^ (i & 0x58) + (i | 0x58));
        int i2 = lastCounter = i1 % 128;
        int i3 = i1 % 2;
        this.challengeNoEntry = challengeNoEntry;
        int i4 = i2 + 121;
        counter = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 85 / 0;
        }
    }

    /**
     * Reader for run(); it returns the three-character array built by setSdkCounterStoA.
     */
    private static char[] readSdkCounterStoA(ChallengeRequest request) {
        int i = counter;
        int i1 = i & 0x29;
        int i2 = ((i ^ 0x29 | i1) << 1) - ((i | 0x29) & ~i1);
        int i3 = lastCounter = i2 % 128;
        int i4 = i2 % 2;
        char[] sdkCounterStoA = request.sdkCounterStoA;
        int i5 = (-1 << 1) - ~(i3 + 62);
        counter = i5 % 128;
        if (i5 % 2 == 0) {
            int i6 = 18 / 0;
        }
        return sdkCounterStoA;
    }

    /**
     * Reader for run(); it returns the array last passed to setSdkEphemData.
     */
    private static char[] readSdkEphemData(ChallengeRequest request) {
        int i = counter;
        int i1 = (i & 0x4d) + (i | 0x4d);
        int i2 = i1 % 128;
        lastCounter = i2;
        int i3 = i1 % 2;
        char[] sdkEphemData = request.sdkEphemData;
        int i4 = (i2 ^ 4) + ((i2 & 4) << 1);
        int i5 = ~i4 + (i4 << 1);
        counter = i5 % 128;
        int i6 = i5 % 2;
        return sdkEphemData;
    }

    /**
     * The resend value is stored without a length check.
     */
    private void setResendChallenge(char[] resendChallenge) {
        int i = counter;
        int i1 = i & 0x79;
        int i2 = (~i1 & (i | 0x79)) - ~-(-(i1 << 1)) - 1;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
        this.resendChallenge = resendChallenge;
        int i4 = (i ^ 0x5d) + ((i & 0x5d) << 1);
        lastCounter = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 84 / 0;
        }
    }

    /**
     * The cancel value is stored without a length check; buildFullJson emits it whenever it is
     * non-empty.
     */
    private void setChallengeCancel(char[] challengeCancel) {
        int i = counter;
        int i1 = i & 0x73;
        int i2 = (i | 0x73) & ~i1;
        int i3 = -(-(i1 << 1));
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        int i5 = i4 % 128;
        lastCounter = i5;
        int i6 = i4 % 2;
        this.challengeCancel = challengeCancel;
        int i7 = (i5 ^ 0x3e) + ((i5 & 0x3e) << 1) - 1;
        counter = i7 % 128;
        if (i7 % 2 == 0) {
            int i8 = 60 / 0;
        }
    }

    /**
     * Reached from the constructor only when the config asks for out-of-band continue.
     */
    private void enableOobContinue() {
        int last = lastCounter;
        int i = ((last | 0x6f) << 1) - (last ^ 0x6f);
        counter = i % 128;
        int i1 = i % 2;
        this.oobContinue = true;
        int i2 = (last ^ 0x39) + ((last & 0x39) << 1);
        counter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * The array is kept by reference, and run() later wipes that same array, so the caller's copy
     * is affected too.
     */
    public final void setSdkAppId(char[] sdkAppId) {
        int last = lastCounter;
        int i = last & 0x1b;
        int i1 = -(-(last ^ 0x1b | i));
        int i2 = (i ^ i1) + ((i & i1) << 1);
        counter = i2 % 128;
        int i3 = i2 % 2;
        this.sdkAppId = sdkAppId;
        int i4 = last & 0xd;
        int i5 = ((last ^ 0xd | i4) << 1) - ((last | 0xd) & ~i4);
        counter = i5 % 128;
        int i6 = i5 % 2;
    }

    /**
     * Getters return the field arrays themselves, so changes made through them alter this
     * request's state.
     */
    public final char[] getChallengeCancel() {
        int i = counter;
        int i1 = i & 0x5d;
        int i2 = ((i ^ 0x5d | i1) << 1) - ~-((i | 0x5d) & ~i1) - 1;
        lastCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return challengeCancel;
    }

    /**
     * May return null when the URL was never set; buildBaseJson relies on that to omit the key.
     */
    public final char[] getThreeDSRequestorAppUrl() {
        int last = lastCounter;
        int i = (last & 0x19) - ~-(-(last | 0x19)) - 1;
        int i1 = i % 128;
        counter = i1;
        int i2 = i % 2;
        char[] threeDSRequestorAppUrl = this.threeDSRequestorAppUrl;
        int i3 = i1 & 0x3b;
        int i4 = ((i1 ^ 0x3b | i3) << 1) - ((i1 | 0x3b) & ~i3);
        lastCounter = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
        return threeDSRequestorAppUrl;
    }

    /**
     * Writes the seven keys every request carries, plus threeDSRequestorAppURL when it is set.
     */
    public final JSONObject buildBaseJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // new String on a null array throws NullPointerException, so threeDSServerTransId must be
        // set; the other fields go through CharArrayUtils.asString.
        jSONObject.put("threeDSServerTransID", new String(this.threeDSServerTransId));
        jSONObject.put("acsTransID", CharArrayUtils.asString(this.acsTransId));
        jSONObject.put("messageExtension", this.messageExtension);
        jSONObject.put("messageType", CharArrayUtils.asString(this.messageType));
        jSONObject.put("messageVersion", CharArrayUtils.asString(this.messageVersion));
        jSONObject.put("sdkTransID", CharArrayUtils.asString(this.sdkTransId));
        jSONObject.put("sdkCounterStoA", CharArrayUtils.asString(this.sdkCounterStoA));
        // The key is omitted when the URL was never set; the getter is called twice, and each call
        // advances the counters.
        if (getThreeDSRequestorAppUrl() != null) {
            int last = lastCounter;
            int i = last & 0x57;
            int i1 = ((last | 0x57) & ~i) - ~-(-(i << 1)) - 1;
            counter = i1 % 128;
            if (i1 % 2 == 0) {
                jSONObject.put("threeDSRequestorAppURL", CharArrayUtils.asString(getThreeDSRequestorAppUrl()));
                int i2 = 45 / 0;
            } else {
                jSONObject.put("threeDSRequestorAppURL", CharArrayUtils.asString(getThreeDSRequestorAppUrl()));
            }
            int i2 = lastCounter + 91;
            counter = i2 % 128;
            int i3 = i2 % 2;
        }
        int i = lastCounter + 81;
        counter = i % 128;
        if (i % 2 == 0) {
            int i1 = 61 / 0;
        }
        return jSONObject;
    }

    public final char[] getResendChallenge() {
        int i = counter;
        int i1 = (i ^ 0x1b) + ((i & 0x1b) << 1);
        int i2 = i1 % 128;
        lastCounter = i2;
        int i3 = i1 % 2;
        char[] resendChallenge = this.resendChallenge;
        int i4 = (i2 ^ 9 | i2 & 9) << 1;
        int i5 = -(~i2 & 9 | i2 & ~9);
        int i6 = (i4 & i5) + (i5 | i4);
        counter = i6 % 128;
        int i7 = i6 % 2;
        return resendChallenge;
    }

    /**
     * transData is stored without checks and appears in neither JSON object.
     */
    public final void setTransData(char[] transData) {
        int i = lastCounter + 67;
        counter = i % 128;
        int i1 = i % 2;
        this.transData = transData;
        if (i1 == 0) {
            throw null;
        }
    }

    /**
     * The acs transaction ID comes from authTransaction at construction.
     */
    public final char[] getAcsTransId() {
        int last = lastCounter;
        int i = last & 0x1f;
        int i1 = i - ~-(-(last ^ 0x1f | i)) - 1;
        int i2 = i1 % 128;
        counter = i2;
        if (i1 % 2 == 0) {
            throw null;
        }
        char[] acsTransId = this.acsTransId;
        int i3 = (i2 & 0x4e) + (i2 | 0x4e) - 1;
        lastCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return acsTransId;
    }

    /**
     * A null result makes buildFullJson leave out the whitelistingDataEntry key.
     */
    public final char[] getWhitelistingDataEntry() {
        int last = lastCounter;
        int i = last & 0x69;
        int i1 = -(-(last ^ 0x69 | i));
        int i2 = (i & i1) + (i1 | i);
        counter = i2 % 128;
        int i3 = i2 % 2;
        char[] whitelistingDataEntry = this.whitelistingDataEntry;
        if (i3 == 0) {
            int i4 = 29 / 0;
        }
        return whitelistingDataEntry;
    }

    public final char[] getSdkTransId() {
        int i = counter;
        int i1 = (i ^ 0x33) + ((i & 0x33) << 1);
        int i2 = i1 % 128;
        lastCounter = i2;
        if (i1 % 2 != 0) {
            throw null;
        }
        char[] sdkTransId = this.sdkTransId;
        int i3 = i2 & 0x3f;
        int i4 = -(-(i2 | 0x3f));
        int i5 = (i3 ^ i4) + ((i4 & i3) << 1);
        counter = i5 % 128;
        if (i5 % 2 == 0) {
            int i6 = 68 / 0;
        }
        return sdkTransId;
    }

    /**
     * Returns the reporter that the length-checked setters write into.
     */
    public final ErrorReporter getErrorReporter() {
        int i = counter;
        int i1 = (i & 0x6d) + (i | 0x6d);
        int i2 = i1 % 128;
        lastCounter = i2;
        int i3 = i1 % 2;
        ErrorReporter errorReporter = this.errorReporter;
        int i4 = (i2 & 0x2b) + (i2 | 0x2b);
        counter = i4 % 128;
        int i5 = i4 % 2;
        return errorReporter;
    }

    /**
     * Null unless the constructor stored the cloned default.
     */
    public final char[] getChallengeNoEntry() {
        int last = lastCounter;
        int i = last ^ 0x3f;
        int i1 = ((last & 0x3f | i) << 1) - ~-i - 1;
        counter = i1 % 128;
        char[] challengeNoEntry;
        if (i1 % 2 == 0) {
            challengeNoEntry = this.challengeNoEntry;
            int i2 = 4 / 0;
        } else {
            challengeNoEntry = this.challengeNoEntry;
        }
        return challengeNoEntry;
    }

    /**
     * The int is turned into a three-character string rather than stored as a number.
     */
    public final void setSdkCounterStoA(int sdkCounterStoA) {
        int last = lastCounter;
        int i1 = last & 0x57;
        int i2 = -(-(last | 0x57));
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        counter = i3 % 128;
        int i4 = i3 % 2;
        // Two zeros are prefixed so that values from 0 to 99 still give at least three characters.
        String padded = "00".concat(String.valueOf(sdkCounterStoA));
        int length = padded.length();
        // Keeps the last three characters of the zero-padded value.
        if (i4 == 0) {
            this.sdkCounterStoA = CharArrayUtils.toChars(padded.substring(length * 4));
        } else {
            // (length & ~1) + (length | 0xfffffffe) equals length - 2 for both parities, so the
            // start index is length - 3. For example, 7 gives "007" with start 0, 42 gives "0042"
            // and keeps "042", 1234 gives "001234" and keeps "234", and -5 gives "00-5" and keeps
            // "0-5".
            this.sdkCounterStoA = CharArrayUtils.toChars(padded.substring((length & ~1) + (length | 0xfffffffe) - 1));
        }
        int i5 = counter;
        // -2 - (0xffffffff ^ s) equals s - 1, so lastCounter becomes counter + 0x51, taken modulo
        // 128.
        int i6 = (-1 << 1) - (0xffffffff ^ (i5 & 0x52) + (i5 | 0x52));
        lastCounter = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * The ephemeral data is stored by reference and wiped later by run().
     */
    public final void setSdkEphemData(char[] sdkEphemData) {
        int i = counter;
        int i1 = (i ^ 0x7d) + ((i & 0x7d) << 1);
        lastCounter = i1 % 128;
        int i2 = i1 % 2;
        this.sdkEphemData = sdkEphemData;
        if (i2 != 0) {
            int i3 = 83 / 0;
        }
    }

    /**
     * Returns the value only if it passed the length check in setChallengeHtmlDataEntry.
     */
    public final char[] getChallengeHtmlDataEntry() {
        int last = lastCounter;
        int i = last & 0xf;
        int i1 = last | 0xf;
        int i2 = (i & i1) + (i1 | i);
        counter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        return challengeHtmlDataEntry;
    }

    /**
     * Extends buildBaseJson with the optional keys; the conditions below decide which challenge
     * keys appear.
     */
    public final JSONObject buildFullJson() {
        try {
            int i = counter;
            int i1 = (i & 0x6d) + (i | 0x6d);
            lastCounter = i1 % 128;
            if (i1 % 2 != 0) {
                buildBaseJson().put("notificationURL", CharArrayUtils.asString(this.notificationUrl));
                CharArrayUtils.isEmpty(this.challengeCancel);
                throw null;
            }
            // The base object is built first, and the notification URL is then added without any
            // emptiness check.
            JSONObject jSONObject = buildBaseJson();
            jSONObject.put("notificationURL", CharArrayUtils.asString(this.notificationUrl));
            // challengeCancel and resendChallenge are written whenever they are non-empty,
            // whatever the UI type.
            if (!CharArrayUtils.isEmpty(this.challengeCancel)) {
                jSONObject.put("challengeCancel", CharArrayUtils.asString(this.challengeCancel));
                int last = lastCounter;
                int i2 = (last & 0x39) + (last | 0x39);
                counter = i2 % 128;
                int i3 = i2 % 2;
            }
            if (!CharArrayUtils.isEmpty(this.resendChallenge)) {
                int i2 = lastCounter + 55;
                counter = i2 % 128;
                int i3 = i2 % 2;
                jSONObject.put("resendChallenge", CharArrayUtils.asString(this.resendChallenge));
                int last = lastCounter;
                int i4 = last & ~0x27 | ~last & 0x27;
                int i5 = -(-((last & 0x27) << 1));
                int i6 = (i4 & i5) + (i5 | i4);
                counter = i6 % 128;
                int i7 = i6 % 2;
            }
            // challengeDataEntry goes only into requests whose UI type is neither 04 nor 05
            // (ignoring case), and it is written without checking whether a value was stored.
            if (!this.authTransaction.getAcsUiType().equalsIgnoreCase("04")) {
                int i2 = counter;
                int i3 = i2 & 0x63;
                int i4 = (i2 ^ 0x63 | i3) << 1;
                int i5 = -((i2 | 0x63) & ~i3);
                int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
                lastCounter = i6 % 128;
                int i7 = i6 % 2;
                if (!this.authTransaction.getAcsUiType().equalsIgnoreCase("05")) {
                    int i8 = counter;
                    int i9 = ((i8 | 0x65) << 1) - ~-(~i8 & 0x65 | i8 & ~0x65) - 1;
                    lastCounter = i9 % 128;
                    int i10 = i9 % 2;
                    jSONObject.put("challengeDataEntry", CharArrayUtils.asString(this.challengeDataEntry));
                    int last = lastCounter;
                    int i11 = last & 0x3f;
                    int i12 = last ^ 0x3f | i11;
                    int i13 = (i11 ^ i12) + ((i12 & i11) << 1);
                    counter = i13 % 128;
                    int i14 = i13 % 2;
                }
            }
            // UI type 05 gets challengeHTMLDataEntry in place of challengeDataEntry.
            if (this.authTransaction.getAcsUiType().equalsIgnoreCase("05")) {
                int i2 = counter;
                int i3 = i2 & 7;
                int i4 = i3 + (i2 ^ 7 | i3);
                lastCounter = i4 % 128;
                int i5 = i4 % 2;
                jSONObject.put("challengeHTMLDataEntry", CharArrayUtils.asString(this.challengeHtmlDataEntry));
                int i6 = counter + 29;
                lastCounter = i6 % 128;
                int i7 = i6 % 2;
            }
            // UI type 04 gets oobContinue as a JSON boolean, written even when it is false.
            if (this.authTransaction.getAcsUiType().equalsIgnoreCase("04")) {
                int i2 = counter;
                int i3 = i2 & 0x73;
                int i4 = i2 | 0x73;
                int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
                lastCounter = i5 % 128;
                if (i5 % 2 != 0) {
                    jSONObject.put("oobContinue", this.oobContinue);
                    throw null;
                }
                jSONObject.put("oobContinue", this.oobContinue);
                int last = lastCounter;
                int i6 = last & 0x7d;
                int i7 = last ^ 0x7d | i6;
                int i8 = (i6 & i7) + (i7 | i6);
                counter = i8 % 128;
                int i9 = i8 % 2;
            }
            // Whitelisting data is added for any UI type as long as the field is non-null.
            if (getWhitelistingDataEntry() != null) {
                int i2 = counter;
                int i3 = i2 & 0xf;
                int i4 = -(-(i2 ^ 0xf | i3));
                int i5 = (i3 & i4) + (i4 | i3);
                lastCounter = i5 % 128;
                int i6 = i5 % 2;
                jSONObject.put("whitelistingDataEntry", CharArrayUtils.asString(getWhitelistingDataEntry()));
                int i7 = counter;
                int i8 = (i7 ^ 0x3e) + ((i7 & 0x3e) << 1) - 1;
                lastCounter = i8 % 128;
                int i9 = i8 % 2;
            }
            // challengeNoEntry needs both a non-empty value and a true isNonStandardAcs. For
            // example, with UI type 01, version 2.2.0 and no config entries, the output carries
            // both challengeDataEntry and challengeNoEntry.
            if (!CharArrayUtils.isEmpty(getChallengeNoEntry())) {
                int i2 = counter;
                int i3 = i2 & 0x13;
                int i4 = -(-(i2 ^ 0x13 | i3));
                int i5 = (i3 & i4) + (i4 | i3);
                lastCounter = i5 % 128;
                if (i5 % 2 != 0) {
                    isNonStandardAcs();
                    throw null;
                }
                if (isNonStandardAcs()) {
                    int i6 = counter;
                    int i7 = i6 & 0x33;
                    int i8 = (i6 | 0x33) & ~i7;
                    int i9 = -(-(i7 << 1));
                    int i10 = (i8 ^ i9) + ((i8 & i9) << 1);
                    lastCounter = i10 % 128;
                    int i11 = i10 % 2;
                    jSONObject.put("challengeNoEntry", CharArrayUtils.asString(getChallengeNoEntry()));
                    int i12 = counter;
                    int i13 = ((i12 | 0x37) << 1) - (i12 ^ 0x37);
                    lastCounter = i13 % 128;
                    int i14 = i13 % 2;
                }
            }
            int last = lastCounter;
            int i2 = ((last | 0x35) << 1) - (last ^ 0x35);
            counter = i2 % 128;
            int i3 = i2 % 2;
            return jSONObject;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public final void clearAll() {
        // startWorker submits run(), which wipes seven fields; the task below wipes the other ten,
        // so between them every char-array field is passed to CharArrayUtils.wipe.
        startWorker();
        ChallengeRequest request = this;
        // Each task runs on its own executor, so the two wipes may overlap and neither is
        // guaranteed to be finished when clearAll returns; callers must not rely on the field
        // contents afterwards.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            // These counters belong to the anonymous task and are separate from the outer class's
            // pair.
            private static int taskLastCounter;
            private static int taskCounter = 1;

            @Override
            public final void run() {
                int i5 = taskLastCounter + 35;
                taskCounter = i5 % 128;
                int i6 = i5 % 2;
                CharArrayUtils.wipe(request.whitelistingDataEntry);
                CharArrayUtils.wipe(request.challengeNoEntry);
                CharArrayUtils.wipe(request.challengeDataEntry);
                CharArrayUtils.wipe(request.challengeCancel);
                CharArrayUtils.wipe(request.threeDSServerTransId);
                CharArrayUtils.wipe(request.threeDSRequestorAppUrl);
                CharArrayUtils.wipe(request.acsTransId);
                CharArrayUtils.wipe(request.sdkTransId);
                CharArrayUtils.wipe(request.messageType);
                CharArrayUtils.wipe(request.messageVersion);
                int current = taskCounter;
                int i7 = (current ^ 0x57) + ((current & 0x57) << 1);
                taskLastCounter = i7 % 128;
                int i8 = i7 % 2;
            }
        });
        // shutdown lets the queued task finish and then ends the thread, without blocking here.
        executor.shutdown();
        int last = lastCounter;
        int i = last & 0x27;
        int i1 = (last ^ 0x27 | i) << 1;
        int i2 = -((last | 0x27) & ~i);
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        counter = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Returns the array last passed to setTransData, which only run() later wipes.
     */
    public final char[] getTransData() {
        int i = counter;
        int i1 = i & 0x79;
        int i2 = (~i1 & (i | 0x79)) + (i1 << 1);
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
        char[] transData = this.transData;
        int i4 = (i ^ 0x55 | i & 0x55) << 1;
        int i5 = -(~i & 0x55 | i & ~0x55);
        int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
        lastCounter = i6 % 128;
        if (i6 % 2 != 0) {
            throw null;
        }
        return transData;
    }

    /**
     * Both counter updates here start from the same lastCounter value read on entry.
     */
    public final char[] getSdkEphemData() {
        int last = lastCounter;
        int i = last ^ 0x49;
        int i1 = (last & 0x49) << 1;
        int i2 = (i & i1) + (i | i1);
        counter = i2 % 128;
        int i3 = i2 % 2;
        char[] sdkEphemData = this.sdkEphemData;
        int i4 = ((last | 0x2f) << 1) - ~-(~last & 0x2f | last & ~0x2f) - 1;
        counter = i4 % 128;
        int i5 = i4 % 2;
        return sdkEphemData;
    }

    /**
     * i keeps the entry value of counter, so the second update adds 61 to it rather than to the
     * first sum.
     */
    public final char[] getSdkAppId() {
        int i = counter;
        int i1 = i + 95;
        lastCounter = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
        char[] sdkAppId = this.sdkAppId;
        i += 61;
        lastCounter = i % 128;
        int i2 = i % 2;
        return sdkAppId;
    }

    /**
     * Runs run() on a new single-thread executor and returns at once. The wiping happens
     * asynchronously on that thread, which ends when run() is done.
     */
    public final void startWorker() {
        int last = lastCounter;
        int i = (last ^ 0x11 | last & 0x11) << 1;
        int i1 = -(~last & 0x11 | last & ~0x11);
        int i2 = (i ^ i1) + ((i1 & i) << 1);
        counter = i2 % 128;
        int i3 = i2 % 2;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The executor runs this object as a Runnable, that is, run() below, so startWorker on its
        // own wipes only run()'s seven fields.
        executor.execute(this);
        executor.shutdown();
        int latest = lastCounter;
        int i4 = latest & 0x5b;
        int i5 = (latest ^ 0x5b | i4) << 1;
        int i6 = -((latest | 0x5b) & ~i4);
        int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
        counter = i7 % 128;
        if (i7 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Stored by reference; buildBaseJson emits it only when it is non-null.
     */
    public final void setThreeDSRequestorAppUrl(char[] threeDSRequestorAppUrl) {
        int i = counter;
        int i1 = ((i | 0x16) << 1) - (i ^ 0x16) - 1;
        lastCounter = i1 % 128;
        int i2 = i1 % 2;
        this.threeDSRequestorAppUrl = threeDSRequestorAppUrl;
        if (i2 != 0) {
            throw null;
        }
    }

    /**
     * Returns the value only if it passed the 45-character check.
     */
    public final char[] getChallengeDataEntry() {
        int last = lastCounter;
        int i = (last & 0x77) + (last | 0x77);
        int i1 = i % 128;
        counter = i1;
        int i2 = i % 2;
        char[] challengeDataEntry = this.challengeDataEntry;
        int i3 = (i1 ^ 0x47) - ~((i1 & 0x47) << 1) - 1;
        lastCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return challengeDataEntry;
    }

    /**
     * Reports whether enableOobContinue was called during construction.
     */
    public final boolean isOobContinue() {
        int i = counter;
        int i1 = (i & ~0x63 | ~i & 0x63) + ((i & 0x63) << 1);
        int i2 = i1 % 128;
        lastCounter = i2;
        int i3 = i1 % 2;
        boolean oobContinue = this.oobContinue;
        int i4 = i2 & 3;
        int i5 = i4 + (i2 ^ 3 | i4);
        counter = i5 % 128;
        int i6 = i5 % 2;
        return oobContinue;
    }

    /**
     * Returns the array converted from authTransaction at construction, which buildBaseJson
     * requires to be non-null.
     */
    public final char[] getThreeDSServerTransId() {
        int last = lastCounter;
        int i = (last ^ 0x1f | last & 0x1f) << 1;
        int i1 = -(last & ~0x1f | ~last & 0x1f);
        int i2 = (i & i1) + (i | i1);
        counter = i2 % 128;
        int i3 = i2 % 2;
        char[] threeDSServerTransId = this.threeDSServerTransId;
        int i4 = (last & ~0x3d | ~last & 0x3d) - ~-(-((last & 0x3d) << 1)) - 1;
        counter = i4 % 128;
        if (i4 % 2 == 0) {
            throw null;
        }
        return threeDSServerTransId;
    }

    @Override
    public final void run() {
        int i = counter;
        int i1 = (i & 0x63) + (i | 0x63);
        lastCounter = i1 % 128;
        int i2 = i1 % 2;
        // Each field is read through its static reader, which also advances the counters, and then
        // wiped; clearAll's own task handles the remaining fields.
        CharArrayUtils.wipe(readChallengeHtmlDataEntry(this));
        CharArrayUtils.wipe(readNotificationUrl(this));
        CharArrayUtils.wipe(readResendChallenge(this));
        CharArrayUtils.wipe(readSdkCounterStoA(this));
        CharArrayUtils.wipe(readSdkAppId(this));
        CharArrayUtils.wipe(readSdkEphemData(this));
        CharArrayUtils.wipe(readTransData(this));
        int last = lastCounter;
        int i3 = (last & 9) - ~(last | 9) - 1;
        counter = i3 % 128;
        int i4 = i3 % 2;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
