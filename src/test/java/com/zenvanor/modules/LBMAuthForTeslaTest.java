/*
 * Checks the sign-in module's authorization-code flow with an S256 code challenge against a local
 * OAuthServer. setUp builds the activity and starts the server on a port it picks; authorizedUrl
 * hands the module the token, authorize and redirect addresses, then reads back the authorize URL
 * it built. signIn visits that URL and takes the code from the redirect, and each test then asks
 * the module to exchange the code, waiting for the reply through VideoModulesTest.answer.
 */
package com.zenvanor.modules;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import signin.OAuthServer;

import static com.zenvanor.modules.VideoModulesTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LBMAuthForTeslaTest {
    OAuthServer server;
    String base;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(mslict.class).setup();
        server = new OAuthServer("0");
        base = "http://127.0.0.1:" + server.port();
    }

    @After
    public void tearDown() {
        server.close();
    }

    String authorizedUrl() {
        // prepare is sent with serial 1 and its answer is not awaited; the serial -1 call is
        // synchronous and holds the URL in its second element.
        ZenvaNor.callFunction("LBMAuthForTesla", "prepare", 1, new Object[]{base + "/oauth2/v3/token", base + "/oauth2/v3/authorize", base + "/void/callback"});
        return (String) ZenvaNor.callFunction("LBMAuthForTesla", "sync_authorizedUrl", -1, new Object[0])[1];
    }

    /** The person signs in at url; the code the service sends back to the redirect address. */
    static String signIn(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects stay off so the 302 and its Location header remain visible.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // Keeps only the code query value: for example "…/void/callback?code=code1&state=s" gives
        // "code1".
        return c.getHeaderField("Location").replaceAll(".*[?&]code=([^&]*).*", "$1");
    }

    @Test
    public void signInCodeIsExchangedForAToken() throws Exception {
        String url = authorizedUrl();
        assertTrue(url, url.startsWith(base + "/oauth2/v3/authorize?client_id=ownerapi&code_challenge="));
        assertTrue(url, url.contains("&code_challenge_method=S256&redirect_uri=" + base + "/void/callback&response_type=code&scope=openid%20email%20offline_access&state="));
        Object[] a = answer("LBMAuthForTesla", "exchangeAccessToken", 2, signIn(url));
        assertEquals(true, a[0]);
        assertTrue((String) a[1], ((String) a[1]).contains("\"access_token\":\"at-code1\""));
    }

    @Test
    public void aCodeFromAnEarlierPrepareIsRefused() throws Exception {
        String code = signIn(authorizedUrl());
        // A second prepare starts a new challenge, so the code from the first no longer matches
        // the verifier the module sends.
        authorizedUrl();
        Object[] a = answer("LBMAuthForTesla", "exchangeAccessToken", 3, code);
        assertEquals(false, a[0]);
        assertTrue((String) a[1], ((String) a[1]).contains("code_verifier does not match"));
    }
}
