package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.menu.MenuBuilder;
import com.jalvedex.Papaya;
import com.jalvedex.PortalTest;
import com.jalvedex.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.time.Duration;

/**
 * The game screen, its chat, its menus, the table check and the bundled script.
 */
public class GameTest extends PortalTest {
    /**
     * The room id the intent gives and the checks expect.
     */
    private static final int ROOM = 12;

    private static ActivityController<CanvasActivity> game() {
        // Player names and ids are paired by index.
        Intent intent = new Intent().putExtra("script", new byte[] {1, 2}).putExtra("attribute", 0x40)
                .putExtra("playernames", new String[] {"ann", "bob"}).putExtra("playerids", new String[] {"7", "8"})
                .putExtra("roomid", ROOM).putExtra("myid", 7).putExtra("gameid", 5).putExtra("orientation", 0).putExtra("roomattr", 2);
        return Robolectric.buildActivity(CanvasActivity.class, intent).setup();
    }

    /**
     * The server logs each line after a prefix that ends in ": ".
     */
    private static int received(String line) {
        int n = 0;
        for (String entry : server.log)
            if (entry.endsWith(": " + line))
                n++;
        return n;
    }

    private static void enter(CanvasActivity game, String text) {
        // A short down and up on the chat view opens the input inside the engine view.
        game.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        game.chat.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 14, 12, 0));
        assertSame(game.engine, game.chatinput.getParent());
        game.chatinput.setText(text);
        // Enter sends the text and removes the input from the view.
        game.chatinput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void gameScreenRunsTheEngineFromItsIntentAndTellsThePagesWhenItCloses() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("init_url", "static_games")).setup().get();
        ActivityController<CanvasActivity> controller = game();
        CanvasActivity game = controller.get();
        GameEngine engine = game.engine;
        // Papaya.papaya holds the running engine until cleanup sets it to null.
        assertSame(engine, Papaya.papaya.engine);
        assertSame(engine, game.chat.getParent());
        assertEquals(ROOM, engine.room);
        assertArrayEquals(new String[] {"ann", "bob"}, engine.playerNames);
        assertTrue(game.canPersistent() && !game.offlineGame());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(logged("Flurry event play game {gameid=5}"));
        // Back is consumed without closing the game.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing());

        controller.pause();
        // Pausing sets shouldPause and pauses the sound; resuming clears the flag.
        assertTrue(engine.shouldPause && logged("engine pauseSound"));
        controller.resume();
        assertFalse(engine.shouldPause);

        // Cleared so that only cleanup from these finish calls is counted.
        ShadowLog.clear();
        game.finish();
        // A second finish must not clean up again.
        game.finish();
        assertEquals(1, loggedTimes("engine cleanup"));
        assertNull(Papaya.papaya.engine);
        // By the time the screen is destroyed, the page still open has been told through
        // onGameClosed.
        controller.pause().stop().destroy();
        assertEquals("javascript:if(window.onGameClosed)onGameClosed()",
                shadowOf(page.getWebViewController().getHistories().getLast().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void chatGoesToTheRoomAndChatFromTheRoomIsShown() throws Exception {
        // A second client on the game port; the server's first line to it is its session, with
        // comma-separated fields.
        Socket other = new Socket("cn.portal.example", Papaya.PORT);
        BufferedReader otherIn = new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8"));
        String[] session = otherIn.readLine().split(",");
        CanvasActivity game = game().get();
        // Sending needs this client's display name, which arrives with the session.
        await(() -> Papaya.getSession().getDispname().length() > 0);
        String me = Papaya.getSession().getDispname();

        // The text is trimmed, and the shown message carries the sender's name.
        enter(game, "  hello ");
        assertEquals(me + ": hello", game.content.messages.get(0).text);
        assertNull(game.chatinput.getParent());
        assertTrue(logged("engine call messageOut [" + me + ": hello]"));
        // Blank input sends and shows nothing, so the other client's next line is still the first
        // hello.
        enter(game, "   ");
        enter(game, "again");
        // The room message carries the text, then the sender's id (the name after its five-letter
        // "guest" prefix), then the name.
        assertEquals("[34," + ROOM + ",\"hello\"," + me.substring(5) + ",\"" + me + "\"]", otherIn.readLine());
        assertTrue(otherIn.readLine().contains("again"));
        assertEquals(2, game.content.messages.size());
        // Neither the blank text nor an empty one reached the server.
        assertEquals(0, received("[34," + ROOM + ",\"   \"]") + received("[34," + ROOM + ",\"\"]"));

        game.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        game.chat.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 10, 10, 0));
        // Back in the input closes it without sending.
        game.chatinput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(game.chatinput.getParent());

        // A message from the other client, shown under the name from its session.
        new PrintWriter(other.getOutputStream(), true).println("[34," + ROOM + ",\"hi there\"]");
        await(() -> game.content.messages.size() == 3);
        // The third session field, stripped of quotes and the bracket, is that client's name; the
        // second is passed on to messageIn.
        assertEquals(session[2].replace("]", "").replace("\"", "") + ": hi there", game.content.messages.get(2).text);
        assertTrue(logged("engine call messageIn [1, " + game.content.messages.get(2).text + ", " + session[1] + "]"));
        game.addSystemMessage("Game over");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game over", game.content.messages.get(3).text);
        other.close();
    }

    @Test
    public void menusAndSubmenusCallTheirActions() {
        CanvasActivity game = game().get();
        Menu menu = new MenuBuilder(game);
        // With no menus added, false is returned so no menu is shown.
        assertFalse(game.onPrepareOptionsMenu(menu));
        PPYMenu options = new PPYMenu("Options", null, new ObjNative("onOptions"));
        options.getSubs().add(new PPYMenu("Sound", null, new ObjNative("onSound")));
        PPYMenu quit = new PPYMenu("Quit", null, new ObjNative("onQuit"));
        game.addMenu(options);
        game.addMenu(quit);
        assertTrue(game.onPrepareOptionsMenu(menu));
        assertEquals("Quit", menu.getItem(1).getTitle());
        // Choosing a submenu item calls that submenu's function, not its parent's.
        game.onOptionsItemSelected(menu.getItem(0).getSubMenu().getItem(0));
        game.onOptionsItemSelected(menu.getItem(1));
        assertTrue(logged("engine callfunc onSound") && logged("engine callfunc onQuit"));

        // Every action is touched, submenus included.
        game.touchCallbacks();
        assertTrue(logged("engine touchobj onOptions") && logged("engine touchobj onSound") && logged("engine touchobj onQuit"));
        game.removeMenu(quit);
        // Removing a menu clears its action.
        assertNull(quit.getAction());
        game.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
        game.cleanMenu();
        assertFalse(game.onPrepareOptionsMenu(menu));
    }

    @Test
    public void tableCheckSendsEveryTwoSecondsUntilTheGameOpens() throws Exception {
        // The check is for a room other than the one the game screen opens, yet opening that
        // screen still stops it.
        CanvasActivity.start_check_task(ROOM + 1);
        String check = "[84," + (ROOM + 1) + "]";
        // The first send comes at exactly 2000 ms: none at 1999 ms, one at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, received(check));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Sent from another thread, so the server log is polled.
        await(() -> received(check) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> received(check) == 2);
        game();
        // Three more periods pass; the 300 ms sleep gives any late send time to be logged, and the
        // count must stay 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(300);
        assertEquals(2, received(check));
    }

    @Test
    public void bundledScriptIsTheAssetsBytesOrNull() {
        CanvasActivity game = game().get();
        assertArrayEquals("GAME\0script".getBytes(), game.getBundleScriptData("game.sgs"));
        // A missing asset gives null rather than an exception.
        assertNull(game.getBundleScriptData("missing.sgs"));
    }
}
