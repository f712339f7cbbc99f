// Stands in for the framework's log levels.
package org.nornevio.log.service.slim.service;

public enum Level {
	INFO
}
