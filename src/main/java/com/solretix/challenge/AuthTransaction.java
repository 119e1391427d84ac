/*
 * Immutable holder of the five values that a challenge request copies from its authentication
 * transaction. Each is set once by the constructor and read back unchanged by its getter, and any
 * may be null because the constructor checks nothing.
 */
package com.solretix.challenge;

import java.io.Serializable;

/**
 * The authentication transaction that a challenge request answers: its transaction IDs, the
 * protocol's message version and the ACS UI type.
 */
public final class AuthTransaction implements Serializable {
    private final String threeDSServerTransId;
    private final String acsTransId;
    private final String sdkTransId;
    private final String messageVersion;
    private final String acsUiType;

    /**
     * ChallengeRequestTest passes the arguments in this order, for example "server-1", "acs-1",
     * "sdk-1", "2.1.0", "01". All of them are Strings, so swapping two still compiles without
     * warning.
     */
    public AuthTransaction(String threeDSServerTransId, String acsTransId, String sdkTransId,
                           String messageVersion, String acsUiType) {
        this.threeDSServerTransId = threeDSServerTransId;
        this.acsTransId = acsTransId;
        this.sdkTransId = sdkTransId;
        this.messageVersion = messageVersion;
        this.acsUiType = acsUiType;
    }

    public final String getThreeDSServerTransId() {
        return threeDSServerTransId;
    }

    public final String getAcsTransId() {
        return acsTransId;
    }

    public final String getSdkTransId() {
        return sdkTransId;
    }

    public final String getMessageVersion() {
        return messageVersion;
    }

    public final String getAcsUiType() {
        return acsUiType;
    }
}
