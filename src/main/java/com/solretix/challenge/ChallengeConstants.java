/*
 * Uninstantiable holder of fixed challenge values. The challengeNoEntry array is public and
 * mutable, so a request wipes its own copy and leaves this one intact.
 */
package com.solretix.challenge;

/**
 * Values that EMV 3-D Secure fixes for a challenge request.
 */
public final class ChallengeConstants {
    private ChallengeConstants() {
    }

    public static final class DefaultValues {
        // Challenge No Entry: the cardholder submitted the challenge without entering data.
        public static final char[] challengeNoEntry = {'Y'};

        private DefaultValues() {
        }
    }
}
