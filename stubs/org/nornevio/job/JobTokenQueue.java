// Stands in for the framework's contract of the job token queue.
package org.nornevio.job;

import java.util.Set;

import org.nornevio.core.job.token.JobToken;

public interface JobTokenQueue {

	void addToken(JobToken token);

	Set<JobToken> popTokens();
}
