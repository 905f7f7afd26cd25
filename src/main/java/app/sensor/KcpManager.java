/*
 * Keeps one process-wide KCP session to a host. connect() creates a client with a random
 * conversation id, a fresh send executor and a 3-second timeout, then queues a connect packet.
 * Incoming bytes go through kcpCallback, which parses them, drops packets whose flag differs from
 * the session token once connected, and turns status, heartbeat-reply and mode packets into
 * listener calls posted to handler. After an accepting status packet, startHeartbeat sends one
 * heartbeat per second and ends the session when too many go unanswered. Every outgoing packet
 * starts with the same seven-byte header: flag, type, two-byte sequence, token byte, two-byte
 * length.
 */
package app.sensor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import app.packet.ByteValuePacket;
import app.packet.ModePacket;
import app.packet.Packet2;
import app.packet.PacketParser;
import app.util.MathUtils;

import com.torrono.module.kcp.client.KCPClient;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KcpManager {

    public static volatile KcpManager sInstance;

    /**
     * Double-checked locking: the volatile field lets threads that see a non-null value skip the
     * lock and still get a fully built instance. The first caller also decides which looper
     * handler is bound to.
     */
    public static KcpManager getInstance() {
        if (sInstance == null) {
            synchronized(KcpManager.class) {
                if (sInstance == null) {
                    sInstance = new KcpManager();
                }
            }
        }
        return sInstance;
    }

    public KCPClient kcpClient;
    public ScheduledExecutorService mExecutor;
    /**
     * Random conversation id passed to KCPClient, chosen anew on each connect().
     */
    public int sessionId;
    /**
     * Token granted by the host's status packet. Its low byte fills byte 4 of every outgoing
     * header, and incoming packets must match it once connected; it is reset to 0 on a new
     * connect, a refusal, a failure or a user disconnect.
     */
    public int sessionToken;
    public boolean connected;//连接状态

    /**
     * Mode byte from the last type-100 packet, shared by all instances and reset to 0 by
     * disconnect().
     */
    public static byte lastResult;
    /**
     * Pending connect timeout, kept so that the first status packet can cancel it.
     */
    public Runnable timeoutTask;

    public KCPClient.Callback kcpCallback = new KCPClient.Callback(){

        @Override
        public void onKCPRecv(byte[] bytes, int readed) {
            Packet2 packet = PacketParser.parse(bytes);
            if (packet == null) {
                return;
            }
            //已连接时过滤会话标志不匹配的消息
            if (isConnected() && packet.getFlag() != sessionToken) {
                // Before connected is set, every flag passes, so the first status packet can bring
                // in the token that later packets are checked against.
                return;
            }
            if (101 == packet.getType()) {//连接状态
                // Any status reply (accept, refusal or failure) cancels the connect timeout so
                // that it cannot fire afterwards.
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
                ByteValuePacket statusPacket = (ByteValuePacket) packet;
                // Value 1 accepts. The packet's flag becomes the token, and listeners hear it on
                // the handler thread. Heartbeats start only after connected is set, so the
                // immediate first tick does not bail out.
                if (1 == statusPacket.getValue()) {
                    sessionToken = statusPacket.getFlag();
                    handler.post(() -> {//连接成功
                        for (KcpListener listener : listeners) {
                            listener.onSessionToken(sessionToken);
                        }
                    });
                    connected = true;
                    startHeartbeat();
                } else if (2 == statusPacket.getValue()) {
                    // Value 2: listeners get onConnected(false), and the session is torn down
                    // without a disconnect packet, because the flag argument is false.
                    sessionToken = 0;
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            for (KcpListener listener : listeners) {
                                listener.onConnected(false);
                            }
                        }
                    });
                    // disconnect() releases the client whatever the flag; it is cleared after the
                    // call.
                    disconnect(false);
                    connected = false;
                } else if (3 == statusPacket.getValue()) {
                    // Handled like value 2 but reported as onSendFailure(false), which tells a
                    // failure reply apart from the timeout path that passes true.
                    sessionToken = 0;
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            for (KcpListener listener : listeners) {
                                listener.onSendFailure(false);
                            }
                        }
                    });
                    disconnect(false);
                    connected = false;
                }
            } else if (1 == packet.getType()) {//心跳
                // A heartbeat reply's sequence is matched against the ids recorded by
                // startHeartbeat. The copy-on-write iterator walks a snapshot, so removing the
                // matched entry inside the loop cannot throw a concurrent-modification error.
                if (pendingRequests.size() > 0) {
                    Iterator<PendingRequest> iterator = pendingRequests.iterator();
                    while (iterator.hasNext()) {
                        final PendingRequest req = iterator.next();
                        if (req.id == packet.getSequence()) {
                            if (isConnected()) {
                                // The latency is taken when the posted task runs. For example,
                                // sent at 1000 ms and handled at 1042 ms gives 42.
                                handler.post(new Runnable(){

                                    @Override
                                    public void run() {
                                        for (KcpListener listener : listeners) {
                                            listener.onLatency(System.currentTimeMillis() - req.sentAt);
                                        }
                                    }
                                });
                            }
                            // Removing the answered entry keeps the unanswered count that
                            // startHeartbeat checks accurate.
                            try {
                                pendingRequests.remove(req);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (100 == packet.getType()) {
                // The mode is stored even while disconnected, but it is reported to listeners only
                // while connected.
                ModePacket statusPacket = (ModePacket) packet;
                lastResult = statusPacket.getMode();
                if (isConnected()) {
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            for (KcpListener listener : listeners) {
                                listener.onStatus(lastResult);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Heartbeat sequence; buildHeartbeatPacket wraps it from 0xFFFE back to 0.
     */
    public int sendSeq = 0;
    // Read by the receive thread and written by the executor thread, so copy-on-write.
    public CopyOnWriteArrayList<PendingRequest> pendingRequests = new CopyOnWriteArrayList<>();

    public final void startHeartbeat() {
        // Clearing first drops ids left over from an earlier session so that they are not counted
        // as missed replies.
        pendingRequests.clear();
        // Runs on mExecutor every second, with the first tick immediately. The task stops only
        // when disconnect() shuts that executor down.
        mExecutor.scheduleAtFixedRate(() -> {
            if (!isConnected()) {
                if (pendingRequests != null && pendingRequests.size() > 0) {
                    pendingRequests.clear();
                }
                return;
            } else if (pendingRequests.size() > 5) {
                handler.post(() -> {
                    for (KcpListener listener : listeners) {
                        listener.onConnected(true);
                    }
                });
                disconnect(false);
                connected = false;
                return;
            }
            byte[] packet = buildHeartbeatPacket();
            // Reads back bytes 2 and 3, where buildHeartbeatPacket wrote the sequence, so the
            // recorded id equals the value the receive path compares against.
            byte[] sequence = new byte[] { packet[2], packet[3] };
            final int id = PacketParser.bytesToInt(sequence, sequence.length);
            pendingRequests.add(new PendingRequest(id, System.currentTimeMillis()));
            // Sent directly, because this tick already runs on the executor thread.
            sendRaw(packet);
        }, 0, 1, TimeUnit.SECONDS);
    }

    public final void startTimeout() {
        // Runs on the handler thread after 3 s unless a status packet cancels it. Listeners get
        // onSendFailure(true) only if the session is still not connected, and the client is
        // released either way.
        timeoutTask = () -> {
            if (!isConnected()) {
                for (KcpListener listener : listeners) {
                    listener.onSendFailure(true);
                }
            }
            disconnect(false);
        };
        handler.postDelayed(timeoutTask, 3 * 1000);
    }

    public CopyOnWriteArrayList<KcpListener> listeners = new CopyOnWriteArrayList<>();

    public interface KcpListener {

        void onConnected(boolean success);

        void onSessionToken(int token);

        void onLatency(long latency);

        void onStatus(int status);

        void onSendFailure(boolean isTimeout);
    }

    public void addListener(KcpListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KcpListener listener) {
        listeners.remove(listener);
    }

    //连接

    @SuppressLint("CheckResult")
    public void connect(String ip, int port) {
        // Posted before the client exists, so the timeout also covers a host that never answers
        // the connect packet.
        startTimeout();

        Random random = new Random();
        // nextInt excludes its bound, so the id falls in 0..0xFFFE.
        sessionId = random.nextInt(0xFFFF);
        kcpClient = new KCPClient(sessionId, ip, port, kcpCallback);
        // The executor must exist before sendAsync below queues onto it.
        createExecutor();
        sendAsync(buildConnectPacket(true));
    }

    public final void createExecutor() {
        // Ten core threads. After shutdown, the discard-oldest policy drops new tasks silently
        // instead of throwing, so a send after disconnect does nothing.
        mExecutor = new ScheduledThreadPoolExecutor(10, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    //发送自行在线程中处理

    public void sendSensorData(final float axisX, final float axisY, final float axisZ,
                               final float gyroscopeX, final float gyroscopeY, final float gyroscopeZ,
                               final float motionX, final float motionY, final float motionZ,
                               final float orientationX, final float orientationY, final float orientationZ, final float orientationW) {
        sendAsync(buildSensorPacket(axisX, axisY, axisZ, gyroscopeX, gyroscopeY, gyroscopeZ,
                motionX, motionY, motionZ, orientationX, orientationY, orientationZ, orientationW));
    }

    public void sendFloatArray(final float[] floats) {
        sendAsync(buildFloatPacket(floats));
    }

    public void sendCommand(final int target, final int self, final byte cmd) {
        // When the session token is 1, the target id goes into the command packet; otherwise the
        // caller's own id does.
        sendAsync(buildCommandPacket(sessionToken == 1 ? target : self, cmd));
    }

    public void sendAsync(final byte[] payload) {
        StringBuffer sb = new StringBuffer();
        for (byte c : payload) {
            sb.append(c);
            sb.append(",");
        }
        // The packet, including its sequence number, is built on the caller's thread, and only the
        // network send runs on the executor.
        mExecutor.execute(() -> sendRaw(payload));
    }

    public final void sendRaw(byte[] bytes) {
        kcpClient.send(bytes, bytes.length);
    }

    public final byte[] buildConnectPacket(boolean connect) {
        //标志(1)+类型(1)+序列(2)+会话标志(1)+长度(2)+状态(1)
        byte[] header = new byte[8];
        int offset = 0;
        header[offset++] = (byte) 1;
        header[offset++] = (byte) 101;
        header[offset++] = 0;
        header[offset++] = 0;
        // A new connect sends token 0, since none has been granted yet; a disconnect packet
        // carries the current token.
        if (connect) {
            sessionToken = 0;
        }
        header[offset++] = (byte) sessionToken;
        // The length field counts the whole packet, header included, which is 8 here.
        MathUtils.writeInt(header.length, header, offset, 2);
        offset += 2;
        // Byte 7 is the requested state: 1 to connect, 2 to disconnect.
        if (connect) {
            header[offset++] = 1; // connect
        } else {
            header[offset] = 2;//disconnect
        }
        return header;
    }

    public final byte[] buildHeartbeatPacket() {
        //标志(1)+类型(1)+序列(2)+会话标志(1)+长度(2)
        byte[] header = new byte[7];
        int offset = 0;
        header[offset++] = (byte) 1;
        header[offset++] = (byte) 1;
        // Writes the current value, then advances it. Once 0xFFFE has been written, the counter
        // reaches 0xFFFF and resets, so 0xFFFF is never sent.
        MathUtils.writeInt(sendSeq++, header, offset, 2);
        offset += 2;
        if (sendSeq == 0xFFFF) {
            sendSeq = 0;
        }
        header[offset++] = (byte) sessionToken;
        // A heartbeat is header only, so its length is 7.
        MathUtils.writeInt(header.length, header, offset, 2);
        return header;
    }

    /**
     * The sessionToken parameter shadows the field. Byte 4 takes the field, bytes 7 and 8 take the
     * id chosen by sendCommand, and the command byte sits at index 9, for 10 bytes in all.
     */
    public final byte[] buildCommandPacket(int sessionToken, final byte cmd) {
        //标志(1)+类型(1)+会话标识(2)+会话标志(1)+长度(2)+命令(2)+命令代码(1)
        byte[] packet = new byte[10];
        int offset = 0;
        packet[offset++] = (byte) 1;
        packet[offset++] = (byte) 2;
        packet[offset++] = 0;
        packet[offset++] = 0;
        packet[offset++] = (byte) this.sessionToken;
        MathUtils.writeInt(packet.length, packet, offset, 2);
        offset += 2;
        MathUtils.writeInt(sessionToken, packet, offset, 2);
        offset += 2;
        packet[offset++] = cmd;
        return packet;
    }

    /**
     * Sequence for float packets, separate from the heartbeat and sensor counters, and wrapped the
     * same way.
     */
    public int floatSeq = 0;

    public final byte[] buildFloatPacket(final float[] floats) {
        //标志(1)+类型(1)+序列(2)+会话标志(1)+长度(2)+多个float
        final int len = 4 * (floats == null ? 0 : floats.length) + 7;
        // Seven header bytes plus four per float: three floats give 19 bytes, and a null array
        // gives a 7-byte header-only packet.
        byte[] bytes = new byte[len];
        int offset = 0;
        bytes[offset++] = (byte) 1;
        bytes[offset++] = (byte) 5;
        MathUtils.writeInt(floatSeq++, bytes, offset, 2);
        offset += 2;
        if (floatSeq == 0xFFFF) {
            floatSeq = 0;
        }
        bytes[offset++] = (byte) sessionToken;
        MathUtils.writeInt(len, bytes, offset, 2);
        offset += 2;
        if (floats != null) {
            for (int i = 0; i < floats.length; i++) {
                // The floats start right after the header at index 7, four bytes each.
                MathUtils.writeFloat(floats[i], bytes, offset + i * 4, 4);
            }
        }
        return bytes;
    }

    /**
     * Sequence for sensor packets, wrapped like sendSeq.
     */
    public int sensorSeq = 0;

    public final byte[] buildSensorPacket(float axisX, float axisY, float axisZ,
                                     float gyroscopeX, float gyroscopeY, float gyroscopeZ,
                                     float motionX, float motionY, float motionZ,
                                     float orientationX, float orientationY, float orientationZ, float orientationW) {
        //标志(1)+类型(1)+序列(2)+会话标志(1)+长度(2)+3*4+3*4+3*4+4*4
        byte[] bytes = new byte[59];
        // 59 = 7 header bytes + 13 floats × 4 bytes, in the order acceleration, gyroscope, motion,
        // orientation.
        int offset = 0;
        bytes[offset++] = (byte) 1;
        bytes[offset++] = (byte) 4;
        MathUtils.writeInt(sensorSeq++, bytes, offset, 2);
        offset += 2;
        if (sensorSeq == 0xFFFF) {
            sensorSeq = 0;
        }
        bytes[offset++] = (byte) sessionToken;
        MathUtils.writeInt(bytes.length, bytes, offset, 2);
        offset += 2;

        //accelerometer
        MathUtils.writeFloat(axisX, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(axisY, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(axisZ, bytes, offset, 4);
        offset += 4;

        //gyroscope
        MathUtils.writeFloat(gyroscopeX, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(gyroscopeY, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(gyroscopeZ, bytes, offset, 4);
        offset += 4;

        //motion
        MathUtils.writeFloat(motionX, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(motionY, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(motionZ, bytes, offset, 4);
        offset += 4;

        //orientation
        MathUtils.writeFloat(orientationX, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(orientationY, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(orientationZ, bytes, offset, 4);
        offset += 4;
        MathUtils.writeFloat(orientationW, bytes, offset, 4);
        return bytes;
    }

    /**
     * Bound to the looper of the thread that first calls getInstance. Every listener call and the
     * delayed release run there.
     */
    public Handler handler = new Handler();

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(boolean disconnectByUser) {
        Log.d("KCPManager", "disConnect() called with: disconnectByUser = [" + disconnectByUser + "]");
        // Only a user-initiated disconnect of a live session tells the host. Timeouts, refusals
        // and heartbeat loss skip the packet.
        if (connected && disconnectByUser) {
            Log.i("KCPManager", "disConnect: performSend ConnectStateChangeMsg");

            // Built before sessionToken is cleared, so the packet still carries the current token.
            sendAsync(buildConnectPacket(false));
            sessionToken = 0;
        }
        lastResult = 0;


        // Connected or not (a timeout, a refusal), this connect's client and executor are released.
        if (kcpClient == null) {
            return;
        }

        // Captured now, so the delayed release targets this session's client and executor even if
        // connect() replaces the fields within the 50 ms.
        final KCPClient client = kcpClient;
        final ScheduledExecutorService executor = mExecutor;
        handler.postDelayed(() -> {
            Log.i("KCPManager", "disConnect: mKcpClient.release() before");
            client.release();
            Log.i("KCPManager", "disConnect: mKcpClient.release() after");
            if (executor != null) {
                // Shutdown cancels the periodic heartbeat, since a scheduled pool drops periodic
                // tasks on shutdown by default, while already-queued sends still run.
                executor.shutdown();
            }
            // Cleared again here, so isConnected() reads false once the release has run.
            connected = false;
        }, 50);
    }

    /**
     * One heartbeat awaiting its reply: id is the sequence read from the sent packet, and sentAt
     * is the send time in ms.
     */
    public class PendingRequest {

        public int id;
        public long sentAt;

        public PendingRequest(int id, long sentAt) {
            this.id = id;
            this.sentAt = sentAt;
        }
    }
}
