// Stands in for the framework's event about a job token's run.
package org.nornevio.service.event;

public record JobEvent(String jobEventStatus, Object jobToken, Object jobResult) {

	public String getJobEventStatus() {
		return jobEventStatus;
	}
}
