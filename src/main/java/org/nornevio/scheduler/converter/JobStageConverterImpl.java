/*
 * Turns a JobStage into a JobToken by a JSON round trip through the injected Marshaller: the stage
 * is marshalled to a JSON string, which is then unmarshalled as a JobToken.
 */
package org.nornevio.scheduler.converter;

import com.google.inject.Inject;

import org.nornevio.core.job.token.JobToken;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.job.JobStage;
import org.nornevio.job.JobStageConverter;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;

public class JobStageConverterImpl implements JobStageConverter {

	@Inject
	private Marshaller marshaller;

	@Override
	@ServiceOp
	public JobToken convertJobStageToJobToken(final JobStage jobStage) {

		String jobStageJson = marshaller.marshall(jobStage, DescriptorType.JSON);

		return marshaller.unmarshall(jobStageJson, JobToken.class, DescriptorType.JSON);
	}

}
