// Stands in for the framework's contract of the stored pipelines' processor.
package org.nornevio.job;

public interface JobPipelineProcessor {

	void processJobPipeline();
}
