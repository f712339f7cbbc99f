// Stands in for a pipeline's IO converter service: rewrites a result's JSON as the named class.
package org.nornevio.job;

import com.google.inject.Inject;

import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;

public class JsonIoConverter implements JobPipelineIoConverter {

	@Inject
	private Marshaller marshaller;

	@Override
	public String convertIoFromTo(final String json, final String className) {
		try {
			Object io = marshaller.unmarshall(json, Class.forName(className), DescriptorType.JSON);
			return marshaller.marshall(io, DescriptorType.JSON);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
