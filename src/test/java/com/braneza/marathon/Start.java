package com.braneza.marathon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app from its launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().startServer();
        System.out.println("Stand-in server: " + host.server.baseUrl());
        System.out.println("Resting activity: " + AppHost.describe(host.launch()));
        host.stop();
    }
}
