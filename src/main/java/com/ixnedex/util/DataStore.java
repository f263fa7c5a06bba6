/*
 * Reads and writes text files in the app's private files directory, with the file named by the
 * given key. Each name is resolved to a canonical path, and the file is used only if that path
 * lies inside the files directory. Writes replace the whole file. Reads return the file's lines
 * joined together, or null when the file cannot be read.
 */
package com.ixnedex.util;

import android.content.Context;
import android.util.Log;

import com.ixnedex.Fajr;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DataStore {

    private static DataStore store;
    private Gson gson;
    private Context context;

    /**
     * Creates the shared instance on first use with the application context from Fajr.
     */
    public static DataStore getInstance() {
        if (store == null) {
            store = new DataStore(Fajr.getContext());
        }
        return store;
    }

    public DataStore(Context ct) {
        this.context = ct;
    }

    /**
     * Resolves "." and ".." parts before the check, so "../x" ends up outside the directory and is
     * rejected. The separator is added to the prefix, so the directory itself and sibling names
     * that merely start with it are also refused.
     */
    private File resolveFile(String filename) throws IOException {
        File base = context.getFilesDir().getCanonicalFile();
        File file = new File(base, filename).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new FileNotFoundException(filename + " is outside the files directory");
        }
        return file;
    }

    /**
     * Overwrites any existing content; failures, including a rejected name, are only logged.
     */
    public void writeJsonToDisk(String filename, String jsonData) {
        FileWriter writer = null;
        try {
            File file = resolveFile(filename);
            writer = new FileWriter(file);
            writer.write(jsonData);
        } catch (IOException e) {
            Log.e("DataStore", "Cannot write " + filename + " to disk", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String readJsnFromDisk(String filename) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        String json = null;
        try {
            File file = resolveFile(filename);
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String receiveString = "";
            // readLine drops line breaks, so a file with several lines comes back as one line with
            // no separators.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            json = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            // A rejected name also reaches this branch, because resolveFile throws
            // FileNotFoundException.
            Log.w("DataStore", "Unable to read " + filename + " from disk, file not found");
        } catch (IOException e) {
            Log.e("DataStore", "Unable to read " + filename + " from disk, IOException", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
