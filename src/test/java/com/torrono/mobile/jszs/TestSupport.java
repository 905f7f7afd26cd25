package com.torrono.mobile.jszs;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** The API stand-in at the address the build gives (jszs.apiUrl), a looper wait and a guard for System.exit. */
public class TestSupport {
    private static ApiServer api;

    public static synchronized ApiServer api() throws Exception {
        if (api == null) {
            api = new ApiServer(URI.create(System.getProperty("jszs.apiUrl")).getPort());
        }
        // Each test has a new data directory, but FileProvider keeps the paths of the first one.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        return api;
    }

    /**
     * Runs the main looper until the condition holds, its clock 1 ms a step and never ahead of the
     * real one (no timer fires before it would on a phone); fails after 20 s.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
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
