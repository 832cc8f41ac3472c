/*
 * Stand-in for the portal server, which cannot be had here. It listens on this machine only:
 * - HTTP on port 80: GET /a/notify?uid=N answers, and removes, the oldest notification queued for
 *   user N as a JSON array [title, type, content, url], or [] when none; POST /a/notify?uid=N queues
 *   its body as one.
 * - the game port: greets each connection with a session line [1, userid, dispname] for a new user,
 *   relays chat [34, room, text] to the other connections as [34, room, text, userid, dispname], and
 *   logs every command it gets.
 * Run on its own: java stubs/server/portal/PortalServer.java
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PortalServer {
    public static final int HTTP_PORT = 80;
    public static final int GAME_PORT = 8018;

    /** Every command got on the game port, as "userid: line". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Queue<String>> notifications = new HashMap<>();
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUserid = new AtomicInteger(1001);
    private HttpServer http;
    private ServerSocket game;

    public static void main(String[] args) throws IOException {
        new PortalServer().start();
        System.out.println("portal stand-in: HTTP on port " + HTTP_PORT + ", game port " + GAME_PORT);
    }

    public PortalServer start() throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
        http.createContext("/a/notify", this::notify);
        http.start();
        game = new ServerSocket(GAME_PORT, 50, local);
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = game.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // stop() closed the port
            }
        }).start();
        return this;
    }

    public void stop() throws IOException {
        http.stop(0);
        game.close();
        for (PrintWriter client : clients)
            client.close();
    }

    private void notify(HttpExchange exchange) throws IOException {
        String uid = exchange.getRequestURI().getQuery().replaceFirst(".*uid=([^&]*).*", "$1");
        String answer = "";
        synchronized (notifications) {
            Queue<String> queue = notifications.computeIfAbsent(uid, k -> new ArrayDeque<>());
            if (exchange.getRequestMethod().equals("POST"))
                queue.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            else
                answer = queue.isEmpty() ? "[]" : queue.remove();
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void serve(Socket socket) {
        int userid = nextUserid.getAndIncrement();
        String dispname = "guest" + userid;
        PrintWriter out = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            clients.add(out);
            out.println("[1," + userid + ",\"" + dispname + "\"]");
            String line;
            while ((line = in.readLine()) != null) {
                log.add(userid + ": " + line);
                System.out.println(userid + ": " + line);
                if (line.startsWith("[34,")) {
                    String relayed = line.substring(0, line.lastIndexOf(']')) + "," + userid + ",\"" + dispname + "\"]";
                    for (PrintWriter client : clients) {
                        if (client != out)
                            client.println(relayed);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println(userid + " left: " + e);
        } finally {
            clients.remove(out);
        }
    }
}
