package com.torrono.mobile.jszs;

import static org.junit.Assert.fail;

import java.net.URI;
import java.security.Permission;

import standin.ApiServer;

/** The API stand-in at the address the build gives (jszs.apiUrl), and a guard for System.exit. */
public class TestSupport {
    private static ApiServer api;

    public static synchronized ApiServer api() throws Exception {
        if (api == null) {
            api = new ApiServer(URI.create(System.getProperty("jszs.apiUrl")).getPort());
        }
        return api;
    }

    /** Runs the action, which must end the app through System.exit; returns the exit status. */
    public static int exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
        try {
            action.run();
        } catch (ExitException e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
        fail("the app did not exit");
        return -1;
    }

    static class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            this.status = status;
        }
    }
}
