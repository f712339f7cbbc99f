package org.nornevio.scheduler.dao;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.nornevio.scheduler.pojo.JobPipelinePojo;

/**
 * Stores job pipelines through one Hibernate session, configured by hibernate.properties.
 */
public class JobPipelineDao {

	private final Session session = new Configuration().addAnnotatedClass(JobPipelinePojo.class)
			.buildSessionFactory().openSession();

	/**
	 * Saves the pojo in its own transaction and returns the generated id.
	 */
	public Object savePojo(final Object pojo) {
		Transaction transaction = session.beginTransaction();
		Object id = session.save(pojo);
		transaction.commit();
		return id;
	}

	public Session getPojoSession() {
		return session;
	}

	public List<JobPipelinePojo> getAllJobPipelines() {
		return session.createQuery("from JobPipelinePojo", JobPipelinePojo.class).list();
	}

	public List<JobPipelinePojo> getExistingJobPipelines(final String scheduleAt) {
		return session.createQuery("from JobPipelinePojo where schedularExpression = :scheduleAt", JobPipelinePojo.class)
				.setParameter("scheduleAt", scheduleAt).list();
	}
}
