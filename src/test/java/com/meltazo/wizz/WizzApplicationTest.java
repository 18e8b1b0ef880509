package com.meltazo.wizz;

import static org.junit.Assert.assertEquals;

import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizzApplicationTest {

    @After
    public void resetParse() throws Exception {
        ParseServerStandIn.resetParse();
    }

    @Test
    public void startSavesThisDeviceInstallationOnTheServer() throws Exception {
        // Robolectric creates the application before the test runs, so the start has already
        // happened here.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();

        JSONObject saved = ParseServerStandIn.waitFor(() -> ParseServerStandIn.findInstallation(installationId));

        assertEquals("android", saved.getString("deviceType"));
        assertEquals("1.1", saved.getString("appVersion"));
    }
}
