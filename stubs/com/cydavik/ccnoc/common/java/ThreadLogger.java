/*
 * Stand-in for the host's API: the host's logger, with a per-thread stack of prefixes that each
 * log line carries. Its output is handed on to java.util.logging.
 */
package com.cydavik.ccnoc.common.java;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadLogger {

	private static final ThreadLocal<Deque<String>> s_prefixes = ThreadLocal.withInitial(ArrayDeque::new);

	static {
		if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
			System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %5$s%6$s%n");
		}
	}

	private final Logger m_logger;

	private ThreadLogger(Class<?> type) {
		m_logger = Logger.getLogger(type.getName());
	}

	public static ThreadLogger getLogger(Class<?> type) {
		return new ThreadLogger(type);
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public boolean isDebugEnabled() {
		return m_logger.isLoggable(Level.FINE);
	}

	public boolean isTraceEnabled() {
		return m_logger.isLoggable(Level.FINEST);
	}

	public void trace(String message) { log(Level.FINEST, message, null); }
	public void trace(String pattern, Object... args) { log(Level.FINEST, MessageFormat.format(pattern, args), null); }
	public void trace(String message, Throwable t) { log(Level.FINEST, message, t); }
	public void debug(String message) { log(Level.FINE, message, null); }
	public void debug(String pattern, Object... args) { log(Level.FINE, MessageFormat.format(pattern, args), null); }
	public void debug(String message, Throwable t) { log(Level.FINE, message, t); }
	public void info(String message) { log(Level.INFO, message, null); }
	public void info(String pattern, Object... args) { log(Level.INFO, MessageFormat.format(pattern, args), null); }
	public void info(String message, Throwable t) { log(Level.INFO, message, t); }
	public void warn(String message) { log(Level.WARNING, message, null); }
	public void warn(String pattern, Object... args) { log(Level.WARNING, MessageFormat.format(pattern, args), null); }
	public void warn(String message, Throwable t) { log(Level.WARNING, message, t); }
	public void error(String message) { log(Level.SEVERE, message, null); }
	public void error(String pattern, Object... args) { log(Level.SEVERE, MessageFormat.format(pattern, args), null); }
	public void error(String message, Throwable t) { log(Level.SEVERE, message, t); }
	public void fatal(String message) { log(Level.SEVERE, "FATAL " + message, null); }

	private void log(Level level, String message, Throwable t) {
		if (m_logger.isLoggable(level)) {
			String prefix = s_prefixes.get().peek();
			m_logger.log(level, (prefix == null ? "" : prefix + " ") + message, t);
		}
	}
}
