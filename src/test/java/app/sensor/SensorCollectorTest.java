/*
 * Connects the KCPManager singleton to a TvPeer on a free local port, registers shadow sensors of
 * four types, sends one event for each and checks the type-4 packets the collector sends while it
 * is registered. The collector sends on real time, so the packet count is bounded by the number of
 * 50 ms ticks measured with the wall clock. The last packet is decoded from byte 7 on, four bytes
 * per float. After unregister no more packets may arrive, and the test then disconnects and closes
 * the peer.
 */
package app.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.torrono.gamepad.manager.KCPManager;
import com.torrono.gamepad.packet.PacketParser;
import com.torrono.mobile.jszs.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Arrays;

import standin.TvPeer;

/** The phone-sensor stream: sensor events in, a 59-byte type-4 packet every 50 ms out over KCP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorCollectorTest {

    @Test
    public void streamsSensorPacketsWhileConnected() throws Exception {
        TvPeer peer = new TvPeer(0);
        KCPManager kcp = KCPManager.getInstance();
        kcp.startConnect("127.0.0.1", peer.getPort());
        TestSupport.until(kcp::isConnected);

        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        SensorCollector collector = new SensorCollector(context);
        // The expected floats show the mapping: gravity (0, 0, 9.80665) becomes (-0, -0, -1),
        // divided by g and negated; linear acceleration 0.980665 becomes 0.1; gyroscope and the
        // four rotation-vector values pass unchanged, 13 floats in all.
        float[][] values = {{0, 0, 9.80665f}, {0.980665f, 0, 0}, {1, 2, 3}, {0.1f, 0.2f, 0.3f, 0.9f}};
        int[] types = {Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR};
        for (int type : types) sensors.addSensor(ShadowSensor.newInstance(type));
        long start = System.currentTimeMillis();
        collector.register();
        for (int i = 0; i < types.length; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(types[i])).setValues(values[i]).build());
        }
        Thread.sleep(500);
        collector.unregister();
        // Ticks since register, e.g. 520 ms gives 10; the count must lie between 4 and ticks + 1,
        // here 11.
        long ticks = (System.currentTimeMillis() - start) / 50;
        // The pause lets packets already sent reach the peer before they are counted.
        Thread.sleep(100);
        long count = peer.packets.stream().filter(p -> p[1] == 4).count();
        assertTrue(count + " packets in " + ticks + " ticks", count >= 4 && count <= ticks + 1);

        byte[] last = peer.packets.get(peer.packets.size() - 1);
        // 59 bytes = a 7-byte header + 13 floats of 4 bytes.
        assertEquals(59, last.length);
        float[] expected = {-0f, -0f, -1f, 0.1f, 0, 0, 1, 2, 3, 0.1f, 0.2f, 0.3f, 0.9f};
        for (int i = 0; i < 13; i++) {
            assertEquals(expected[i], PacketParser.bytes2Float(Arrays.copyOfRange(last, 7 + i * 4, 11 + i * 4), 4), 1e-6f);
        }
        // Another 200 ms with an unchanged count shows that unregister stops the stream.
        Thread.sleep(200);
        assertEquals(count, peer.packets.stream().filter(p -> p[1] == 4).count());

        kcp.disConnect(true);
        // Idling the looper runs the disconnect work posted to it before the peer is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        peer.close();
    }
}
