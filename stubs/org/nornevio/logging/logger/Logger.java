// Stands in for the framework's logger: each message is one console line, led by its level when given.
package org.nornevio.logging.logger;

import org.nornevio.log.service.slim.service.Level;

public class Logger {

	private final Level level;

	public Logger(final Level level) {
		this.level = level;
	}

	public Logger withLevel(final Level level) {
		return new Logger(level);
	}

	public void withMessage(final String message) {
		System.out.println(level == null ? message : level + " " + message);
	}
}
