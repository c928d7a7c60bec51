/*
 * Formats each log record as a date-and-time line, then a "LEVEL: message" line, then a blank
 * line, then the stack trace of any attached throwable.
 */
package jp.gr.java_conf.p_chin.com.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 吐き出されるログのパターン
 * (日付) (時刻)
 * INFO: [001] start...
 */
public class SimplerFormatter extends Formatter
{
	/**
	 * date and formatter are reused across records, which is why format is synchronized.
	 */
	private Date date = new Date();
	private final static String format = "{0,date} {0,time}";
	private MessageFormat formatter;
	private String lineSeparator
		= System.getProperty("line.separator");

	public synchronized String format(LogRecord record)
	{
		StringBuffer sb = new StringBuffer();
		date.setTime(record.getMillis());
		StringBuffer text = new StringBuffer();
		if (formatter == null)
		{
			formatter = new MessageFormat(format);
		}
		// "{0,date} {0,time}" formats the one Date, set from the record's millis, with the default
		// locale's medium date and time styles.
		formatter.format(new Date[] {date}, text, null);
		sb.append(text);
		sb.append(lineSeparator);
		String message = formatMessage(record);
		sb.append(record.getLevel().getLocalizedName());
		sb.append(": ");
		sb.append(message);
		sb.append(lineSeparator).append(lineSeparator);
		if(record.getThrown() != null)
		{
			try
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				sb.append(sw.toString());
			}
			catch (Exception ex) {}
		}

		return sb.toString();
	}

}
