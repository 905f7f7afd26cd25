package util;

import com.torrono.gamepad.DataUtil;
import com.torrono.gamepad.manager.KCPManager;

/**
 * Builds the controller's key and pose packets for CommunicateManager.sendRawData, in the binary
 * layout KCPManager sends: a 7-byte header (version 1, type, 2-byte serial, device id = the
 * player's role, 2-byte total length; little-endian), then the body.
 */
public class PoseDataUtils {
    private static int poseSerial = 0;
    private static int sensorSerial = 0;

    /**
     * Type 2, 10 bytes: keyCode for player 1 (KCPManager.USER_1P) and keyCode2 for the others, 2 bytes at offset 7,
     * then the action (1 down, 3 up).
     */
    public static byte[] buildKeyData(int role, int keyCode, int keyCode2, byte action) {
        byte[] result = new byte[10];
        result[0] = 1;
        result[1] = 2;
        result[4] = (byte) role;
        DataUtil.putInt2Bytes(result.length, result, 5, 2);
        DataUtil.putInt2Bytes(role == KCPManager.USER_1P ? keyCode : keyCode2, result, 7, 2);
        result[9] = action;
        return result;
    }

    /**
     * Type 5: the floats, 4 bytes each from offset 7. The serial counts pose packets and wraps
     * before 65535.
     */
    public static byte[] buildPoseData(int role, float[] data) {
        byte[] result = buildFloatData(5, poseSerial, role, data);
        poseSerial = (poseSerial + 1) % 65535;
        return result;
    }

    /**
     * Type 4, 59 bytes: the 13 phone-sensor floats, as KCPManager's sensor packet, with its own
     * serial.
     */
    public static byte[] buildSensorData(int role, float[] data) {
        byte[] result = buildFloatData(4, sensorSerial, role, data);
        sensorSerial = (sensorSerial + 1) % 65535;
        return result;
    }

    private static byte[] buildFloatData(int type, int serial, int role, float[] data) {
        byte[] result = new byte[7 + 4 * data.length];
        result[0] = 1;
        result[1] = (byte) type;
        DataUtil.putInt2Bytes(serial, result, 2, 2);
        result[4] = (byte) role;
        DataUtil.putInt2Bytes(result.length, result, 5, 2);
        for (int i = 0; i < data.length; i++) {
            DataUtil.putFloat2Bytes(data[i], result, 7 + 4 * i, 4);
        }
        return result;
    }
}
