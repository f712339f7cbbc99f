// Stands in for the framework's description of a job token's input parameter.
package org.nornevio.core.job.token;

public class JobTokenInputInfo {

	private String inputParameterName;

	private String inputParameterClassName;

	public String getInputParameterName() {
		return inputParameterName;
	}

	public String getInputParameterClassName() {
		return inputParameterClassName;
	}
}
