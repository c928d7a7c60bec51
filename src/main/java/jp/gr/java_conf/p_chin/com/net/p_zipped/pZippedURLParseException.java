/*
 * ParseException whose offset, as the expression classes use it, is the 1-based position of the
 * bad argument, or -1 for a wrong count.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

import java.text.ParseException;

public class pZippedURLParseException extends ParseException{
  public pZippedURLParseException (String message, int errorOffset) {
    super(message, errorOffset);
  }
}
