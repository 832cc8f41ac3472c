package com.jalvedex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.RR;
import com.jalvedex.base.TabBadgeValues;
import com.jalvedex.game.CanvasActivity;
import com.jalvedex.game.GameEngine;
import com.jalvedex.service.AppManager;
import com.jalvedex.service.NotifyingService;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.util;
import com.jalvedex.web.WebGameBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * The app-wide core: the application context, resources by name, the tab badges, the web pages'
 * game bridge and the one connection to the portal server. Commands go out as one JSON array line
 * each, [command, args...]; the server answers with its session line [1, userid, dispname] and
 * relays chat as [34, room, text, userid, dispname].
 */
public class Papaya {
    public static final int PORT         = 8018;
    public static final int CMD_SESSION  = 1;
    public static final int CMD_CHAT     = 34;

    /**
     * Null until initialize; the static getters and send need it set.
     */
    public static Papaya papaya;
    public GameEngine engine;

    private final Context context;
    private final TabBadgeValues tabBadgeValues = new TabBadgeValues();
    private final WebGameBridge webGameBridge = new WebGameBridge();
    // Every write and (re)connect runs on this one thread, in the order of the sends.
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Starts as user 0 with an empty name until the server's session line comes. Volatile because
     * the reader thread replaces it and other threads read it.
     */
    private volatile Session session = new Session(0, "");
    private Socket socket;
    private Writer out;

    public static final class Session {
        private final int userid;
        private final String dispname;
        private Session(int userid, String dispname) {
            this.userid = userid;
            this.dispname = dispname;
        }
        public String getDispname() {
            return dispname;
        }
    }

    private Papaya(Context context) {
        this.context = context;
    }

    /**
     * Reads the manifest first, then scans the installed apps, connects to the server and starts
     * the notification checks when the manifest turns them on.
     */
    public static void initialize(Context context) {
        // A second initialize stops the old sender and closes its socket.
        if (papaya != null)
            papaya.close();
        final Papaya p = new Papaya(context.getApplicationContext());
        // Set before PapayaConfig.setup, so the static getters already answer while the manifest
        // is read.
        papaya = p;
        // Runs before the connect is queued, since connect needs PapayaConfig.DEFAULT_HOST.
        PapayaConfig.setup(context);
        AppManager.initialize(context);
        // Queued on the sender, so the first send waits until this connect has been tried.
        p.sender.execute(new Runnable() {
            public void run() {
                try {
                    p.connect();
                } catch (IOException e) {
                    LogUtils.w(e, "failed to connect to " + PapayaConfig.DEFAULT_HOST);
                }
            }
        });
        if (PapayaConfig.ENABLE_NOTIFICATION)
            context.startService(new Intent(context, NotifyingService.class));
    }

    public static boolean isInitialized() {
        return papaya != null;
    }

    public static Context getApplicationContext() {
        return papaya == null ? null : papaya.context;
    }

    public static String getString(String name) {
        return papaya.context.getString(RR.stringID(name));
    }

    public static Drawable getDrawable(String name) {
        return papaya.context.getResources().getDrawable(RR.drawableID(name));
    }

    public static TabBadgeValues getTabBadgeValues() {
        return papaya.tabBadgeValues;
    }

    public static WebGameBridge getWebGameBridge() {
        return papaya.webGameBridge;
    }

    public static Session getSession() {
        return papaya.session;
    }

    /**
     * Queues [command, args...] for the server; a connection that was closed is made again.
     */
    public static void send(int command, Object... args) {
        // send(34, "lobby", "hi") makes the line [34,"lobby","hi"].
        final JSONArray line = new JSONArray().put(command);
        for (Object arg : args)
            line.put(arg);
        // The instance at the time of the call; a later initialize does not redirect this send.
        final Papaya p = papaya;
        p.sender.execute(new Runnable() {
            public void run() {
                try {
                    // Returns at once while the socket is open; a closed one is opened again
                    // first.
                    p.connect();
                    p.out.write(line + "\n");
                    p.out.flush();
                } catch (IOException e) {
                    LogUtils.w(e, "failed to send " + line);
                    // The next send then finds a closed socket and connects anew.
                    p.closeSocket();
                }
            }
        });
    }

    private synchronized void connect() throws IOException {
        // A socket closed by its reader or by closeSocket counts as gone.
        if (socket != null && !socket.isClosed())
            return;
        final Socket s = new Socket(PapayaConfig.DEFAULT_HOST, PORT);
        socket = s;
        out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
        // One reader per socket, given s itself, so it closes only its own socket, never a newer
        // one.
        new Thread("papaya-reader") {
            public void run() {
                read(s);
            }
        }.start();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            // Runs until the server closes; a line that is not a JSON array ends the loop and the
            // connection.
            while ((line = in.readLine()) != null)
                received(new JSONArray(line));
        } catch (Exception e) {
            LogUtils.w(e, "connection to the server ended");
        }
        try {
            s.close();
        } catch (IOException e) {
            LogUtils.w(e, "failed to close the connection");
        }
    }

    /**
     * Runs on the reader thread, not the UI thread.
     */
    private void received(JSONArray command) {
        switch (command.optInt(0)) {
        case CMD_SESSION:
            session = new Session(command.optInt(1), command.optString(2));
            // Stores the id as JSON text, e.g. 1234 as the record text 1234.
            util.write(NotifyingService.RMS_USERID, util.dumps(session.userid));
            break;
        case CMD_CHAT:
            // the chat list's adapter may only change on the UI thread
            final CanvasActivity game = CanvasActivity.instance;
            final int who = command.optInt(3);
            // Shown as "dispname: text", e.g. "ann: hi".
            final String text = command.optString(4) + ": " + command.optString(2);
            // Without a game screen the line is dropped.
            if (game != null) {
                game.runOnUiThread(new Runnable() {
                    public void run() {
                        game.addMessage(who, text);
                    }
                });
            }
            break;
        default:
            LogUtils.i("unknown command from the server: " + command);
        }
    }

    private synchronized void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            LogUtils.w(e, "failed to close the connection");
        }
    }

    private void close() {
        // Queued sends still run, but no new ones are taken.
        sender.shutdown();
        closeSocket();
    }
}
