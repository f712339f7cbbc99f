// Stands in for the framework's job stage, one step of a job pipeline.
package org.nornevio.job;

import org.nornevio.core.job.token.JobTokenInputInfo;

public class JobStage {

	private String guid;

	private String jobKey;

	private JobTokenInputInfo jobTokenInputInfo;

	public void setGuid(final String guid) {
		this.guid = guid;
	}
}
