/*
 * Hibernate entity for one stored pipeline row, saved through JobPipelineDao and looked up there
 * by its schedule expression.
 */
package org.nornevio.scheduler.pojo;

import java.sql.Blob;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A stored job pipeline: its converter service and interface names, its schedule expression and
 * the whole pipeline as a JSON blob.
 */
@Entity
public class JobPipelinePojo {

	/**
	 * Filled by the database's identity column on save and null before it; savePojo returns this
	 * value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String serviceName;

	private String interfaceName;

	/**
	 * The DAO's HQL names this field exactly as written, so renaming it breaks the lookup by cron.
	 */
	private String schedularExpression;

	/**
	 * Stays null on a row saved without job info.
	 */
	@Lob
	private Blob jobInfo;

	private String createdOn;

	public void setServiceName(final String serviceName) {
		this.serviceName = serviceName;
	}

	public void setInterfaceName(final String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getSchedularExpression() {
		return schedularExpression;
	}

	public void setSchedularExpression(final String schedularExpression) {
		this.schedularExpression = schedularExpression;
	}

	public Blob getJobInfo() {
		return jobInfo;
	}

	public void setJobInfo(final Blob jobInfo) {
		this.jobInfo = jobInfo;
	}

	public void setCreatedOn(final String createdOn) {
		this.createdOn = createdOn;
	}
}
