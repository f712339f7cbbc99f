/*
 * Copies a JobPipeline's io-converter service name, interface name and schedule expression into a
 * new JobPipelinePojo; other pojo fields are not touched here.
 */
package org.nornevio.scheduler.converter;

import org.nornevio.job.JobPipeline;
import org.nornevio.scheduler.pojo.JobPipelinePojo;

public class JobPipelineConverter {

	public JobPipelinePojo convertJobPipelineToPojo(JobPipeline jobPipeline) {
		JobPipelinePojo jobPipelinePojo = new JobPipelinePojo();
		jobPipelinePojo.setInterfaceName(jobPipeline.getIoConverterInterfaceName());
		jobPipelinePojo.setServiceName(jobPipeline.getIoConverterServiceName());
		jobPipelinePojo.setSchedularExpression(jobPipeline.getScheduleExpression());
		return jobPipelinePojo;
	}
}
