/*
 * Runs one KCP session with a box and turns its traffic into listener callbacks. startConnect
 * builds a KCPClient and a scheduled executor. Unless new-version mode is set, it also sends a
 * login packet and arms a three-second timeout. mKcpCallback then parses replies into connection,
 * heartbeat and data-type events, or passes raw bytes on in new-version mode. Outgoing messages
 * share a 7-byte header (byte 1, message type, 2-byte serial, device id, 2-byte length) and are
 * queued through performSend. After login a heartbeat runs each second, and disConnect releases
 * the client and executor 50 ms later. Call setNewVersion before startConnect, and startConnect
 * before any send.
 */
package com.torrono.gamepad.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import com.torrono.gamepad.DataUtil;
import com.torrono.gamepad.packet.ConnectionPacket;
import com.torrono.gamepad.packet.DataTypeChangePacket;
import com.torrono.gamepad.packet.Packet;
import com.torrono.gamepad.packet.PacketParser;
import com.torrono.module.kcp.client.KCPClient;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * KCP协议管理类
 */
public class KCPManager {
    /**
     * 1P
     */
    public static final int USER_1P = 1;
    /**
     * 2P
     */
    public static final int USER_2P = 2;
    /**
     * 游戏手柄数据间隔 ms
     */
    public static final int DATA_INTERVAL = 50;

    private static final String TAG = "gpj";
    /**
     * Milliseconds startTimer waits before reporting a timeout; the value is passed straight to
     * Handler.postDelayed.
     */
    public static final int KCP_CONNECT_TIMEOUT = 3000;

    /**
     * Static, so it outlives any instance; it is set from each data-type packet, even while
     * disconnected, and reset to 0 by every disConnect call.
     */
    public static byte gamepadStyle;
    private static KCPManager INSTANCE;

    /**
     * Stays 0 until a login reply arrives; it is written as one byte at offset 4 of every outgoing
     * message and compared with USER_1P when choosing key codes.
     */
    private int mDeviceId;
    /**
     * Only a login reply sets this to true; it is cleared on logout, refusal and heartbeat loss,
     * and by disConnect's delayed release.
     */
    private boolean mIsConnected;
    /**
     * Drawn from nextInt(65535), so it lies between 0 and 65534; a fresh value is drawn on every
     * startConnect and handed to the KCPClient constructor.
     */
    private int mConv;
    private KCPClient mKcpClient;
    /**
     * Replaced on each startConnect; it runs queued sends and the heartbeat task until disConnect
     * shuts it down.
     */
    private ScheduledExecutorService mDataExecutor;
    /**
     * Holds the pending timeout runnable; any connection packet removes it from mHandler, so a
     * timeout cannot fire after a reply.
     */
    private Runnable checkConnectedTask;

    /**
     * Written into bytes 2 and 3 of each heartbeat; getHeartBeatMsg wraps it, so it stays within 0
     * to 65534.
     */
    private int currentHeartBeatNo = 0;
    // Read by the receive thread and written by the scheduler thread, so copy-on-write.
    private CopyOnWriteArrayList<HeartBeatBean> heartBeatList = new CopyOnWriteArrayList<>();

