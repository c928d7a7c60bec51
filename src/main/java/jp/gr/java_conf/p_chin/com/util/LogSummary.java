/*
 * Extends Logger so that each log(Level, String) call also increments a per-level count in hash_.
 * getLogger registers a LogSummary with the LogManager the first time a name is used. count reads
 * one level's total and reset clears them all, each synchronized on the instance.
 */
package jp.gr.java_conf.p_chin.com.util;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * LogSummary.java は、java.util.logging.Logger を継承し、
 * logに出力されたLevelをカウントします。
 */
public class LogSummary extends Logger
{
	protected HashMap hash_ = new HashMap();

	protected LogSummary(String name, String resourceBundleName)
	{
		super(name, resourceBundleName);
	}

	/**
	 * 名前を指定して、LogManagerからloggerを取得します。
	 * 未登録の場合は LogSummary を登録してから取得します。
	 * @param name
	 * @return
	 */
	public static synchronized Logger getLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        // A logger already registered under this name is returned as is, even when it is not a
        // LogSummary, so callers must check before casting.
        Logger result = manager.getLogger(name);
        if (result == null)
        {
        	Logger logger = new LogSummary(name, null);
	        manager.addLogger(logger);
            result = manager.getLogger(name);
        }

        return result;
    }

	/**
	 * ログを出力し、レベルごとの出力回数を数えます。
	 */
	@Override
	public synchronized void log(Level level, String message)
	{
		// The count goes up even when super.log drops the message for being below the logger's
		// level.
		super.log(level, message);
		Integer count = (Integer)hash_.get(level);
		Integer newCount = null;

		if (count == null)
		{
			newCount = new Integer(1);
		}
		else
		{
			newCount = new Integer(count.intValue() + 1);
		}

		hash_.put(level, newCount);
	}

	/**
	 * 指定したレベルのカウント結果を取得します。
	 * @param level
	 * @return levelに対するカウント結果
	 */
	public synchronized int count(Level level)
	{
		Integer result = (Integer)hash_.get(level);
		if (result == null)
		{
			result = 0;
		}

		return result;
	}

	public synchronized void reset()
	{
		hash_.clear();
	}
}
