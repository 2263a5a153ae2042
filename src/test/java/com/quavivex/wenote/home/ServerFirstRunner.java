package com.quavivex.wenote.home;

import com.quavivex.wenote.server.WenoteServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the backend replacement and sets wenote.api before Robolectric creates the application.
 * WenoteApplication.onCreate already loads HttpRequest (requestCategories), whose URL_BASE reads
 * the property once; when that ran before AppTestCase's static block (seen once), every request
 * went to the default host. AppTestCase then finds this server and starts no other.
 */
public class ServerFirstRunner extends RobolectricTestRunner {

    public ServerFirstRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (System.getProperties()) {
            if (System.getProperties().get("wenote.test.server") == null) {
                try {
                    WenoteServer server = WenoteServer.start(0);
                    System.setProperty("wenote.api", server.baseUrl());
                    System.getProperties().put("wenote.test.server", server);
                } catch (Exception e) {
                    throw new InitializationError(e);
                }
            }
        }
    }
}
