package org.nornevio.scheduler.queue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.nornevio.job.JobPipeline;
import org.nornevio.job.JobPipelineQueue;
import org.nornevio.job.JobStage;

/**
 * @see JobPipelineQueue
 * 
 */
public class JobPipelineQueueImpl implements JobPipelineQueue {

	private final Map<String, JobPipeline> jobPipelines = new HashMap<>();

	/**
	 * Stages of each pipeline being run that are still to be handed out, by the pipeline's guid.
	 */
	private final Map<String, LinkedList<JobStage>> jobStages = new HashMap<>();

	/**
	 * Keeps the pipeline and its stages, each stamped with the pipeline's guid, and hands out the
	 * first stage.
	 */
	@Override
	public synchronized JobStage addJobPipeline(final JobPipeline jobPipeline) {
		String guid = jobPipeline.getGuid();
		LinkedList<JobStage> stages = new LinkedList<>(jobPipeline.getJobStages());
		stages.forEach(jobStage -> jobStage.setGuid(guid));
		jobPipelines.put(guid, jobPipeline);
		jobStages.put(guid, stages);
		return stages.poll();
	}

	/**
	 * Hands out the next stage; when none is left the pipeline is forgotten and null returned.
	 */
	@Override
	public synchronized JobStage getNextPipelineJobStage(final String guid) {
		LinkedList<JobStage> stages = jobStages.get(guid);
		JobStage jobStage = stages == null ? null : stages.poll();
		if (jobStage == null) {
			jobPipelines.remove(guid);
			jobStages.remove(guid);
		}
		return jobStage;
	}

	@Override
	public synchronized JobPipeline getJobPipelineFromGuid(final String guid) {
		return jobPipelines.get(guid);
	}
}
