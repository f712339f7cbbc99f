// Stands in for the framework's contract of the queue of pipelines being run.
package org.nornevio.job;

public interface JobPipelineQueue {

	JobStage addJobPipeline(JobPipeline jobPipeline);

	JobStage getNextPipelineJobStage(String guid);

	JobPipeline getJobPipelineFromGuid(String guid);
}
