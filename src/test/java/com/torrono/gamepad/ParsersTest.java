/*
 * Feeds hand-built byte frames to the two PacketParser classes and round-trips messages through
 * MessageParser, checking that each known frame comes back as its typed packet and that short,
 * oddly led, mis-sized or unknown frames come back as null. The frames share a layout the
 * assertions expose: a lead byte, a type byte at offset 1, a serial number in bytes 2 and 3, a
 * device id at offset 4, then a little-endian 2-byte total length before the body. One test also
 * writes the static GamePadConfig.IS_OPEN_MOTION_CONTROL flag through a JSON frame.
 */
package com.torrono.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torrono.gamepad.manager.GamePadConfig;
import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.gamepad.msgbean.MessageParser;
import com.torrono.gamepad.msgbean.MessagePing;
import com.torrono.gamepad.msgbean.MessagePong;
import com.torrono.gamepad.msgbean.MessageType;
import com.torrono.gamepad.packet.ConnectionPacket;
import com.torrono.gamepad.packet.DataTypeChangePacket;
import com.torrono.gamepad.packet.KeyboardPacket;
import com.torrono.gamepad.packet.PacketParser;
import com.torrono.gamepad.packet.RockerPacket;
import com.torrono.gamepad.parser.GamepadStylePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsersTest {

    /**
     * Builds a frame that both parsers read as a GyroscopePacket: 5 header bytes, the length 59 as
     * a little-endian short, then the floats 1 through 13, so 5 + 2 + 13 × 4 = 59 and the declared
     * length matches the array exactly. Truncated copies of it serve as the too-short cases.
     */
    private static byte[] sensorPacket() {
        ByteBuffer b = ByteBuffer.allocate(59).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{1, 4, 7, 0, 2}).putShort((short) 59);
        for (int i = 1; i <= 13; i++) b.putFloat(i);
        return b.array();
    }

    @Test
    public void packetParserReadsEachTypeAndRejectsMalformed() {
        ConnectionPacket connect = (ConnectionPacket) PacketParser.parse(new byte[]{1, 101, 0, 0, 2, 8, 0, 1});
        assertEquals(2, connect.getDevId());
        assertEquals(1, connect.getState());
        KeyboardPacket key = (KeyboardPacket) PacketParser.parse(new byte[]{1, 2, 5, 1, 1, 10, 0, 51, 0, 3});
        // 261 is bytes 2 and 3 read little-endian: 5 + 1 × 256.
        assertEquals(261, key.getSerialNo());
        assertEquals(51, key.getKeyCode());
        assertEquals(3, key.getState());
        ByteBuffer rocker = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        // The rocker frame totals 19 bytes: 7 header bytes, a 1-byte id, two 4-byte floats, a
        // 2-byte key code and one trailing byte, matching the declared length 19.
        rocker.put(new byte[]{1, 3, 0, 0, 1}).putShort((short) 19).put((byte) 2).putFloat(0.5f).putFloat(-1f).putShort((short) 300).put((byte) 1);
        RockerPacket r = (RockerPacket) PacketParser.parse(rocker.array());
        assertEquals(2, r.getRid());
        assertEquals(-1f, r.getY(), 0f);
        assertEquals(300, r.getKeyCode());
        com.torrono.gamepad.packet.GyroscopePacket gyroscope = (com.torrono.gamepad.packet.GyroscopePacket) PacketParser.parse(sensorPacket());
        assertEquals(59, gyroscope.getLength());
        assertEquals(4, ((DataTypeChangePacket) PacketParser.parse(new byte[]{1, 100, 0, 0, 1, 8, 0, 4})).getDataType());
        // Set to true first so that the false read afterwards can only come from the JSON body
        // being applied.
        GamePadConfig.IS_OPEN_MOTION_CONTROL = true;
        byte[] json = "{\"isOpenMotionControl\":false}".getBytes();
        // The header is copied into an array padded to the full size, with the length stored in
        // its low byte only; the JSON here is 29 bytes, so the length is 36, which fits one byte.
        byte[] data = Arrays.copyOf(new byte[]{1, 0, 0, 0, 1, (byte) (7 + json.length), 0}, 7 + json.length);
        System.arraycopy(json, 0, data, 7, json.length);
        PacketParser.parse(data);
        assertFalse(GamePadConfig.IS_OPEN_MOTION_CONTROL);
        // A copy cut to 9 bytes, far short of its declared 36, is parsed without throwing and
        // leaves the flag as it was.
        PacketParser.parse(Arrays.copyOf(data, 9));
        assertFalse(GamePadConfig.IS_OPEN_MOTION_CONTROL);

        // Rejection cases, each giving null: null input, a frame ending inside its length field, a
        // lead byte of 2, a key frame one byte short of its declared 10, the sensor frame one byte
        // short of 59, a connect frame declaring 9 bytes but holding 8, and the unknown type byte
        // 9.
        assertNull(PacketParser.parse(null));
        assertNull(PacketParser.parse(new byte[]{1, 1, 0, 0, 1, 7}));
        assertNull(PacketParser.parse(new byte[]{2, 101, 0, 0, 1, 8, 0, 1}));
        assertNull(PacketParser.parse(new byte[]{1, 2, 0, 0, 1, 10, 0, 51, 0}));
        assertNull(PacketParser.parse(Arrays.copyOf(sensorPacket(), 58)));
        assertNull(PacketParser.parse(new byte[]{1, 101, 0, 0, 1, 9, 0, 1}));
        assertNull(PacketParser.parse(new byte[]{1, 9, 0, 0, 1, 8, 0, 1}));
    }

    @Test
    public void receiverParserReadsSensorAndStyleAndRejectsMalformed() {
        // The receiver-side parser reads the same sensor frame into its own GyroscopePacket,
        // exposing the header: serial 7 from byte 2, device id 2 from byte 4 and length 59.
        com.torrono.gamepad.parser.GyroscopePacket sensor =
                (com.torrono.gamepad.parser.GyroscopePacket) com.torrono.gamepad.parser.PacketParser.parse(sensorPacket());
        assertEquals(7, sensor.getSerialNo());
        assertEquals(2, sensor.getDevId());
        assertEquals(59, sensor.getLength());
        // A type-100 frame with body byte 2 becomes a GamepadStylePacket with STYLE_ROCKER here,
        // whereas the other parser turned a type-100 frame into a DataTypeChangePacket.
        GamepadStylePacket style = (GamepadStylePacket) com.torrono.gamepad.parser.PacketParser.parse(new byte[]{1, 100, 0, 0, 1, 8, 0, 2});
        assertEquals(GamepadStylePacket.STYLE_ROCKER, style.getGamepadStyle());
        // A 40-byte cut, a 3-byte frame and a lead byte of 0 each give null.
        assertNull(com.torrono.gamepad.parser.PacketParser.parse(Arrays.copyOf(sensorPacket(), 40)));
        assertNull(com.torrono.gamepad.parser.PacketParser.parse(new byte[]{1, 2, 0}));
        assertNull(com.torrono.gamepad.parser.PacketParser.parse(new byte[]{0, 2, 0, 0, 1, 10, 0, 51, 0, 3}));
    }

    @Test
    public void messageParserReadsEachTypeAndShortConnectIsNotConnected() {
        // MessageConnect round-trips through toWrite; cutting its bytes to 16 still yields a
        // MessageConnect, but one that reports not connected.
        MessageConnect reply = new MessageConnect(true, 2);
        MessageConnect connect = (MessageConnect) MessageParser.parseMessage(reply.toWrite());
        assertTrue(connect.isConnected());
        assertEquals(2, connect.getRole());
        assertFalse(((MessageConnect) MessageParser.parseMessage(Arrays.copyOf(reply.toWrite(), 16))).isConnected());
        assertEquals(1234L, ((MessagePong) MessageParser.parseMessage(new MessagePong(1234L).toWrite())).getTimeStamp());
        // A custom message keeps its data type and string payload, and a payload given to the
        // byte[] constructor comes back through getRawData.
        MessageCustom custom = (MessageCustom) MessageParser.parseMessage(new MessageCustom(9, 3, 101, "{\"a\":1}").toWrite());
        assertEquals(101, custom.getDataType());
        assertEquals("{\"a\":1}", custom.getData());
        assertArrayEquals(new byte[]{5, 6}, ((MessageCustom) MessageParser.parseMessage(new MessageCustom(9, 4, 1, new byte[]{5, 6}).toWrite())).getRawData());
        // A ping is recognized by its type yet is returned as a plain MessageBase, not a
        // MessagePing, and two zero bytes give a message of type 0.
        MessageBase ping = MessageParser.parseMessage(new MessagePing(1L).toWrite());
        assertEquals(MessageType.Ping, ping.getMsgType());
        assertFalse(ping instanceof MessagePing);
        assertEquals(0, MessageParser.parseMessage(new byte[]{0, 0}).getMsgType());
    }
}
