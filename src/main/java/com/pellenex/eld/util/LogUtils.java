/*
 * Appends timestamped lines to a text file under a relative sdcard path, but only in builds where
 * BuildConfig.IS_DEBUG_MODE is true. Each call creates the folder and file if missing, opens the
 * file in append mode, writes one line and closes it.
 */
package com.pellenex.eld.util;

import com.pellenex.eld.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import timber.log.Timber;

public class LogUtils {

    public static void appendLog(String folderName, String name, String text)
    {
        if (!BuildConfig.IS_DEBUG_MODE) {
            return;
        }
        Timber.d("Logging: " + text);
        // The path is relative, so it resolves against the process's working directory. Only one
        // folder level is created with mkdir, and I/O failures are printed, never thrown.
        File logFolder = new File(String.format("sdcard/%s", folderName));
        File logFile = new File(String.format("sdcard/%s/%s.txt", folderName, name));
        if (!logFolder.exists())
        {
            try {
                logFolder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            String dateString = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(dateString + " " + text);
                buf.newLine();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
