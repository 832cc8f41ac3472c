package com.jalvedex.utils;

import com.jalvedex.Papaya;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The app's small record store: each record is a file of its own among the app's files, holding
 * a value in its JSON text (dumps writes it, loads reads it back).
 */
public final class util {
    public static boolean exist(String name) {
        return file(name).exists();
    }

    /**
     * A record never written throws FileNotFoundException; check exist first.
     */
    public static byte[] read(String name) throws IOException {
        return IOUtils.dataFromStream(new FileInputStream(file(name)));
    }

    /**
     * Replaces the whole record; a failure is only logged.
     */
    public static void write(String name, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file(name));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.w(e, "failed to write record " + name);
        }
    }

    public static Object loads(byte[] data) throws JSONException {
        // Gives back the value dumps wrote, e.g. the number 42 or the string hi.
        return new JSONTokener(new String(data)).nextValue();
    }

    public static byte[] dumps(Object value) {
        // A string is written quoted, hi as "hi"; anything else as its text, 42 as 42.
        return (value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value)).getBytes();
    }

    private static File file(String name) {
        // The record userid is the file rms_userid.
        return new File(Papaya.getApplicationContext().getFilesDir(), "rms_" + name);
    }

    private util() {
    }
}
