/*
 * Stand-in for the app's "forward" socket server (a server, not rebuilt). Plain TCP on 127.0.0.1
 * speaking the client's wire protocol: UTF-8 JSON objects, one per line ending in "\n".
 * For each line k = key, else eventType, and it answers on the same connection:
 *   8 login                 -> {"key":9,"eventType":9,"status":loginStatus}
 *   2 pen online            -> 7   (msgId echoed)
 *   1 strokes package       -> 5   (msgId echoed, resPage = the package's page)
 *   201 check answer        -> 202 (msgId echoed)
 *   70001 / 70003 live enter / exit -> 70002 / 70004 (msgId echoed)
 *   10001, or eventType 4 heartbeat  -> {"key":10001}
 *   3, 70006, 70008 and anything else -> no answer
 * A run can push notices (live open 70005, live close 70007, session expired 10, or any JSON),
 * stop answering a key (to make the client's ACK time out), answer a key with a failure, and drop
 * every connection (to make the client reconnect). Every line received is kept for inspection.
 *
 * Port: new StandInSocketServer(port) (0 = any free port), or fromSettings(), which reads the
 * system property "standin.socket.port" (default 0). getPort() gives the bound port; the app gets
 * 127.0.0.1 and that port through the user's forwardSocketIp / forwardSocketPort.
 */
package com.dratavo.socketmodule.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInSocketServer {

    public static final String PORT_SETTING = "standin.socket.port";

    private final int requestedPort;
    private ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<JsonObject> received = new ArrayList<>();
    private final Set<Integer> silentKeys = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Integer> replyStatus = new ConcurrentHashMap<>();
    private volatile int connectionCount;

    public StandInSocketServer(int port) {
        this.requestedPort = port;
    }

    public static StandInSocketServer fromSettings() {
        return new StandInSocketServer(Integer.getInteger(PORT_SETTING, 0));
    }

    public synchronized StandInSocketServer start() throws IOException {
        if (serverSocket != null) return this;
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket.setReuseAddress(true);
        Thread acceptThread = new Thread(this::acceptLoop, "StandInSocketServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        dropClients();
    }

    /** Closes every open connection; the server keeps listening. */
    public void dropClients() {
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /** Connections accepted so far. */
    public int getConnectionCount() {
        return connectionCount;
    }

    public int getOpenConnections() {
        return clients.size();
    }

    /** Stops (true) or resumes (false) answering packets with this key. */
    public void setSilent(int key, boolean silent) {
        if (silent) silentKeys.add(key);
        else silentKeys.remove(key);
    }

    /** The status put in answers to packets with this key (0 = ok, the default). */
    public void setReplyStatus(int key, int status) {
        replyStatus.put(key, status);
    }

    /** Pushes one JSON object to every connected client. */
    public void push(String json) {
        for (Socket client : clients) {
            write(client, json);
        }
    }

    public void pushLiveOpen(String socketGroupId) {
        JsonObject object = reply(70005);
        object.addProperty("socketGroupId", socketGroupId);
        push(object.toString());
    }

    public void pushLiveClose() {
        push(reply(70007).toString());
    }

    public void pushTokenOut() {
        push(reply(10).toString());
    }

    /** Every line received so far, parsed. */
    public List<JsonObject> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Received packets with this key (or eventType). */
    public List<JsonObject> getReceived(int key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject object : getReceived()) {
            if (keyOf(object) == key) out.add(object);
        }
        return out;
    }

    /** Waits until `count` packets with this key have arrived; returns them (possibly fewer on timeout). */
    public List<JsonObject> awaitReceived(int key, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (getReceived(key).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                received.wait(left);
            }
        }
        return getReceived(key);
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    private void acceptLoop() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                Socket client = server.accept();
                client.setTcpNoDelay(true);
                clients.add(client);
                connectionCount++;
                Thread thread = new Thread(() -> readLoop(client), "StandInSocketServer-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                JsonObject object;
                try {
                    JsonElement element = JsonParser.parseString(line);
                    if (!element.isJsonObject()) continue;
                    object = element.getAsJsonObject();
                } catch (Exception e) {
                    continue;
                }
                synchronized (received) {
                    received.add(object);
                    received.notifyAll();
                }
                answer(client, object);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(Socket client, JsonObject request) {
        int key = keyOf(request);
        if (silentKeys.contains(key)) return;
        int ack;
        switch (key) {
            case 8: ack = 9; break;
            case 2: ack = 7; break;
            case 1: ack = 5; break;
            case 201: ack = 202; break;
            case 70001: ack = 70002; break;
            case 70003: ack = 70004; break;
            case 4:
            case 10001:
                write(client, "{\"key\":10001}");
                return;
            default:
                return;
        }
        JsonObject object = reply(ack);
        Integer status = replyStatus.get(key);
        object.addProperty("status", status == null ? 0 : status);
        if (request.has("msgId") && !request.get("msgId").isJsonNull()) {
            object.addProperty("msgId", request.get("msgId").getAsString());
        }
        if (key == 1 && request.has("page") && !request.get("page").isJsonNull()) {
            object.addProperty("resPage", request.get("page").getAsString());
        }
        write(client, object.toString());
    }

    private static JsonObject reply(int key) {
        JsonObject object = new JsonObject();
        object.addProperty("key", key);
        object.addProperty("eventType", key);
        return object;
    }

    private static int keyOf(JsonObject object) {
        try {
            if (object.has("key") && object.get("key").getAsInt() != 0) return object.get("key").getAsInt();
            if (object.has("eventType")) return object.get("eventType").getAsInt();
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static void write(Socket client, String json) {
        try {
            OutputStream out = client.getOutputStream();
            synchronized (client) {
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
