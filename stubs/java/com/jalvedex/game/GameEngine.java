package com.jalvedex.game;

import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jalvedex.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Stand-in for the game's script engine, which this project does not hold: it runs no script. It
 * keeps what initialize gets, places the activity's chat list at the bottom of the game view, and
 * logs each call, callfunc and touchobj.
 */
public class GameEngine extends FrameLayout {
    public int gameattribute;
    public int room;
    public final Object timers = new Object();
    public boolean shouldPause;
    public WeakReference<GLSurfaceView> glview;

    public int orientation, myid, gameid, roomattr;
    public String[] playerNames, playerIds;
    public byte[] script;

    private final CanvasActivity activity;

    public GameEngine(CanvasActivity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xFF1B2A3A);
    }

    public void initialize(int orientation, int roomid, int myid, String[] pnames, String[] pids, byte[] script,
                           int gameid, int attribute, int roomattr) {
        this.orientation = orientation;
        this.room = roomid;
        this.myid = myid;
        this.playerNames = pnames;
        this.playerIds = pids;
        this.script = script;
        this.gameid = gameid;
        this.gameattribute = attribute;
        this.roomattr = roomattr;
        addView(activity.chat, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LogUtils.i("engine initialize game " + gameid + " room " + roomid + " players " + Arrays.toString(pnames));
    }

    public void call(String function, Object... args) {
        LogUtils.i("engine call " + function + " " + Arrays.toString(args));
    }

    public void callfunc(ObjNative function) {
        LogUtils.i("engine callfunc " + function);
    }

    public void touchobj(ObjNative object) {
        LogUtils.i("engine touchobj " + object);
    }

    public void cleanup() {
        removeAllViews();
        LogUtils.i("engine cleanup");
    }

    public void pauseSound() {
        LogUtils.i("engine pauseSound");
    }

    public void resumeSound() {
        LogUtils.i("engine resumeSound");
    }
}
