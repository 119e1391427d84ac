/*
 * Pins ChallengeRequest's behaviour through its public methods: the JSON it builds, which entry it
 * sends for each message version and ACS UI type, the length limits that reject entries, the
 * three-digit counter and the asynchronous wipe. Every request shares the fixed transaction IDs
 * from request(), and dataEntry fills only challengeDataEntry. The wipe test reads every char[]
 * field by reflection and waits for the worker threads, since clearAll returns before wiping is
 * done.
 */
package com.solretix.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

public class ChallengeRequestTest {
    private static ChallengeRequest request(String messageVersion, String acsUiType, ChallengeConfig config) {
        return new ChallengeRequest(new AuthTransaction("server-1", "acs-1", "sdk-1", messageVersion, acsUiType), config);
    }

    private static ChallengeConfig dataEntry(String value) {
        ChallengeConfig config = new ChallengeConfig();
        config.challengeDataEntry = value.toCharArray();
        return config;
    }

    @Test
    public void buildsTheRequestJson() throws Exception {
        ChallengeRequest request = request("2.1.0", "01", dataEntry("1234"));
        request.setSdkCounterStoA(5);
        JSONObject json = request.buildFullJson();
        assertEquals("server-1", json.getString("threeDSServerTransID"));
        assertEquals("acs-1", json.getString("acsTransID"));
        assertEquals("sdk-1", json.getString("sdkTransID"));
        assertEquals("CReq", json.getString("messageType"));
        assertEquals("2.1.0", json.getString("messageVersion"));
        // The counter is zero-padded to three digits, so 5 becomes "005".
        assertEquals("005", json.getString("sdkCounterStoA"));
        // notificationURL is always present and is empty when it was never set.
        assertEquals("", json.getString("notificationURL"));
        assertEquals("1234", json.getString("challengeDataEntry"));
        // For UI type 01 with a data entry, the other entry keys and challengeNoEntry are absent.
        assertFalse(json.has("challengeHTMLDataEntry") || json.has("oobContinue") || json.has("challengeNoEntry"));
        assertFalse(json.has("threeDSRequestorAppURL"));

        // The requestor app URL key appears only once the URL has been set, and buildBaseJson
        // alone already includes it.
        request.setThreeDSRequestorAppUrl("app://back".toCharArray());
        assertEquals("app://back", request.buildBaseJson().getString("threeDSRequestorAppURL"));
    }

    @Test
    public void sendsOnlyTheFirstEntryAndNoEntryFor220() throws Exception {
        ChallengeConfig config = dataEntry("1234");
        config.challengeCancel = "01".toCharArray();
        JSONObject json = request("2.1.0", "01", config).buildFullJson();
        assertEquals("01", json.getString("challengeCancel"));
        assertEquals("", json.getString("challengeDataEntry"));

        // With no entry at all, version 2.2.0 with UI type 01 adds challengeNoEntry "Y", and UI
        // type 04 does not.
        assertEquals("Y", request("2.2.0", "01", new ChallengeConfig()).buildFullJson().getString("challengeNoEntry"));
        assertFalse(request("2.2.0", "04", new ChallengeConfig()).buildFullJson().has("challengeNoEntry"));
    }

    @Test
    public void keysFollowTheAcsUiType() throws Exception {
        ChallengeConfig config = new ChallengeConfig();
        config.oobContinue = true;
        // UI type 04 sends oobContinue and leaves out challengeDataEntry. UI type 05 sends
        // challengeHTMLDataEntry instead of both.
        JSONObject oob = request("2.1.0", "04", config).buildFullJson();
        assertTrue(oob.getBoolean("oobContinue"));
        assertFalse(oob.has("challengeDataEntry"));

        config = new ChallengeConfig();
        config.challengeHtmlDataEntry = "a=b".toCharArray();
        JSONObject html = request("2.1.0", "05", config).buildFullJson();
        assertEquals("a=b", html.getString("challengeHTMLDataEntry"));
        assertFalse(html.has("challengeDataEntry") || html.has("oobContinue"));
    }

    @Test
    public void reportsAndDropsTooLongEntries() throws Exception {
        // A 46-char data entry is reported at construction, before any JSON is built, and is then
        // sent as "".
        ChallengeRequest request = request("2.1.0", "01", dataEntry("x".repeat(46)));
        assertEquals(Collections.singletonList("challengeDataEntry"), request.getErrorReporter().getInvalidFields());
        assertEquals("", request.buildFullJson().getString("challengeDataEntry"));

        ChallengeConfig config = new ChallengeConfig();
        // 257 '\0' chars are too long for the HTML entry: the field is reported and its getter
        // returns null, so the entry is dropped rather than shortened.
        config.challengeHtmlDataEntry = new char[257];
        request = request("2.1.0", "05", config);
        assertEquals(Collections.singletonList("challengeHTMLDataEntry"), request.getErrorReporter().getInvalidFields());
        assertEquals(null, request.getChallengeHtmlDataEntry());
    }

    @Test
    public void sdkCounterKeepsThreeDigits() throws Exception {
        ChallengeRequest request = request("2.1.0", "01", new ChallengeConfig());
        // Only the last three digits are kept: 42 gives "042" and 1234 gives "234".
        request.setSdkCounterStoA(42);
        assertEquals("042", request.buildBaseJson().getString("sdkCounterStoA"));
        request.setSdkCounterStoA(1234);
        assertEquals("234", request.buildBaseJson().getString("sdkCounterStoA"));
    }

    @Test
    public void clearAllZeroesEveryCharArray() throws Exception {
        ChallengeConfig config = new ChallengeConfig();
        // Sets the optional fields as well, so the wipe has arrays to reach beyond the transaction
        // IDs and the no-entry copy.
        config.setWhitelistingDataEntry("Y".toCharArray());
        ChallengeRequest request = request("2.2.0", "01", config);
        assertEquals("Y", new String(request.getChallengeNoEntry()));
        request.setSdkAppId("app".toCharArray());
        request.setSdkCounterStoA(7);
        request.setSdkEphemData("key".toCharArray());
        request.setTransData("data".toCharArray());
        request.setThreeDSRequestorAppUrl("app://back".toCharArray());
        // Snapshot of the pool-* threads before clearAll; the wait below lasts until every pool
        // thread started since then has ended.
        Set<Thread> workers = poolThreads();
        request.clearAll();

        // Polls for up to 5 s because clearAll wipes on other threads and returns at once.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(wiped(request) && workers.containsAll(poolThreads())) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(wiped(request));
        // Both wiping threads end once their work is done.
        assertTrue(workers.containsAll(poolThreads()));
        // The wipe reaches the request's own copy of the default, not the default itself.
        assertEquals("Y", request("2.2.0", "01", new ChallengeConfig()).buildFullJson().getString("challengeNoEntry"));
    }

    /**
     * Matches the names that Executors' default thread factory gives, pool-N-thread-M.
     */
    private static Set<Thread> poolThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("pool-")).collect(Collectors.toSet());
    }

    /**
     * A field counts as wiped when it is null or all '\0', checked by comparing it with a new char
     * array of the same length; for example, "ab" is compared with two zero chars.
     */
    private static boolean wiped(ChallengeRequest request) throws IllegalAccessException {
        for (Field field : ChallengeRequest.class.getDeclaredFields()) {
            if (field.getType() == char[].class) {
                field.setAccessible(true);
                char[] chars = (char[]) field.get(request);
                if (chars != null && !new String(chars).equals(new String(new char[chars.length]))) {
                    return false;
                }
            }
        }
        return true;
    }
}
