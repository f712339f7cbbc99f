// Stands in for the framework's HTTP methods of a service operation.
package org.nornevio.core.service;

public enum RequestMethod {
	POST
}
