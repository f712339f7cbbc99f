// Stands in for the framework's job pipeline, stages run one after another on a schedule.
package org.nornevio.job;

import java.util.List;
import java.util.UUID;

public class JobPipeline {

	private String guid = UUID.randomUUID().toString();

	private String ioConverterServiceName;

	private String ioConverterInterfaceName;

	private String scheduleExpression;

	private List<JobStage> jobStages;

	public String getGuid() {
		return guid;
	}

	public String getIoConverterServiceName() {
		return ioConverterServiceName;
	}

	public String getIoConverterInterfaceName() {
		return ioConverterInterfaceName;
	}

	public String getScheduleExpression() {
		return scheduleExpression;
	}

	public void setScheduleExpression(final String scheduleExpression) {
		this.scheduleExpression = scheduleExpression;
	}

	public List<JobStage> getJobStages() {
		return jobStages;
	}
}