    private int currentPoseDataNo = 0;
    private int currentPoseGameDataNo = 0;
    private int currentSensorDataNo = 0;
    /**
     * When true, the receive path forwards raw bytes and startConnect skips login and the timeout,
     * so mIsConnected never becomes true.
     */
    private boolean isNewVersion;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance. The
     * first getInstance call must therefore come from a Looper thread, and every listener callback
     * runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Copy-on-write, so the handler thread can iterate while other threads add or remove
     * listeners; a listener added twice fires twice.
     */
    private CopyOnWriteArrayList<KcpEventListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * KCPClient calls this with each received buffer; it never calls listeners itself but posts to
     * mHandler, so callbacks leave the receiving thread.
     */
    private KCPClient.Callback mKcpCallback = new KCPClient.Callback() {
        @Override
        public void onKCPRecv(byte[] buffer, int len) {

            // New-version data skips parsing and the device-id check; the whole buffer is handed
            // on and len is ignored here.
            if (isNewVersion) {
                mHandler.post(() -> {
                    for (KcpEventListener listener : mListeners) {
                        listener.onRawData(buffer);
                    }
                });
                return;
            }

            Log.e(TAG, "onKCPRecv:" + len);
            // A buffer that cannot be parsed yields null and is dropped without any callback.
            Packet packet = PacketParser.parse(buffer);
            if (packet == null) {
                return;
            }

            Log.e(TAG, "packet.getDevId()：" + packet.getDevId());
            // Once logged in, packets tagged with another device id are ignored; before login
            // every id passes, so the login reply can supply the id.
            if (isConnected() && packet.getDevId() != mDeviceId) {
                return;
            }

            // Any connection packet, whatever its state, cancels the pending timeout.
            if (Packet.TYPE_MSG_CONNECTION == packet.getMsgType()) {
                if (checkConnectedTask != null) {
                    mHandler.removeCallbacks(checkConnectedTask);
                    checkConnectedTask = null;
                }
                //处理连接状态改变
                ConnectionPacket connectionPacket = (ConnectionPacket) packet;
                if (ConnectionPacket.STATE_CONNECTION_LOGIN == connectionPacket.getState()) {
                    // Stored before posting; the posted loop reads the field when it runs, not the
                    // value it has at this point.
                    mDeviceId = connectionPacket.getDevId();
                    // 连接成功
                    mHandler.post(() -> {
                        for (KcpEventListener listener : mListeners) {
                            listener.onConnectSuccess(mDeviceId);
                        }
                    });
                    // Must be true before performHeartBeat is called, because that task's first
                    // run starts at once on the executor and does nothing while disconnected.
                    mIsConnected = true;
                    performHeartBeat();
                } else if (ConnectionPacket.STATE_CONNECTION_LOGOUT == connectionPacket.getState()) {
                    // 断开连接
                    mDeviceId = 0;
                    mHandler.post(() -> {
                        for (KcpEventListener listener : mListeners) {
                            listener.onDisconnected(false);
                        }
                    });
                    // disConnect releases the client whatever the flag; it is cleared after the
                    // call.
                    disConnect(false);
                    mIsConnected = false;

                } else if (ConnectionPacket.STATE_CONNECTION_FAILED == connectionPacket.getState()) {
                    // 连接失败
                    mDeviceId = 0;
                    mHandler.post(() -> {
                        for (KcpEventListener listener : mListeners) {
                            listener.onConnectFailed(false);
                        }
                    });
                    disConnect(false);
                    mIsConnected = false;
                }

            } else if (Packet.TYPE_MSG_HEARTBEAT == packet.getMsgType()) {
                //心跳包
                if (heartBeatList.size() > 0) {
                    // Iterating a copy-on-write list walks a snapshot, so removing through the
                    // list inside the loop is allowed; the iterator's own remove would throw
                    // UnsupportedOperationException.
                    for (Iterator<HeartBeatBean> iterator = heartBeatList.iterator(); iterator.hasNext(); ) {
                        HeartBeatBean heartBeatBean = iterator.next();
                        // A reply whose serial matches no entry removes nothing and reports no
                        // delay.
                        if (heartBeatBean.serialNo == packet.getSerialNo()) {
                            if (isConnected()) {
                                mHandler.post(() -> {
                                    for (KcpEventListener listener : mListeners) {
                                        // Round trip in milliseconds: a heartbeat sent at 1000 and
                                        // answered at 1035 reports 35.
                                        listener.onHeartBeat((System.currentTimeMillis() - heartBeatBean.time));
                                    }
                                });
                            }
                            try {
                                // Removing answered entries keeps the list size equal to the
                                // number of unanswered heartbeats, which performHeartBeat checks.
                                heartBeatList.remove(heartBeatBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (Packet.TYPE_MSG_HANDLER == packet.getMsgType()) {
                // The cast relies on the parser returning a DataTypeChangePacket for this type.
                // The style is stored even while disconnected, but listeners are told only while
                // connected.
                gamepadStyle = ((DataTypeChangePacket) packet).getDataType();
                if (isConnected()) {
                    mHandler.post(() -> {
                        for (KcpEventListener listener : mListeners) {
                            listener.onDataTypeChanged(gamepadStyle);
                        }
                    });
                }
            }
        }
    };

    private KCPManager() {
    }

    public static KCPManager getInstance() {
        // Double-checked creation: the lock is taken only while INSTANCE is still null.
        if (INSTANCE == null) {
            synchronized (KCPManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KCPManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Ten core threads. The scheduled pool's queue is unbounded, so the rejection policy matters
     * only after shutdown, where DiscardOldestPolicy silently drops the task.
     */
    private void initThreadPool() {
        //调度线程池，任务被拒绝时丢弃最旧的任务
        mDataExecutor = new ScheduledThreadPoolExecutor(10, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * 启动一个定时器  若3秒后未成功连接 报超时
     */
    private void startTimer() {
        // Runs on mHandler's thread, so listeners are called directly; it reports a timeout only
        // if no login arrived, then calls disConnect to release the client.
        checkConnectedTask = () -> {
            if (!isConnected()) {
                for (KcpEventListener listener : mListeners) {
                    listener.onConnectFailed(true);
                }
            }
            disConnect(false);
        };
        mHandler.postDelayed(checkConnectedTask, KCP_CONNECT_TIMEOUT);
    }

    /**
     * 启动kcp协议，连接上小盒子
     *
     * @param host 小盒IP
     * @param port 小盒端口号
     */
    @SuppressLint("CheckResult")
    public void startConnect(String host, int port) {
        Log.e(TAG, "kcpmanager startConnect:" + host + ":" + port);
        mConv = new Random().nextInt(65535);
        // startConnect releases nothing itself; an earlier client and executor are freed only by a
        // disConnect call, which captures them.
        mKcpClient = new KCPClient(mConv, host, port, mKcpCallback);
        // The executor must exist before the performSend below queues the login packet.
        initThreadPool();
        if (!isNewVersion) {
            startTimer();
            // Login is sent with device id 0; the id in the reply becomes mDeviceId.
            performSend(getConnectStateChangeMsg(true));
        }
    }

    /**
     * 断开连接
     */
    public void disConnect(boolean disconnectByUser) {
        Log.d(TAG, "disConnect() called with: disconnectByUser = [" + disconnectByUser + "]");

        // A logout packet is sent only on a user request while connected; timeout, refusal and
        // heartbeat loss just release resources.
        if (mIsConnected && disconnectByUser) {
            Log.i(TAG, "disConnect: performSend ConnectStateChangeMsg");
            performSend(getConnectStateChangeMsg(false));
            mDeviceId = 0;
        }
        KCPManager.gamepadStyle = 0;
        // Connected or not (a timeout, a refusal, the new version), this connect's client and
        // executor are released; only before the first startConnect is there nothing to release.
        if (mKcpClient == null) {
            return;
        }
        // The delayed task releases this connect's pair, not one a startConnect makes meanwhile.
        KCPClient kcpClient = mKcpClient;
        ScheduledExecutorService dataExecutor = mDataExecutor;
        // 延时断开连接，避免发送失败
        mHandler.postDelayed(() -> {
            Log.i(TAG, "disConnect: mKcpClient.release() before");
            kcpClient.release();
            Log.i(TAG, "disConnect: mKcpClient.release() after");

            if (dataExecutor != null) {
                // shutdown lets queued sends finish but, under the pool's default policy, cancels
                // the periodic heartbeat task.
                dataExecutor.shutdown();
            }
            // Cleared here as well, so every path that calls disConnect ends up disconnected once
            // the release runs.
            mIsConnected = false;
        }, 50);
    }

    /**
     * 添加事件监听器
     *
     * @param l
     */
    public void addKcpEventListener(KcpEventListener l) {
        mListeners.add(l);
    }

    /**
     * 移除事件监听器
     *
     * @param l
     */
    public void removeKcpEventListener(KcpEventListener l) {
        mListeners.remove(l);
    }

    /**
     * 是否已连接
     *
     * @return
     */
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * 发送KEY事件
     *
     * @param keyIndex   1P时使用的键值
     * @param keyIndex2  非1P时使用的键值
     * @param actionType 按键状态
     */
    public void sendKeyboardMsg(int keyIndex, int keyIndex2, byte actionType) {
        // Only device id 1 uses keyIndex; id 2, or id 0 before login, sends keyIndex2.
        int keyCode = USER_1P == mDeviceId ? keyIndex : keyIndex2;
        performSend(getKeyboardMsg(keyCode, actionType));
    }

    /**
     * 发送9轴数据
     *
     * @param ax
     * @param ay
     * @param az
     * @param gx
     * @param gy
     * @param gz
     * @param mx
     * @param my
     * @param mz
     * @param angle_x
     * @param angle_y
     * @param angle_z
     * @param temperature
     */
    public void sendSensorMsg(float ax, float ay, float az, float gx, float gy, float gz, float mx, float my, float mz, float angle_x, float angle_y, float angle_z, float temperature) {
        // Sends a 59-byte message carrying all 13 floats.
        performSend(getSensorMsg(ax, ay, az, gx, gy, gz, mx, my, mz, angle_x, angle_y, angle_z, temperature));
    }

    /**
     * 发送九轴数据 三路
     *
     * @param poseData
     */
    public void sendPoseMsg(float[] poseData) {
        performSend(getPoseMsg(poseData));
    }

    /**
     * 发送字符串
     *
     * @param message
     */
    public void sendStrMessage(String message) {
        // Sent without the 7-byte header, encoded in the platform default charset, which is UTF-8
        // on Android.
        performSend(message.getBytes());
    }

    /**
     * 工作于新版本（新游戏）
     */
    public void setNewVersion(boolean isNewVersion) {
        // startConnect and every received packet read this flag, so set it before connecting.
        this.isNewVersion = isNewVersion;
    }

    /**
     * 监听器的空实现，只需实现onRawData
     */
    public abstract static class AbsKcpEventListener implements KcpEventListener {
        /**
         * Stays abstract so subclasses must supply onRawData, while the other five callbacks
         * default to doing nothing.
         */
        @Override
        public abstract void onRawData(byte[] data);

        @Override
        public void onHeartBeat(long deley) {
        }

        @Override
        public void onDataTypeChanged(int type) {
        }

        @Override
        public void onConnectSuccess(int devId) {
        }

        @Override
        public void onConnectFailed(boolean isTimeout) {
        }

        @Override
        public void onDisconnected(boolean isTimeout) {
        }
    }


    /**
     * Every callback runs on mHandler's thread: most are posted there, and the timeout report
     * comes from a runnable already running on it.
     */
    public interface KcpEventListener {
        /**
         * 收到KCP数据
         *
         * @param data
         */
        void onRawData(byte[] data);

        /**
         * 从发送心跳包到收到响应的延时（毫秒）
         *
         * @param deley
         */
        void onHeartBeat(long deley);

        /**
         * 数据类型改变
         *
         * @param type
         */
        void onDataTypeChanged(int type);

        /**
         * devId comes from the login reply; a value of 1 makes sendKeyboardMsg pick the 1P key
         * code.
         */
        void onConnectSuccess(int devId);

        /**
         * true when startTimer's three-second wait expires, false when the box answers with a
         * failed state.
         */
        void onConnectFailed(boolean isTimeout);

        /**
         * true after heartbeat loss, false when the box sends logout; a user-initiated disConnect
         * triggers neither.
         */
        void onDisconnected(boolean isTimeout);
    }

    /**
     * Records one sent heartbeat: its serial and its send time in milliseconds, used to match
     * replies and measure delay.
     */
    public class HeartBeatBean {
        public int serialNo;
        public long time;

        public HeartBeatBean(int serialNo, long time) {
            this.serialNo = serialNo;
            this.time = time;
        }
    }

    /**
     * 开始心跳，连接成功后每秒发送一次
     * 新版本不使用心跳
     */
    private void performHeartBeat() {
        // Clearing first stops entries from an earlier session from counting toward the disconnect
        // limit.
        heartBeatList.clear();
        // Each call adds another periodic task with no initial delay and a one-second period; it
        // ends only when disConnect shuts the executor down.
        mDataExecutor.scheduleAtFixedRate(() -> {
            // After disconnection the task keeps ticking but only empties the list.
            if (!isConnected()) {
                //如果已经判定断开连接，则清空心跳记录
                if (heartBeatList != null && heartBeatList.size() > 0) {
                    heartBeatList.clear();
                }
                return;
            }

            // 未收到响应的心跳包超过5个时，自动断开连接
            if (heartBeatList.size() > 5) {
                mHandler.post(() -> {
                    for (KcpEventListener listener : mListeners) {
                        listener.onDisconnected(true);
                    }
                });
                disConnect(false);
                // Cleared at once, because disConnect's own reset comes 50 ms later, so the next
                // tick already does nothing.
                mIsConnected = false;
                return;
            } else {
                byte[] message = getHeartBeatMsg();
                // getHeartBeatMsg has already advanced the counter, so the serial is read back
                // from bytes 2 and 3 of the message.
                int serialNo = PacketParser.bytes2Int(new byte[]{message[2], message[3]}, 2);
                // Recorded before sending, so even an immediate reply finds its entry.
                heartBeatList.add(new HeartBeatBean(serialNo, System.currentTimeMillis()));
                // Sent directly on the scheduler thread rather than queued through performSend.
                sendBytes(message);
                return;
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 发送字节数据
     *
     * @param bytes
     */
    private void sendBytes(byte[] bytes) {
        // Reads mKcpClient when it runs; before the first startConnect the field is null and this
        // throws NullPointerException.
        mKcpClient.send(bytes, bytes.length);
    }

    /**
     * 在线程池中执行
     *
     * @param bytes
     */
    public void performSend(byte[] bytes) {
        // Queues on the current executor; mDataExecutor is null before startConnect, and after
        // disConnect's shutdown the task is dropped.
        mDataExecutor.execute(() -> sendBytes(bytes));
    }

    /**
     * 连接状态改变msg
     *
     * @param isConnect
     * @return
     */
    private byte[] getConnectStateChangeMsg(boolean isConnect) {
        // 8 bytes: the 7-byte header plus one state byte at offset 7.
        int length = 8;
        byte[] result = new byte[length];
        //报头
        result[0] = 1;
        //报文类型
        result[1] = Packet.TYPE_MSG_CONNECTION;
        //协议序列号
        result[2] = 0;
        result[3] = 0;
        //设备序列号
        if (isConnect) {
            // Login always carries device id 0 and resets mDeviceId; logout carries the current
            // id.
            mDeviceId = 0;
        }
        // The cast keeps only the low 8 bits of the id.
        result[4] = (byte) mDeviceId;
        //报文长度
        DataUtil.putInt2Bytes(length, result, 5, 2);
        //数据信息
        if (isConnect) {
            result[7] = ConnectionPacket.STATE_CONNECTION_LOGIN;
        } else {
            result[7] = ConnectionPacket.STATE_CONNECTION_LOGOUT;
        }
        return result;
    }

    /**
     * 获得心跳包msg
     *
     * @return
     */
    private byte[] getHeartBeatMsg() {
        //返回数据
        int length = 7;
        // A heartbeat is the bare 7-byte header.
        byte[] result = new byte[length];
        //报头
        result[0] = 1;
        //报文类型
        result[1] = Packet.TYPE_MSG_HEARTBEAT;
        //协议序列号
        DataUtil.putInt2Bytes(currentHeartBeatNo, result, 2, 2);

        // Advanced after writing, so this message carries the old value.
        currentHeartBeatNo++;
        // 序列号固定位2字节，切记不可超2的16次方
        if (currentHeartBeatNo == 65535) {
            // Wraps at 65535, so serials run from 0 to 65534: after 65534 is written, the counter
            // becomes 65535 and is reset to 0.
            currentHeartBeatNo = 0;
        }

        //设备序列号
        result[4] = (byte) mDeviceId;
        //报文长度
        DataUtil.putInt2Bytes(length, result, 5, 2);
        return result;
    }

    /**
     * 获得键盘msg
     *
     * @param keyCode  keyCode
     * @param actionType
     * @return byte[]
     */
    private byte[] getKeyboardMsg(int keyCode, byte actionType) {
        //返回数据
        int length = 10;
        // 10 bytes: the header, a 2-byte key code at offset 7 and the action byte at offset 9.
        byte[] result = new byte[length];
        //报头
        result[0] = 1;
        //报文类型
        result[1] = Packet.TYPE_MSG_KEYBOARD;
        //协议序列号
        result[2] = 0;
        // Key messages always use serial 0.
        result[3] = 0;
        //设备序列号
        result[4] = (byte) mDeviceId;
        //报文长度
        DataUtil.putInt2Bytes(length, result, 5, 2);
        //数据信息
        //键值
        DataUtil.putInt2Bytes(keyCode, result, 7, 2);
        //按键状态
        result[9] = actionType;
        return result;
    }

    /**
     * 59 bytes: the 7-byte header plus 13 floats of 4 bytes each, at offsets 7 through 55.
     */
    private byte[] getSensorMsg(float ax, float ay, float az, float gx, float gy, float gz, float mx, float my, float mz, float angle_x, float angle_y, float angle_z, float temperature) {
        //返回数据
        int length = 59;
        byte[] result = new byte[length];
        //报头
        result[0] = 1;
        //报文类型
        result[1] = Packet.TYPE_MSG_GYROSCOPE;
        // 序列号固定位2字节，切记不可超2的16次方
        DataUtil.putInt2Bytes(currentSensorDataNo, result, 2, 2);
        // Wraps the same way as the heartbeat counter, staying within 0 to 65534.
        currentSensorDataNo++;
        if (currentSensorDataNo == 65535) {
            currentSensorDataNo = 0;
        }
        //设备序列号
        result[4] = (byte) mDeviceId;
        //报文长度
        DataUtil.putInt2Bytes(length, result, 5, 2);
        //数据信息
        //ax
        DataUtil.putFloat2Bytes(ax, result, 7, 4);
        //ay
        DataUtil.putFloat2Bytes(ay, result, 11, 4);
        //az
        DataUtil.putFloat2Bytes(az, result, 15, 4);
        //gx
        DataUtil.putFloat2Bytes(gx, result, 19, 4);
        //gy
        DataUtil.putFloat2Bytes(gy, result, 23, 4);
        //gz
        DataUtil.putFloat2Bytes(gz, result, 27, 4);
        //mx
        DataUtil.putFloat2Bytes(mx, result, 31, 4);
        //my
        DataUtil.putFloat2Bytes(my, result, 35, 4);
        //mz
        DataUtil.putFloat2Bytes(mz, result, 39, 4);
        //angle_x
        DataUtil.putFloat2Bytes(angle_x, result, 43, 4);
        //angle_y
        DataUtil.putFloat2Bytes(angle_y, result, 47, 4);
        //angle_z
        DataUtil.putFloat2Bytes(angle_z, result, 51, 4);
        //temperature
        DataUtil.putFloat2Bytes(temperature, result, 55, 4);
        return result;
    }

    /**
     * 获得新游戏 体感数据包msg
     *
     * @return
     */
    private byte[] getPoseMsg(float[] poseData) {
        // A null array counts as zero floats and yields a header-only 7-byte message.
        int dataCount = poseData == null ? 0 : poseData.length;
        //返回数据
        int length = 7 + 4 * dataCount;
        // For three floats the message is 7 + 4 x 3 = 19 bytes.
        byte[] result = new byte[length];
        //报头
        result[0] = 1;
        //报文类型
        result[1] = Packet.TYPE_MSG_CAMERA;
        // 序列号固定位2字节，切记不可超2的16次方
        DataUtil.putInt2Bytes(currentPoseDataNo, result, 2, 2);

        // A separate counter from the heartbeat and sensor serials, wrapping the same way.
        currentPoseDataNo++;

        if (currentPoseDataNo == 65535) {
            currentPoseDataNo = 0;
        }
        //设备序列号
        result[4] = (byte) mDeviceId;
        //报文长度
        DataUtil.putInt2Bytes(length, result, 5, 2);
        if (poseData != null) {
            for (int i = 0; i < poseData.length; i++) {
                // Float i sits at offset 7 + 4i, so the second float starts at offset 11.
                DataUtil.putFloat2Bytes(poseData[i], result, 7 + i * 4, 4);
            }
        }
        return result;
    }
}
