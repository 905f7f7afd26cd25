package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class PoseDataUtilsTest {

    @Test
    public void keyPacketCarriesTheRolesKeyCode() {
        assertArrayEquals(new byte[]{1, 2, 0, 0, 1, 10, 0, 19, 0, 1}, PoseDataUtils.buildKeyData(1, 19, 51, (byte) 1));
        assertArrayEquals(new byte[]{1, 2, 0, 0, 2, 10, 0, 51, 0, 3}, PoseDataUtils.buildKeyData(2, 19, 51, (byte) 3));
    }

    @Test
    public void posePacketHasHeaderSerialAndLittleEndianFloats() {
        float[] data = new float[57];
        data[0] = 90.5f;
        data[56] = -0.25f;
        ByteBuffer first = ByteBuffer.wrap(PoseDataUtils.buildPoseData(3, data)).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer second = ByteBuffer.wrap(PoseDataUtils.buildPoseData(3, data)).order(ByteOrder.LITTLE_ENDIAN);

        assertEquals(235, first.capacity());
        assertEquals(1, first.get(0));
        assertEquals(5, first.get(1));
        assertEquals(first.getShort(2) + 1, second.getShort(2));
        assertEquals(3, first.get(4));
        assertEquals(235, first.getShort(5));
        assertEquals(90.5f, first.getFloat(7), 0f);
        assertEquals(-0.25f, first.getFloat(7 + 56 * 4), 0f);
    }
}
