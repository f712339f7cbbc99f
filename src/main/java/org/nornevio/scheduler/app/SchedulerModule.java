/*
 * Gives Guice the scheduler's bindings. The token queue, pipeline queue, timer and DAO are
 * singletons, so the timer's ticks, the HTTP operations and the processors all share one set of
 * queued tokens, one set of running pipelines and one database session. The processors, stage
 * converter and executor are unscoped and built afresh for each injection.
 */
package org.nornevio.scheduler.app;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import org.nornevio.core.annotation.Config;
import org.nornevio.job.JobPipelineProcessor;
import org.nornevio.job.JobPipelineQueue;
import org.nornevio.job.JobSchedulerThread;
import org.nornevio.job.JobStageConverter;
import org.nornevio.job.JobTokenQueue;
import org.nornevio.job.TokenProcessor;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.scheduler.config.SchedulerConfig;
import org.nornevio.scheduler.converter.JobStageConverterImpl;
import org.nornevio.scheduler.dao.JobPipelineDao;
import org.nornevio.scheduler.executor.JobPipelineExecutor;
import org.nornevio.scheduler.executor.JobPipelineExecutorImpl;
import org.nornevio.scheduler.processor.JobPipelineProcessorImpl;
import org.nornevio.scheduler.processor.TokenProcessorImpl;
import org.nornevio.scheduler.queue.JobPipelineQueueImpl;
import org.nornevio.scheduler.queue.JobTokenQueueImpl;
import org.nornevio.scheduler.thread.JobSchedulerThreadImpl;

public class SchedulerModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(JobTokenQueue.class).to(JobTokenQueueImpl.class).in(Singleton.class);
		bind(JobPipelineQueue.class).to(JobPipelineQueueImpl.class).in(Singleton.class);
		bind(JobSchedulerThread.class).to(JobSchedulerThreadImpl.class).in(Singleton.class);
		bind(TokenProcessor.class).to(TokenProcessorImpl.class);
		bind(JobPipelineProcessor.class).to(JobPipelineProcessorImpl.class);
		bind(JobStageConverter.class).to(JobStageConverterImpl.class);
		bind(JobPipelineExecutor.class).to(JobPipelineExecutorImpl.class);
		// Untargeted binding of the concrete DAO; as a singleton its field initializer, which
		// builds a session factory and opens a session, runs once per injector.
		bind(JobPipelineDao.class).in(Singleton.class);
	}

	/**
	 * The scheduler's settings are read from the service's JSON config.
	 */
	@Provides
	@Config
	SchedulerConfig provideSchedulerConfig(@Config final String config, final Marshaller marshaller) {
		// The method isn't scoped, so Guice calls it on each injection and parses the string anew.
		return marshaller.unmarshall(config, SchedulerConfig.class, DescriptorType.JSON);
	}
}
