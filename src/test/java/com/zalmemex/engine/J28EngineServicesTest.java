/*
 * Starts each engine service under Robolectric and checks the foreground notification id and
 * channel it posted. It then finds the core's thread by scanning every live thread's stack for a
 * run frame in a class whose name ends with the core name. After the service is destroyed, that
 * thread must have ended within 5 s. The five tests differ only in the service class, core name,
 * notification id and channel.
 */
package com.zalmemex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.Arrays;

import standin.AppRunner;

/** J28: each engine service posts its foreground notification, runs its core on its own thread until destroy quits it. */
@RunWith(AppRunner.class)
public class J28EngineServicesTest {

    private static <S extends Service> void runs(Class<S> type, String core, int id, String channel) throws Exception {
        ServiceController<S> controller = Robolectric.buildService(type).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals(id, service.getLastForegroundNotificationId());
        assertEquals(channel, service.getLastForegroundNotification().getChannelId());
        Thread thread = null;
        // Polls because the core starts on its own thread after startCommand returns; the loop
        // stops at the first scan that finds a match or after 10 s, sleeping 20 ms between scans.
        for (long end = System.currentTimeMillis() + 10000; thread == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Matching the class name by suffix lets a core in any package or nested class
                // count; if several threads match in one scan, the last one seen is kept.
                if (Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().endsWith(core) && e.getMethodName().equals("run"))) thread = t;
            }
        }
        assertNotNull(core + " does not run", thread);
        // Destroy is what must stop the core; join waits at most 5 s and returns either way, so
        // isAlive decides the result.
        controller.destroy();
        thread.join(5000);
        assertFalse(core + " still runs after destroy", thread.isAlive());
    }

    @Test
    public void v2() throws Exception {
        runs(V2Service.class, "CoreV2", 2002, "2002");
    }

    @Test
    public void v3() throws Exception {
        runs(V3Service.class, "CoreV3", 2003, "2003");
    }

    @Test
    public void v4() throws Exception {
        runs(V4Service.class, "CoreV4", 2004, "2004");
    }

    @Test
    public void v5() throws Exception {
        runs(V5Service.class, "CoreV5", 1005, "0005");
    }

    @Test
    public void v6() throws Exception {
        runs(V6Service.class, "CoreV6", 1006, "0006");
    }
}
