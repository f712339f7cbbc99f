// Stands in for the framework's contract of the queued tokens' processor.
package org.nornevio.job;

public interface TokenProcessor {

	void processTokens();
}
