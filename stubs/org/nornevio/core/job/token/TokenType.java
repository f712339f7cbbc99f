// Stands in for the framework's job token types.
package org.nornevio.core.job.token;

public enum TokenType {
	SCHEDULE
}
