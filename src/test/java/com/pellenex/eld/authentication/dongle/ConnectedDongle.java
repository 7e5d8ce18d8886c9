package com.pellenex.eld.authentication.dongle;

import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.stubs.dongle.StubDongle;
import com.pellenex.eld.stubs.server.StubServer;

import org.junit.After;

/** Test fixture for the dongle tests: the dongle stand-in a test installs; after it the link ends and both stand-ins stop. */
public abstract class ConnectedDongle {

    protected StubDongle dongle;

    @After
    public void tearDown() throws Exception {
        CommService.getInstance().endConnection();
        dongle.stop();
        StubServer.stop();
    }
}
