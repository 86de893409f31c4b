// Stand-in for Tencent MMKV (com.tencent.mmkv): the key-value calls this app makes, kept in a properties file per ID under the root dir (the real native library cannot load on a desktop JVM).
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {

    private static String rootDir;
    private static final Map<String, MMKV> INSTANCES = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    /** Sets the folder the stores live in; returns it. */
    public static String initialize(String rootDir) {
        new File(rootDir).mkdirs();
        synchronized (INSTANCES) {
            MMKV.rootDir = rootDir;
            INSTANCES.clear();
        }
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (INSTANCES) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = INSTANCES.get(mmapID);
            if (kv == null) {
                // Each ID is backed by a plain properties file under the root folder, where the
                // library uses a memory-mapped file.
                kv = new MMKV(new File(rootDir, mmapID + ".properties"));
                INSTANCES.put(mmapID, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, String value) {
        return put(key, value == null ? null : "s" + value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, "b" + value);
    }

    public boolean encode(String key, long value) {
        return put(key, "l" + value);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        String raw = get(key, 's');
        return raw == null ? defaultValue : raw;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String raw = get(key, 'b');
        return raw == null ? defaultValue : Boolean.parseBoolean(raw);
    }

    public long decodeLong(String key, long defaultValue) {
        String raw = get(key, 'l');
        if (raw == null) return defaultValue;
        try {
            return Long.parseLong(raw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private synchronized String get(String key, char type) {
        String raw = values.getProperty(key);
        if (raw == null || raw.isEmpty() || raw.charAt(0) != type) return null;
        return raw.substring(1);
    }

    private synchronized boolean put(String key, String raw) {
        if (raw == null) values.remove(key);
        else values.setProperty(key, raw);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        // Every put rewrites the whole file, unlike the library, which only appends to its mapped
        // file.
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
