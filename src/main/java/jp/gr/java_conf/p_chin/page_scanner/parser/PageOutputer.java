/*
 * Copies the document line by line into a temporary file named "debug…html" under the "tmp"
 * directory of the application user home, and that file is deleted when the JVM exits. Whatever is
 * parsed, it reports the fixed title "output..." and no links or contents.
 */
package jp.gr.java_conf.p_chin.page_scanner.parser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import jp.gr.java_conf.p_chin.page_scanner.Startup;

public class PageOutputer extends DocParser
{
    /**
     * constructor.
     */
    public PageOutputer()
    {
        // Nothing
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#parse(java.io.BufferedReader)
     */
    public void parse(BufferedReader reader) throws IOException
    {
        // createTempFile throws IOException if that tmp directory does not exist.
        File file = File.createTempFile(
            "debug", ".html", new File(Startup.makeAppUserHomeDir(), "tmp"));
        file.deleteOnExit();
        
        PrintWriter writer = null;
        try {
            writer =
                new PrintWriter(new BufferedWriter(new FileWriter(file )));
            String line;
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine drops each line ending and println writes the platform line separator,
                // so line endings in the copy are normalized.
                writer.println(line);
            }
        }
        finally {
            // Closing flushes the buffered writer. PrintWriter reports write errors only through
            // checkError, so those errors go unnoticed here.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ignored) {}
        }
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getTitle()
     */
    public String getTitle()
    {
        return "output...";
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getLinks()
     */
    public Object[] getLinks()
    {
        return new ArrayList().toArray();
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getContents()
     */
    public Object[] getContents()
    {
        return new Object[0];
    }
    
    
}
