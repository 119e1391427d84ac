/*
 * Mutable bag of cardholder input that is handed to ChallengeRequest's constructor. Its fields
 * default to null and false, and only whitelistingDataEntry sits behind accessors.
 */
package com.solretix.challenge;

/**
 * What the cardholder entered in the challenge. ChallengeRequest sends the first non-empty of the
 * four entry fields, and the whitelisting entry and oobContinue beside it.
 */
public final class ChallengeConfig {
    /**
     * ChallengeRequestTest shows that when challengeCancel wins, challengeDataEntry is still
     * written, as an empty string.
     */
    public char[] challengeCancel;
    public char[] challengeDataEntry;
    public char[] challengeHtmlDataEntry;
    public char[] resendChallenge;
    public boolean oobContinue;
    private char[] whitelistingDataEntry;

    public final char[] getWhitelistingDataEntry() {
        return whitelistingDataEntry;
    }

    public final void setWhitelistingDataEntry(char[] whitelistingDataEntry) {
        this.whitelistingDataEntry = whitelistingDataEntry;
    }
}
