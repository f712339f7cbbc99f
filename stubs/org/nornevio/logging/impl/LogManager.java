// Stands in for the framework's log manager.
package org.nornevio.logging.impl;

import org.nornevio.logging.logger.Logger;

public class LogManager {

	public Logger getRootLogger() {
		return new Logger(null);
	}
}
