/*
 * Unchecked scheduler failure keeping a message and its cause.
 */
package org.nornevio.scheduler.exception;

public class SchedulerException extends RuntimeException {

	public SchedulerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
