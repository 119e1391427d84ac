/*
 * Command-line demo: main builds one request from six arguments plus a fixed SDK app id, counter
 * and ephemeral key. It prints the JSON indented by 2 and the rejected fields, then calls clearAll
 * and prints the char codes of two arrays taken from the request. Fewer than six arguments make
 * args[5] throw.
 */
package com.solretix.challenge;

/**
 * Builds a challenge request from the values it is given, prints its JSON and the rejected fields,
 * then wipes it. Arguments: threeDSServerTransId acsTransId sdkTransId messageVersion acsUiType
 * challengeDataEntry.
 */
public final class ChallengeExample {
    public static void main(String[] args) throws Exception {
        ChallengeConfig config = new ChallengeConfig();
        config.challengeDataEntry = args[5].toCharArray();
        ChallengeRequest request = new ChallengeRequest(new AuthTransaction(args[0], args[1], args[2], args[3], args[4]), config);
        request.setSdkAppId("example-app".toCharArray());
        request.setSdkCounterStoA(1);
        request.setSdkEphemData("{\"kty\":\"EC\"}".toCharArray());
        System.out.println(request.buildFullJson().toString(2));
        System.out.println("rejected fields: " + request.getErrorReporter().getInvalidFields());

        // Keeps the arrays returned before clearAll so their contents can be shown after the wipe.
        char[] sdkTransId = request.getSdkTransId();
        char[] sdkAppId = request.getSdkAppId();
        request.clearAll();
        // clearAll wipes on two worker threads of its own.
        Thread.sleep(500);
        System.out.println("after clearAll, sdkTransId: " + codes(sdkTransId) + ", sdkAppId: " + codes(sdkAppId));
    }

    /**
     * Prints each char as its number, so an array of three '\0' chars reads "0 0 0".
     */
    private static String codes(char[] chars) {
        StringBuilder builder = new StringBuilder();
        for (char c : chars) {
            builder.append((int) c).append(' ');
        }
        return builder.toString().trim();
    }
}
