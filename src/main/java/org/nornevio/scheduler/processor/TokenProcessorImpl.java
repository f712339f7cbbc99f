/*
 * Each call takes what the shared token queue gives out now and hands each token to the
 * TokenRouter; the queue alone decides which tokens are due.
 */
package org.nornevio.scheduler.processor;

import com.google.inject.Inject;

import org.nornevio.core.job.token.JobToken;
import org.nornevio.job.JobTokenQueue;
import org.nornevio.job.TokenProcessor;
import org.nornevio.service.job.TokenRouter;

public class TokenProcessorImpl implements TokenProcessor {

	@Inject
	private JobTokenQueue jobTokenQueue;

	@Inject
	private TokenRouter tokenRouter;

	/**
	 * Routes every token that the queue gives out now.
	 */
	@Override
	public void processTokens() {
		for (JobToken jobToken : jobTokenQueue.popTokens()) {
			tokenRouter.routeJobToken(jobToken);
		}
	}
}
