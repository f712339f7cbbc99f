// Stands in for the framework's job token, the unit of work handed to the services that run jobs.
package org.nornevio.core.job.token;

import java.util.HashMap;
import java.util.Map;

public class JobToken {

	private String guid;

	private String jobKey;

	private TokenType tokenType;

	private String scheduleExpression;

	private JobTokenInputInfo jobTokenInputInfo;

	private Map<String, Object> parameters = new HashMap<>();

	public String getGuid() {
		return guid;
	}

	public String getJobKey() {
		return jobKey;
	}

	public TokenType getTokenType() {
		return tokenType;
	}

	public void setTokenType(final TokenType tokenType) {
		this.tokenType = tokenType;
	}

	public String getScheduleExpression() {
		return scheduleExpression;
	}

	public void setScheduleExpression(final String scheduleExpression) {
		this.scheduleExpression = scheduleExpression;
	}

	public JobTokenInputInfo getJobTokenInputInfo() {
		return jobTokenInputInfo;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void addParameter(final String name, final Object value) {
		parameters.put(name, value);
	}
}
