package com.norralix.brand2019;

import com.norralix.backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README): starts the backend replacement, then runs the app from its
 * launcher activity under Robolectric (StartAppRun), printing the screens it reaches and writing a
 * screenshot of the last one to target/start-screen.png.
 */
public class StartApp {

    public static void main(String[] args) {
        BackendServer server = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("norralix.server", server.baseUrl());
        System.setProperty("norralix.socket", server.socketUrl());
        System.out.println("Backend replacement on " + server.baseUrl() + ", socket.io on " + server.socketUrl());
        Result result = JUnitCore.runClasses(StartAppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
