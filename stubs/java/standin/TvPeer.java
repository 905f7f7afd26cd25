package standin;

import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.gamepad.msgbean.MessageParser;
import com.torrono.gamepad.msgbean.MessagePing;
import com.torrono.gamepad.msgbean.MessagePong;
import com.torrono.gamepad.msgbean.MessageType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the TV/box game peer of the KCP link, on 127.0.0.1. It gets plain UDP datagrams,
 * one message each, as the kcpclient stand-in sends them. A message whose first byte is 1 is the
 * old 7-byte protocol: a connect request gets the first free player number (state 3 when both
 * seats are taken), a heartbeat is echoed, a disconnect frees the seat. Anything else is the
 * msgbean protocol: Connect gets a role (the player number), Ping gets a Pong, Connect with role
 * -1 frees the seat. Key, pose, sensor, custom and refresh messages are recorded. Style, flag and
 * custom messages go out on request. The pomelo stand-in hands it the msgbean messages that reach
 * its room's TV, so one TV serves both links.
 */
public class TvPeer {
    private final DatagramSocket socket;
    private final Object[] seats = new Object[2];
    private final Map<Object, Consumer<byte[]>> links = new ConcurrentHashMap<>();
    private int seq;
    /** Old-protocol packets received, heartbeats left out. */
    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    /** msgbean messages received, pings left out. */
    public final List<MessageBase> messages = new CopyOnWriteArrayList<>();

    public TvPeer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::receive, "tv-peer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() {
        socket.close();
    }

    private void receive() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(p.getData(), p.getLength());
            SocketAddress from = p.getSocketAddress();
            links.putIfAbsent(from, d -> udp(d, from));
            if (data.length >= 7 && data[0] == 1) {
                onPacket(data, from);
            } else if (data.length >= 4) {
                onMessage(data, from);
            }
        }
    }

    private synchronized void onPacket(byte[] data, Object from) {
        if (data[1] == 1) {
            send(data, from);
            return;
        }
        packets.add(data);
        if (data[1] == 101 && data.length >= 8 && data[7] == 1) {
            int player = takeSeat(from);
            send(new byte[]{1, 101, 0, 0, (byte) player, 8, 0, (byte) (player == 0 ? 3 : 1)}, from);
        } else if (data[1] == 101 && data.length >= 8 && data[7] == 2) {
            freeSeat(from);
        }
    }

    /** A msgbean message from another link: from names the phone, link sends back to it. */
    public void onMessage(byte[] data, Object from, Consumer<byte[]> link) {
        links.put(from, link);
        onMessage(data, from);
    }

    private synchronized void onMessage(byte[] data, Object from) {
        MessageBase message = MessageParser.parseMessage(data);
        if (message.getMsgType() == MessageType.Ping) {
            MessagePing ping = new MessagePing();
            ping.toRead(data);
            send(new MessagePong(ping.getTimeStamp()).toWrite(), from);
            return;
        }
        messages.add(message);
        if (message instanceof MessageConnect && ((MessageConnect) message).getRole() == -1) {
            freeSeat(from);
        } else if (message instanceof MessageConnect) {
            int role = takeSeat(from);
            send(new MessageConnect(role != 0, role).toWrite(), from);
        }
    }

    private int takeSeat(Object from) {
        for (int i = 0; i < seats.length; i++) {
            if (from.equals(seats[i])) return i + 1;
        }
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null) {
                seats[i] = from;
                return i + 1;
            }
        }
        return 0;
    }

    private void freeSeat(Object from) {
        for (int i = 0; i < seats.length; i++) {
            if (from.equals(seats[i])) seats[i] = null;
        }
    }

    /** Old protocol: tells the player's phone its input style (1 key, 2 rocker, 3 gyro, 4 pose). */
    public void sendStyle(int player, int style) {
        send(new byte[]{1, 100, 0, 0, (byte) player, 8, 0, (byte) style}, seats[player - 1]);
    }

    /** Old protocol: a type-0 JSON message, e.g. the motion-control flags. */
    public void sendJson(int player, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOf(new byte[]{1, 0, 0, 0, (byte) player, 0, 0}, 7 + body.length);
        data[5] = (byte) data.length;
        data[6] = (byte) (data.length >> 8);
        System.arraycopy(body, 0, data, 7, body.length);
        send(data, seats[player - 1]);
    }

    /** msgbean protocol: a custom message of data type 101 carrying the JSON text. */
    public synchronized void sendCustom(int player, String json) {
        send(new MessageCustom(0, ++seq, MessageCustom.CUSTOM_MSG_DATA_TYPE_DEVICE_STYLE, json).toWrite(), seats[player - 1]);
    }

    private void send(byte[] data, Object to) {
        links.get(to).accept(data);
    }

    private void udp(byte[] data, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        TvPeer peer = new TvPeer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("TV peer on 127.0.0.1:" + peer.getPort());
        Thread.currentThread().join();
    }
}
