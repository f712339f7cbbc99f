/*
 * Handles job events for pipelines. A STARTED event only logs the job key. A COMPLETED event looks
 * up the next stage for the token's guid in the JobPipelineQueue and turns that stage into a
 * JobToken. It then feeds the previous result through a proxied io converter into the token's
 * input parameter and routes the new token; when no stage is left, completion is logged instead.
 * The token router and stage converter are fetched from Providers on each use, and the @Inject
 * constructor takes the root logger from the LogManager.
 */
package org.nornevio.scheduler.executor;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.job.token.JobToken;
import org.nornevio.core.job.token.JobTokenInputInfo;
import org.nornevio.job.JobPipeline;
import org.nornevio.job.JobPipelineIoConverter;
import org.nornevio.job.JobPipelineQueue;
import org.nornevio.job.JobStage;
import org.nornevio.job.JobStageConverter;
import org.nornevio.log.service.slim.service.Level;
import org.nornevio.logging.impl.LogManager;
import org.nornevio.logging.logger.Logger;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.service.event.JobEvent;
import org.nornevio.service.job.TokenRouter;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.quartz.SchedulerException;

public class JobPipelineExecutorImpl implements JobPipelineExecutor {

	@Inject
	private Provider<TokenRouter>   tokenRouterProvider;
	
	
	private JobPipelineQueue        jobPipelineQueue;
	
	private ClassPathAnalyser       classPathAnalyser;
	
	private Logger                  logger;

	@Inject
	private Provider<JobStageConverter>  jobStageConverter;

	@Inject
	DerivedIoConverterFactory             derivedIoConverterFactory;
	
	@Inject
	private Marshaller              marshaller;
	
	private Provider<ServiceMetaManager>    serviceMetaManager;

	public JobPipelineExecutorImpl() {
	}

	@Inject
	public JobPipelineExecutorImpl(LogManager logManager) {
		logger = logManager.getRootLogger();
	}

	@Override
	public void executeNextJobToken(final JobEvent event) {

		// Status is compared as a string, and events with any other status are ignored; the
		// event's token is normalised to a JobToken via JSON before logging.
		if("STARTED".equals(event.getJobEventStatus())){
			JobToken startedJobToken = convertJobTokenJson(event.jobToken());
			jobStartedEvent(startedJobToken);
		}
		else if("COMPLETED".equals(event.getJobEventStatus())){

			// An exception from looking up, converting or routing the next stage is logged here
			// rather than propagated to the event caller.
			try {
				JobStage nextJobStage = executeNextJob(event);
				// A null stage means the queue had no further stage for this guid, so the finished
				// job is reported as completed.
				if(nextJobStage == null){
					JobToken completedJobToken = convertJobTokenJson(event.jobToken());
					jobCompletedEvent(completedJobToken);
				}

			} catch (Exception e) {
				logger.withMessage("Exception occurred while executing next job token in executeNextJobToken()::" + e);
			}
		}
	}

	/**
	 * Accepts whatever object the event carries and re-reads it as a JobToken by marshalling it to
	 * JSON and back.
	 */
	private JobToken convertJobTokenJson(Object jobTokenData){

		String jobTokenJson   = marshaller.marshall(jobTokenData, DescriptorType.JSON);
		return marshaller.unmarshall(jobTokenJson, JobToken.class,DescriptorType.JSON);
	}

	/**
	 * Returns the next stage even when routing was skipped because the pipeline lookup gave null,
	 * so the caller sees null only when the queue had no stage.
	 */
	private JobStage executeNextJob(JobEvent jobEvent) throws SchedulerException {

		JobToken previousToken = convertJobTokenJson(jobEvent.jobToken());
		String guid = previousToken.getGuid();
		// fetched next stage in job pipeline
		JobStage jobStage = jobPipelineQueue.getNextPipelineJobStage(guid);
		if(jobStage != null){
			JobPipeline jobPipeline = jobPipelineQueue.getJobPipelineFromGuid(guid);

			if(jobPipeline != null){

				String serviceName = jobPipeline.getIoConverterServiceName();
				String interfaceName = jobPipeline.getIoConverterInterfaceName();

				// The proxy forwards conversion to the pipeline's configured io-converter service
				// and interface.
				JobPipelineIoConverter baseIoConverter = (JobPipelineIoConverter) derivedIoConverterFactory.getDerivedInstanceOfConverter(JobPipelineIoConverter.class,serviceName,interfaceName);
				// result of previous token which is already executed
				Object jobResult = jobEvent.jobResult();
				// Convert result json
				String jobResultJson = marshaller.marshall(jobResult, DescriptorType.JSON);

				JobToken converterJobToken = jobStageConverter.get().convertJobStageToJobToken(jobStage);
				// Input Info in JobToken
				JobTokenInputInfo jobTokenInputInfo = converterJobToken.getJobTokenInputInfo();
				// Without input info the token is routed with no parameter taken from the previous
				// result.
				if(jobTokenInputInfo != null){

					// calling converter method for converting
					String ioResultJson = baseIoConverter.convertIoFromTo(jobResultJson, jobTokenInputInfo.getInputParameterClassName());
					// The converted result JSON is stored under the stage's declared input
					// parameter name.
					converterJobToken.addParameter(jobTokenInputInfo.getInputParameterName(), ioResultJson);
				}
				// scheduling next job to be executed.
				tokenRouterProvider.get().routeJobToken(converterJobToken);
			}else{
				logger.withMessage("JobPipeline getting null.");
			}
		}else{
			logger.withMessage("No JobStages in job stage queue.");
		}

		return jobStage;
	}



	private void jobCompletedEvent(JobToken token){
		logger.withLevel(Level.INFO).withMessage("Job Execution Completed :" + token.getJobKey());
	}

	private void jobStartedEvent(JobToken token){
		logger.withLevel(Level.INFO).withMessage("Job Execution started :" + token.getJobKey());
	}

	public ClassPathAnalyser getClassPathAnalyser() {
		return classPathAnalyser;
	}

	@Inject
	public void setClassPathAnalyser(final ClassPathAnalyser classPathAnalyser) {
		this.classPathAnalyser = classPathAnalyser;
	}

	public JobPipelineQueue getJobPipelineQueue() {
		return jobPipelineQueue;
	}

	@Inject
	public void setJobPipelineQueue(final JobPipelineQueue jobPipelineQueue) {
		this.jobPipelineQueue = jobPipelineQueue;
	}

	public Provider<ServiceMetaManager> getServiceMetaManager() {
		return serviceMetaManager;
	}

	@Inject
	public void setServiceMetaManager(Provider<ServiceMetaManager> serviceMetaManager) {
		this.serviceMetaManager = serviceMetaManager;
	}

}
