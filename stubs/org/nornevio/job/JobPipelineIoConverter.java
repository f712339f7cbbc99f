// Stands in for the framework's contract of a pipeline's IO converter service.
package org.nornevio.job;

public interface JobPipelineIoConverter {

	String convertIoFromTo(String json, String className);
}
