package org.nornevio.scheduler.processor;

import com.google.inject.Inject;

import org.nornevio.core.job.token.JobToken;
import org.nornevio.core.job.token.TokenType;
import org.nornevio.job.JobPipeline;
import org.nornevio.job.JobPipelineProcessor;
import org.nornevio.job.JobPipelineQueue;
import org.nornevio.job.JobStageConverter;
import org.nornevio.job.JobTokenQueue;
import org.nornevio.scheduler.helper.JobPipelineHelper;

public class JobPipelineProcessorImpl implements JobPipelineProcessor {

	@Inject
	private JobPipelineHelper jobPipelineHelper;

	@Inject
	private JobPipelineQueue jobPipelineQueue;

	@Inject
	private JobTokenQueue jobTokenQueue;

	@Inject
	private JobStageConverter jobStageConverter;

	/**
	 * Each stored pipeline not being run starts a run: its first stage is queued as a schedule
	 * token for the pipeline's next cron time. A run ends when its last stage completes.
	 */
	@Override
	public void processJobPipeline() {
		for (JobPipeline jobPipeline : jobPipelineHelper.getAllJobPipelines()) {
			if (jobPipelineQueue.getJobPipelineFromGuid(jobPipeline.getGuid()) == null) {
				JobToken jobToken = jobStageConverter.convertJobStageToJobToken(jobPipelineQueue.addJobPipeline(jobPipeline));
				jobToken.setTokenType(TokenType.SCHEDULE);
				jobToken.setScheduleExpression(jobPipeline.getScheduleExpression());
				jobTokenQueue.addToken(jobToken);
			}
		}
	}
}
