/*
 * Keeps string key-value pairs in a Properties file at zenlelix_storage/<package name>/<storeName>
 * on external storage. The constructor prepares the folders and loads any existing file into
 * memory. getValue reads only that in-memory copy, while saveValue updates it and rewrites the
 * whole file. The available flag is set only in the constructor and gates both methods: when
 * storage is not mounted or loading fails, saves are skipped and reads return null.
 */
package com.zenlelix.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/*
 * 本地SharePreferences存储
 * 基于properties文件
 * */
public class PropertyStore {
    private File file;
    private Properties properties;
    /**
     * False when storage was not mounted or the existing file failed to load, and nothing sets it
     * back to true.
     */
    private boolean available;

    public PropertyStore(String storeName, Context context) {
        available = isStorageMounted(); // 因使用外部存储，所以需要判断是否可用读写
        if (available) {
            String path = context.getPackageName(); // 以包名为目录存储各个应用的storage文件
            InputStream in = null;
            properties = new Properties();

            File root = new File(Environment.getExternalStorageDirectory(), "zenlelix_storage");
            File appdir = new File(root, path); // 所有属性文件存储在<应用包名>文件夹下

            // A plain file at either folder path is deleted and replaced by a folder, so the store
            // file can be created inside it.
            if (!root.exists()) root.mkdir();
            else {
                if (root.isFile()) {
                    root.delete();
                    root.mkdir();
                }
            }

            if (!appdir.exists()) appdir.mkdir();
            else {
                if (appdir.isFile()) {
                    appdir.delete();
                    appdir.mkdir();
                }
            }


            file = new File(appdir, storeName);
            try {
                // A missing file is not an error: the store starts empty and stays available.
                if (file.exists()) {
                    in = new BufferedInputStream(new FileInputStream(file));
                    properties.load(in);
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                available = false; // 已有文件无法读取时不再写入，避免覆盖原有数据
                Log.v("error------->", "store file can't be loaded");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.v("error------->", "SDcard isn't exist");
        }
    }

    //判断是否可以读写
    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    // 向store写入数据
    public void saveValue(String key, String value) {
        if (available) {
            OutputStream out = null;
            // Kept so the in-memory copy can be rolled back if writing fails.
            String oldValue = properties.getProperty(key);
            // The full set is written to a temporary file and then renamed over the store file, so
            // a failed write leaves the existing file as it was.
            File tmp = new File(file.getPath() + ".tmp");
            try {
                out = new FileOutputStream(tmp);
                // A null key or value makes setProperty throw NullPointerException, which is not
                // caught here.
                properties.setProperty(key, value);
                properties.store(out, "Update '" + key + "' value");
                out.close();
                // Cleared after closing so the finally block does not close the stream a second
                // time.
                out = null;
                if (!tmp.renameTo(file)) throw new IOException("rename failed");
            } catch (IOException e) {
                e.printStackTrace();
                // For example, if the key was absent and the rename fails, the key is removed
                // again, so getValue keeps returning null for it.
                if (oldValue == null) properties.remove(key);
                else properties.setProperty(key, oldValue);
                tmp.delete();
                Log.v("writeProperties------>", "save failed");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.v("writeProperties------>", "error");
        }
    }

    // 读取store对应key的value
    public String getValue(String key) {
        String value = null;
        if (available) {
            // A missing key also gives null, so callers cannot tell it apart from an unavailable
            // store.
            value = properties.getProperty(key);
        } else {
            Log.v("readValue------>", "error");
        }
        return value;
    }
}
