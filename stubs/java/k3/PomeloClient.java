// Stand-in for the pomelo client library (no registry serves it): a small client of the pomelo
// protocol over TCP, written from the protocol's public description, with the members the app calls.
// Package: [type:1][body length:3, big-endian][body]; types 1 handshake, 2 handshake ack,
// 3 heartbeat, 4 data, 5 kick. Data body: flag (message type << 1), a base-128 id (requests,
// responses), a route ([len:1][utf8]) (requests, pushes), then the JSON body. Callbacks run on the
// client's reader thread.
package k3;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PomeloClient {
    private static final int HANDSHAKE = 1, HANDSHAKE_ACK = 2, HEARTBEAT = 3, DATA = 4, KICK = 5;
    private static final int REQUEST = 0, RESPONSE = 2, PUSH = 3;

    private String host;
    private int port;
    private Socket socket;
    private OutputStream out;
    private volatile boolean connected, connecting;
    private volatile long lastReceived;
    private int reqId;
    private ScheduledExecutorService heartbeat;
    private final Map<Integer, DataCallback> callbacks = new ConcurrentHashMap<>();
    private final Map<String, MessageListener> routeListeners = new ConcurrentHashMap<>();
    private volatile ConnectListener connectListener;
    private volatile ErrorListener errorListener;

    public void init(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        Socket s = new Socket();
        socket = s;
        Thread reader = new Thread(() -> run(s), "pomelo-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
        if (heartbeat != null) {
            heartbeat.shutdownNow();
            heartbeat = null;
        }
        close(socket);
        socket = null;
        out = null;
    }

    public void release() {
        disconnect();
        callbacks.clear();
        routeListeners.clear();
        connectListener = null;
        errorListener = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void request(String route, JSONObject msg, DataCallback cb) {
        int id;
        synchronized (this) {
            id = ++reqId;
        }
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(REQUEST << 1);
        int v = id;
        do {
            int b = v & 0x7f;
            v >>>= 7;
            m.write(v != 0 ? b | 0x80 : b);
        } while (v != 0);
        byte[] r = route.getBytes(StandardCharsets.UTF_8);
        m.write(r.length);
        m.write(r, 0, r.length);
        byte[] body = msg.toString().getBytes(StandardCharsets.UTF_8);
        m.write(body, 0, body.length);
        if (cb != null) {
            callbacks.put(id, cb);
        }
        try {
            send(DATA, m.toByteArray());
        } catch (IOException e) {
            callbacks.remove(id);
            error(e);
        }
    }

    public void addRouteListener(String route, MessageListener listener) {
        routeListeners.put(route, listener);
    }

    public void removeRouteListener(String route) {
        routeListeners.remove(route);
    }

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    private void run(Socket s) {
        try {
            // Header and body go out in two writes: without this, Nagle's algorithm holds the body
            // back until the peer's delayed ACK of the header (some 40 ms a package).
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, port), 5000);
            synchronized (this) {
                if (socket != s) {
                    throw new IOException("disconnected");
                }
                out = s.getOutputStream();
            }
            JSONObject sys = new JSONObject().put("type", "java").put("version", "0.1");
            send(HANDSHAKE, new JSONObject().put("sys", sys).put("user", new JSONObject()).toString()
                    .getBytes(StandardCharsets.UTF_8));
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int type = in.readUnsignedByte();
                byte[] body = new byte[in.readUnsignedShort() << 8 | in.readUnsignedByte()];
                in.readFully(body);
                lastReceived = System.currentTimeMillis();
                if (type == KICK || type == HANDSHAKE && !onHandshake(new String(body, StandardCharsets.UTF_8))) {
                    break;
                } else if (type == DATA) {
                    onMessage(body);
                }
            }
        } catch (Exception e) {
            ConnectListener l = connectListener;
            if (socket == s && !connected && l != null) {
                l.onConnectError(-1, String.valueOf(e));
            }
            if (socket == s) {
                error(e);
            }
        }
        boolean wasConnected;
        synchronized (this) {
            wasConnected = socket == s && connected;
            if (socket == s) {
                disconnect();
            }
        }
        close(s);
        ConnectListener l = connectListener;
        if (wasConnected && l != null) {
            l.onDisconnected();
        }
    }

    private boolean onHandshake(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        int code = json.optInt("code");
        if (code != 200) {
            ConnectListener l = connectListener;
            if (l != null) {
                l.onConnectError(code, body);
            }
            return false;
        }
        JSONObject sys = json.optJSONObject("sys");
        send(HANDSHAKE_ACK, new byte[0]);
        int interval = sys == null ? 0 : sys.optInt("heartbeat");
        synchronized (this) {
            connected = true;
            connecting = false;
            if (interval > 0) {
                heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "pomelo-heartbeat");
                    t.setDaemon(true);
                    return t;
                });
                heartbeat.scheduleAtFixedRate(() -> beat(interval), interval, interval, TimeUnit.SECONDS);
            }
        }
        ConnectListener l = connectListener;
        if (l != null) {
            l.onConnected();
        }
        return true;
    }

    private void beat(int interval) {
        try {
            if (System.currentTimeMillis() - lastReceived > 2000L * interval) {
                throw new IOException("heartbeat timeout");
            }
            send(HEARTBEAT, new byte[0]);
        } catch (IOException e) {
            Socket s = socket;
            close(s);
        }
    }

    private void onMessage(byte[] b) {
        int flag = b[0], type = flag >> 1 & 7, i = 1, id = 0;
        if (type == RESPONSE) {
            for (int shift = 0; ; shift += 7) {
                int c = b[i++] & 0xff;
                id |= (c & 0x7f) << shift;
                if (c < 0x80) {
                    break;
                }
            }
        }
        String route = null;
        if (type == PUSH) {
            int n = b[i++] & 0xff;
            route = new String(b, i, n, StandardCharsets.UTF_8);
            i += n;
        }
        String body = new String(b, i, b.length - i, StandardCharsets.UTF_8);
        try {
            if (type == RESPONSE) {
                DataCallback cb = callbacks.remove(id);
                if (cb != null) {
                    cb.onData(body);
                }
            } else if (type == PUSH) {
                MessageListener l = routeListeners.get(route);
                if (l != null) {
                    l.receiveData(body);
                }
            }
        } catch (RuntimeException e) {
            error(e);
        }
    }

    private synchronized void send(int type, byte[] body) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(new byte[]{(byte) type, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        out.write(body);
        out.flush();
    }

    private void error(Exception e) {
        ErrorListener l = errorListener;
        if (l != null) {
            l.onError(e);
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}
