// Stands in for the framework's contract that turns a job stage into a job token.
package org.nornevio.job;

import org.nornevio.core.job.token.JobToken;

public interface JobStageConverter {

	JobToken convertJobStageToJobToken(JobStage jobStage);
}
