// Stands in for the framework's checked failure of a service start.
package org.nornevio.core;

public class ServiceException extends Exception {

	public ServiceException(final Throwable cause) {
		super(cause);
	}
}
