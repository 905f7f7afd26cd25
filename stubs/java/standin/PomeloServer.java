// Stand-in for the game's pomelo server: gate, connector and chat on one port of 127.0.0.1, speaking
// the pomelo package/message protocol over TCP, with the TV as the creator and member of its room.
// Chat messages to the TV carry msgbean messages in Base64; the room's TvPeer answers them, and its
// answers go back to the phone the same way. Start in-process with new PomeloServer(port) and
// addTvRoom, or from main: [port] [roomId] [TV's KCP port].
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PomeloServer {
    private final ServerSocket server;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, Conn> users = new ConcurrentHashMap<>();
    private final AtomicInteger nextRoom = new AtomicInteger(2000);

    private static class Room {
        String rid, creator;
        TvPeer tv;
        final Map<String, JsonObject> members = new ConcurrentHashMap<>();
    }

    private static class Conn {
        Socket socket;
        String uid;
        final JsonObject profile = new JsonObject();

        synchronized void send(int type, byte[] body) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{(byte) type, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
            out.write(body);
            out.flush();
        }

        void push(String route, JsonObject body) {
            byte[] r = route.getBytes(StandardCharsets.UTF_8), b = body.toString().getBytes(StandardCharsets.UTF_8);
            byte[] m = new byte[2 + r.length + b.length];
            m[0] = 3 << 1;
            m[1] = (byte) r.length;
            System.arraycopy(r, 0, m, 2, r.length);
            System.arraycopy(b, 0, m, 2 + r.length, b.length);
            try {
                send(4, m);
            } catch (IOException ignored) {
            }
        }
    }

    public PomeloServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "pomelo-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        for (Conn c : users.values()) {
            c.socket.close();
        }
    }

    /** A room whose creator is the TV tvUid, played by tv. */
    public void addTvRoom(String rid, String tvUid, TvPeer tv) {
        Room room = new Room();
        room.rid = rid;
        room.creator = tvUid;
        room.tv = tv;
        room.members.put(tvUid, user(tvUid, new JsonObject()));
        rooms.put(rid, room);
    }

    /** The TV of room rid leaves it: the members left are told. */
    public void tvLeave(String rid) {
        Room room = rooms.get(rid);
        leave(room, room.creator);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn();
                c.socket = server.accept();
                c.socket.setTcpNoDelay(true); // header and body are two writes (see k3.PomeloClient)
                Thread t = new Thread(() -> serve(c), "pomelo-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                int type = in.readUnsignedByte();
                byte[] body = new byte[in.readUnsignedShort() << 8 | in.readUnsignedByte()];
                in.readFully(body);
                if (type == 1) {
                    c.send(1, "{\"code\":200,\"sys\":{\"heartbeat\":3}}".getBytes(StandardCharsets.UTF_8));
                } else if (type == 3) {
                    c.send(3, new byte[0]);
                } else if (type == 4) {
                    onRequest(c, body);
                }
            }
        } catch (IOException ignored) {
        }
        if (c.uid != null && users.remove(c.uid, c)) {
            for (Room room : rooms.values()) {
                leave(room, c.uid);
            }
        }
    }

    private void onRequest(Conn c, byte[] b) throws IOException {
        int i = 1, id = 0;
        for (int shift = 0; ; shift += 7) {
            int v = b[i++] & 0xff;
            id |= (v & 0x7f) << shift;
            if (v < 0x80) {
                break;
            }
        }
        int n = b[i++] & 0xff;
        String route = new String(b, i, n, StandardCharsets.UTF_8);
        JsonObject msg = JsonParser.parseString(new String(b, i + n, b.length - i - n, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply;
        if (route.equals("gate.gateHandler.queryEntry")) {
            reply = code(200);
            reply.addProperty("host", "127.0.0.1");
            reply.addProperty("port", getPort());
        } else if (route.equals("chat.chatHandler.request")) {
            reply = chat(c, msg.get("cmd").getAsString(), msg.getAsJsonObject("data"));
        } else {
            reply = code(route.equals("connector.connectorHandler.enter") ? 200 : 500);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        byte[] m = new byte[6 + body.length];
        int len = 0;
        m[len++] = 2 << 1;
        do {
            m[len++] = (byte) (id > 0x7f ? id & 0x7f | 0x80 : id);
            id >>>= 7;
        } while (id != 0);
        System.arraycopy(body, 0, m, len, body.length);
        c.send(4, Arrays.copyOf(m, len + body.length));
    }

    private JsonObject chat(Conn c, String cmd, JsonObject data) {
        Room room = data.has("rid") ? rooms.get(data.get("rid").getAsString()) : null;
        String uid = data.has("uid") ? data.get("uid").getAsString() : c.uid;
        JsonObject reply = code(200);
        switch (cmd) {
            case "login":
                reply = code(users.containsKey(uid) ? 201 : 200);
                c.uid = uid;
                users.put(uid, c);
                data.entrySet().forEach(e -> c.profile.add(e.getKey(), e.getValue()));
                reply.addProperty("userid", uid);
                return reply;
            case "updateUserInfo":
                data.entrySet().forEach(e -> c.profile.add(e.getKey(), e.getValue()));
                return reply;
            case "createRoom":
                room = new Room();
                room.rid = String.valueOf(nextRoom.incrementAndGet());
                room.creator = c.uid;
                room.members.put(c.uid, user(c.uid, c.profile));
                rooms.put(room.rid, room);
                reply.add("room", room(room));
                return reply;
            case "joinRoom":
                if (room == null || c.uid == null) {
                    return text(501, "no such room");
                }
                room.members.put(uid, user(uid, c.profile));
                reply.addProperty("userid", uid);
                reply.add("room", room(room));
                pushRoom(room, uid, "onUserJoinRoom", reply);
                return reply;
            case "leaveRoom":
                if (room != null) {
                    leave(room, uid);
                }
                return reply;
            case "getUserInfo":
                reply.addProperty("isOnline", users.containsKey(uid) || isTv(uid));
                return reply;
            case "getRoomUserInfoList":
                if (room == null) {
                    return text(500, "no such room");
                }
                reply.addProperty("creator", room.creator);
                reply.add("userInfoList", room(room).get("users"));
                return reply;
            case "sendMessage":
                String target = data.get("target").getAsString();
                JsonElement message = data.get("message");
                if (target.startsWith("@")) {
                    deliver(c.uid, target.substring(1), message);
                } else if (rooms.containsKey(target)) {
                    for (String to : rooms.get(target).members.keySet()) {
                        if (!to.equals(c.uid)) {
                            deliver(c.uid, to, message);
                        }
                    }
                }
                return reply;
            default:
                return text(500, "unknown cmd " + cmd);
        }
    }

    private void deliver(String from, String to, JsonElement message) {
        Room tvRoom = rooms.values().stream().filter(r -> to.equals(r.creator) && isTv(to)).findFirst().orElse(null);
        if (tvRoom != null) {
            tv(tvRoom, from, message);
            return;
        }
        Conn c = users.get(to);
        if (c != null) {
            JsonObject push = new JsonObject();
            push.addProperty("from", from);
            push.add("message", message);
            push.addProperty("time", System.currentTimeMillis());
            push.addProperty("rid", roomOf(to));
            c.push("onUserSendMessage", push);
        }
    }

    /** The TV gets the phone's msgbean; its answers go back as chat messages. */
    private void tv(Room room, String phone, JsonElement message) {
        room.tv.onMessage(Base64.getMimeDecoder().decode(message.getAsString()), phone,
                d -> deliver(room.creator, phone, new JsonPrimitive(Base64.getEncoder().encodeToString(d))));
    }

    private void leave(Room room, String uid) {
        if (room.members.remove(uid) != null) {
            JsonObject push = new JsonObject();
            push.addProperty("userid", uid);
            push.add("room", room(room));
            pushRoom(room, uid, "onUserLeaveRoom", push);
        }
    }

    private void pushRoom(Room room, String except, String route, JsonObject body) {
        for (String uid : room.members.keySet()) {
            Conn c = users.get(uid);
            if (c != null && !uid.equals(except)) {
                c.push(route, body);
            }
        }
    }

    private boolean isTv(String uid) {
        return rooms.values().stream().anyMatch(r -> uid.equals(r.creator) && r.members.containsKey(uid) && !users.containsKey(uid));
    }

    private String roomOf(String uid) {
        return rooms.values().stream().filter(r -> r.members.containsKey(uid)).map(r -> r.rid).findFirst().orElse("");
    }

    private static JsonObject room(Room room) {
        JsonObject json = new JsonObject(), members = new JsonObject();
        room.members.forEach(members::add);
        json.addProperty("rid", room.rid);
        json.addProperty("rname", room.rid);
        json.addProperty("creator", room.creator);
        json.addProperty("roomSize", 100);
        json.add("users", members);
        json.add("uid2Userid", new JsonObject());
        return json;
    }

    private static JsonObject user(String uid, JsonObject profile) {
        JsonObject json = profile.deepCopy();
        json.remove("pwd");
        json.addProperty("uid", uid);
        json.addProperty("userid", uid);
        if (json.has("sex")) {
            json.addProperty("sex", json.get("sex").getAsString());
        }
        return json;
    }

    private static JsonObject code(int code) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return json;
    }

    private static JsonObject text(int code, String text) {
        JsonObject json = code(code);
        json.addProperty("text", text);
        return json;
    }

    public static void main(String[] args) throws Exception {
        PomeloServer server = new PomeloServer(args.length > 0 ? Integer.parseInt(args[0]) : 3014);
        String rid = args.length > 1 ? args[1] : "1001";
        TvPeer tv = new TvPeer(args.length > 2 ? Integer.parseInt(args[2]) : 0);
        server.addTvRoom(rid, "tv-" + rid, tv);
        System.out.println("pomelo stand-in on 127.0.0.1:" + server.getPort() + ", room " + rid + "; TV's KCP port " + tv.getPort());
        Thread.currentThread().join();
    }
}
