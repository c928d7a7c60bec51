/*
 * Saves and restores a window rectangle by Java serialization in "figure.ser" under the directory
 * returned by Startup.makeAppUserHomeDir. get catches every exception and returns null in that
 * case, including a missing file, an unreadable stream, or a stored object that is not a
 * Rectangle. put lets failures to create or write the file reach the caller, but ignores errors on
 * close. Each put overwrites the previous file.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jp.gr.java_conf.p_chin.page_scanner.Startup;

public class FrameFigureHolder implements Serializable {

    static Rectangle get() {
        Rectangle fig = null;
        ObjectInputStream ois = null;
        // Kept apart so it is closed even when the stream header cannot be read.
        FileInputStream fis = null;

        try {
            File userDir = Startup.makeAppUserHomeDir();
            fis = new FileInputStream(new File(userDir, "figure.ser"));
            ois = new ObjectInputStream(fis);

            fig = (Rectangle)ois.readObject();
        } catch (Exception e) {
        } finally {
            try {
                // Closing the ObjectInputStream also closes the underlying file stream, so fis is
                // closed directly only when wrapping it failed.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) {
            }
        }
        return fig;
    }

    static void put(Rectangle fig) throws IOException {
        ObjectOutputStream oos = null;

        try {
            File userDir = Startup.makeAppUserHomeDir();
            oos = new ObjectOutputStream(new FileOutputStream(new File(userDir, "figure.ser")));

            oos.writeObject(fig);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ioe) {
            }
        }
    }
}
