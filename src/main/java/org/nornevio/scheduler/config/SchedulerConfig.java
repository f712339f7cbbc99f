/*
 * Carries a single setting, the token poll period in seconds, which defaults to 1 and can be
 * replaced through its setter.
 */
package org.nornevio.scheduler.config;

@org.nornevio.job.core.SchedulerConfig
public class SchedulerConfig {

	private Integer tokenPollPeriodInSec = 1;

	public Integer getTokenPollPeriodInSec() {
		return tokenPollPeriodInSec;
	}

	public void setTokenPollPeriodInSec(final Integer tokenPollPeriodInSec) {
		this.tokenPollPeriodInSec = tokenPollPeriodInSec;
	}
}
