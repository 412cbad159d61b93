package de.teldatix.android.eyeguidecf;

import org.junit.rules.TemporaryFolder;

import java.io.File;

import stubs.StubServers;

/**
 * Gives a test a fresh app process and the stubs/ server on a free local port, serving packs from
 * its own folder, and points the JVM's HTTP proxy at it so the app's own hosts reach it.
 */
public final class StubServerRule extends TemporaryFolder {

    private StubServers stub;

    @Override
    protected void before() throws Throwable {
        super.before();
        AppDriver.newProcess();
        stub = StubServers.start(0, packs());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stub.stop();
        super.after();
    }

    /** The folder the package server serves its packs from. */
    public File packs() {
        return getRoot();
    }
}
