package com.jalvedex.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.analytics.FlurryWrapper;
import com.jalvedex.utils.CancelableTask;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class CanvasActivity extends Activity {
	private static final int INTERVAL = 2000;
	private static CheckTableTask check_table_task;
	
	public static CanvasActivity instance;
	
	public GameEngine engine;
	
	private static int roomid;
	
	/**
	 * Schedules one check of the table for the given room after INTERVAL ms (2000). Only one task
	 * object is shared, and calling this again just reposts it with the new room id.
	 */
	public static void start_check_task(int room)
	{
		if (check_table_task == null)
			check_table_task = new CheckTableTask();
		roomid = room;
		ViewUtils.postDelayed(check_table_task, INTERVAL);
	}
	
	/**
	 * Sets the canceled flag so a post that is already queued does nothing when it runs, then
	 * drops the task so the next start makes a new one.
	 */
	public static void stop_check_task()
	{			
		if (check_table_task != null)
			check_table_task.canceled = true;
		
		check_table_task = null;		
	}
	
    ListView chat;
    EditText chatinput;
    GameChatAdapter content;
    
    public boolean canPersistent() {
    	// Bit 0x40 of gameattribute marks a persistent game. An offline game (bit 0x80) also
    	// counts, so an attribute of 0x80 alone still returns true.
    	return engine != null && ((engine.gameattribute & 0x40) > 0 || offlineGame());
    }
    
    public boolean offlineGame() {
    	return engine != null && (engine.gameattribute & 0x80) > 0;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Papaya.isInitialized()) {
			finish();
			return;
		}
		PPYActivityManager.onCreated(this);
		// Window features must be requested before setContentView below, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Opening the game screen ends any pending table check that was started while no
		// CanvasActivity existed.
		stop_check_task();
		
		engine = new GameEngine(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(engine, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		chat = new ListView(this) {
			float downx, downy;
			public boolean onTouchEvent(MotionEvent e) {
				int action = e.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					downx = e.getX();
					downy = e.getY();
				}
				else if (action == MotionEvent.ACTION_UP) {
					// a short tap opens the chat input
					if (Math.abs(e.getX()-downx) + Math.abs(e.getY()-downy) < 20) {
						if (CanvasActivity.instance != null) {
							// The input fills its parent and is added on top of the engine view.
							// The key listener removes it again on enter or back.
							chatinput.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							ViewUtils.addView(engine, chatinput, true);
							chatinput.requestFocusFromTouch();
							InputMethodManager imm = (InputMethodManager)CanvasActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(chatinput, 0);
						}
	
					}
				}
	
				return super.onTouchEvent(e);
			}
		};
		chat.setBackgroundColor(Color.TRANSPARENT);
		chat.setCacheColorHint(Color.TRANSPARENT);
		chat.setDivider(new ColorDrawable(Color.TRANSPARENT));
		chat.setDividerHeight(0);
		chat.setChoiceMode(ListView.CHOICE_MODE_NONE);
		chat.setDrawSelectorOnTop(false);
		chat.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		chatinput = new EditText(this);
		
		content = new GameChatAdapter(this);
		chat.setAdapter(content);
		
		chatinput.setOnKeyListener(new View.OnKeyListener(){
			
			public boolean onKey(View v, int keyCode, KeyEvent event){
				// Whitespace-only text is neither sent nor echoed, but the input is still removed.
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					String content = chatinput.getText().toString().trim();
					if(content.length()>0){
						addMessage(0, Papaya.getSession().getDispname()+": "+content);
						
						// The message is shown locally first, then sent to the room, so the sender
						// does not wait for the server echo.
						Papaya.send(Papaya.CMD_CHAT, engine.room, content);
						chatinput.setText("");
						
						InputMethodManager imm = (InputMethodManager)CanvasActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(chatinput.getWindowToken(),0);
						engine.call("messageOut", Papaya.getSession().getDispname()+": "+content);
						
					}
					engine.removeView(chatinput);
				}
				
				// onKey returns false, so the key event still reaches the rest of the chain.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					engine.removeView(chatinput);
				}
				return false;
			}
		}); 
		
		Intent intent = getIntent();
		byte[] script = intent.getByteArrayExtra("script");
		int attribute = intent.getIntExtra("attribute", 0);
		String[] pnames = intent.getStringArrayExtra("playernames");
		// Missing player lists become empty arrays, so engine.initialize never receives null names
		// or ids.
		if (pnames == null) {
			pnames = new String[]{};
		}
		String[] pids   = intent.getStringArrayExtra("playerids");
		if (pids == null) {
			pids = new String[]{};
		}
		int roomid = intent.getIntExtra("roomid", 0);
		int myid = intent.getIntExtra("myid", 0);
		int gameid = intent.getIntExtra("gameid", 0);
		// The orientation defaults to 1, which is passed straight to setRequestedOrientation.
		int orientation = intent.getIntExtra("orientation", 1);
		int roomattr = intent.getIntExtra("roomattr", 0);
		
		this.setRequestedOrientation(orientation);
		
		engine.initialize(orientation, roomid, myid, pnames, pids, script, gameid, attribute, roomattr);
		
		Papaya.papaya.engine = this.engine;

		// instance is set last, after the engine is fully initialized. The CheckTableTask and the
		// chat tap test it for null.
		instance = this;
		
        HashMap<String, String> eparam = new HashMap<String, String>();
        eparam.put("gameid", ""+gameid);
        FlurryWrapper.onEvent("play game", eparam);
	}
	
	/**
	 * Returns null when the asset cannot be opened or read.
	 */
	public byte[] getBundleScriptData(String sname) {
		InputStream is;
		byte[] buffer = null;
		try {
			is = getAssets().open(sname);
			buffer = IOUtils.dataFromStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.w("failed to get sgstest");
		}
		return buffer;
	}
    
    /**
     * The adapter data changes on the calling thread. The list refresh and the script callback run
     * on the UI thread. The "messageIn" type 0 marks a system message.
     */
    public void addSystemMessage(final String m) {
	    content.addSystemMessage(m);
	    runOnUiThread(new Runnable(){
	        public void run() {
	            content.notifyDataSetChanged();
	            engine.call("messageIn", 0, m);
	        }
	    });
    }
    
    public void addMessage(final int who, final String m) {
        content.addMessage(who, m);
        runOnUiThread(new Runnable(){
	        public void run() {
	            content.notifyDataSetChanged();
	            // Scrolls to the newest message. "messageIn" type 1 also passes the sender id.
	            chat.setSelection(content.messages.size()-1);
	            engine.call("messageIn", 1, m, who);
	        }
	    });
    }
    
    @Override
	public void finish() {
		PPYActivityManager.onFinished(this);
		super.finish();
		// Finish can run more than once. The instance check means the cleanup runs only on the
		// first call, as the later calls see instance as null.
		if (instance != null) {
			engine.cleanup();
			chat = null;
			chatinput = null;
			content = null;
	        instance = null;
	        cleanMenu();
	        Papaya.papaya.engine = null;
		}
    }
    
    @Override
	public void onDestroy() {
		PPYActivityManager.onDestroyed(this);
		super.onDestroy();
		Papaya.getWebGameBridge().onGameClosed();
    }

    @Override
	public void onPause() {
    	if (engine != null) {
	    	// shouldPause is changed under the timers lock, the same object the engine's timers
	    	// use.
	    	synchronized (engine.timers) {
	    		engine.shouldPause = true;
	    	}
	    	if (engine.glview != null) {
	    		GLSurfaceView v = engine.glview.get();
	    		if (v != null) {
	    			v.onPause();
	    		}
	    	}
    	}
    	if (engine != null) {
    		engine.pauseSound();
    	}
    	PPYActivityManager.onPaused(this);
        super.onPause();
    }

    @Override
	public void onResume() {
    	PPYActivityManager.onResumed(this);
        super.onResume();
    	if (engine != null) {
	    	synchronized (engine.timers) {
	    		engine.shouldPause = false;
	    	}
	    	if (engine.glview != null) {
	    		GLSurfaceView v = engine.glview.get();
	    		if (v != null) {
	    			v.onResume();
	    		}
	    	}
    	}    	
    	if (engine != null) {
    		engine.resumeSound();
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here, so the activity is never closed by the back key. Leaving
        // has to come from the game.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
        
    
    Vector<PPYMenu> menuVector = new Vector<PPYMenu>();
    public void addMenu(PPYMenu m) {
    	menuVector.add(m);
    }
    
    /**
     * Removing a menu also cleans it, so the caller must not reuse it.
     */
    public void removeMenu(PPYMenu m) {
    	menuVector.remove(m);
    	m.clean();
    }
    
    public void cleanMenu() {
    	while (menuVector.size() > 0) {
    		PPYMenu m = menuVector.remove(0);
    		m.clean();
    	}
    }
    
    boolean menuvisible = false;
    WeakHashMap<MenuItem, PPYMenu> menuhash = new WeakHashMap<MenuItem, PPYMenu>();
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Menu items are rebuilt every time the menu opens, so changes to menuVector show up on
    	// the next open. With no menus, returning false keeps the panel from appearing.
    	menuvisible = true;
    	if (menuVector != null && menuVector.size() > 0) {
    		menuhash.clear();
        	menu.clear();
        	for (int i = 0; i < menuVector.size(); i++) {
        		PPYMenu pm = menuVector.get(i);
        		if (pm.isSubMenu()) {
        			// Group id is the menu's index. A submenu header maps to its own PPYMenu, and
        			// its children use their index j as the item id.
        			SubMenu sm = menu.addSubMenu(i, -1, 0, pm.getTitle()).setIcon(pm.getIcon());
        			menuhash.put(sm.getItem(), pm);
        			for (int j = 0; j < pm.getSubs().size(); j++) {
        				MenuItem mi = sm.add(i, j, 0, pm.getSubs().get(j).getTitle());
        				menuhash.put(mi, pm.getSubs().get(j));
        			}
        		}
	        	else {
	        		MenuItem mi = menu.add(i, i, 0, pm.getTitle())
	        		.setIcon(pm.getIcon());
	        		menuhash.put(mi, pm);
	        	}
	       	}
	       	return true;
    	}
    	return false;
    }
    
    @Override
	public void onOptionsMenuClosed(Menu menu) {
    	menuvisible = false;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	menuvisible = false;
    	// Items not in menuhash do nothing. Returning false lets the normal menu handling
    	// continue.
    	final PPYMenu pm = menuhash.get(item);
    	if (pm != null)
    		if (pm.getAction() != null) {
	    		engine.callfunc(pm.getAction());
    		}
    	return false;
    }
    
    /**
     * Touches the action of every menu and of all its submenus, depth first.
     */
    private void touchMenu(PPYMenu m) {
    	ObjNative f = m.getAction();
    	if (f != null)
    		engine.touchobj(f);
    	for (PPYMenu sm : m.getSubs())
    		touchMenu(sm);
    }
    
    public void touchCallbacks() {
    	// Locks menuVector, the Vector's own monitor, so the walk does not run at the same time as
    	// add or remove on it.
    	synchronized (menuVector) {
	    	for (PPYMenu m : menuVector) {
	    		touchMenu(m);
	    	}	    
    	}
    }
    
    private static class CheckTableTask extends CancelableTask
    {
		@Override
		protected void runTask() {
			if (canceled)
				return;
			
			if (instance == null) {
		    	Papaya.send(84, roomid);
				start_check_task(roomid);
			}			
		}    	
    }
}
