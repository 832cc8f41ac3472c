package com.jalvedex.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * The game screen's chat lines: the player's own (who 0) in green, other players' in white and
 * system lines in yellow, all readable over the game.
 */
public class GameChatAdapter extends BaseAdapter {
    /**
     * Below every player id, so system lines never take a player's color.
     */
    private static final int SYSTEM = -1;

    public static final class Message {
        public final int who;
        public final String text;
        Message(int who, String text) {
            this.who = who;
            this.text = text;
        }
    }

    /**
     * A Vector, but the adapter still may change only on the UI thread.
     */
    public final Vector<Message> messages = new Vector<Message>();
    private final Context context;

    public GameChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * who 0 shows in green as the player's own line; any other player id shows in white.
     */
    public void addMessage(int who, String text) {
        messages.add(new Message(who, text));
    }

    public void addSystemMessage(String text) {
        messages.add(new Message(SYSTEM, text));
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids follow the order of the lines.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Message message = messages.get(position);
        view.setText(message.text);
        view.setTextColor(message.who == SYSTEM ? 0xFFFFEB3B : message.who == 0 ? 0xFF81C784 : 0xFFFFFFFF);
        return view;
    }
}
