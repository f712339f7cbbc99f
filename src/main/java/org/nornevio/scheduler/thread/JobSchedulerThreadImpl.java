/*
 * Runs the job pipeline processor and then the token processor on a java.util.Timer at a fixed
 * delay. Guice calls initSchedulerConfig after construction to set the period, and this must
 * happen before startJobScheduler, since Timer rejects a period of zero.
 */
package org.nornevio.scheduler.thread;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.nornevio.core.annotation.Config;
import org.nornevio.job.JobPipelineProcessor;
import org.nornevio.job.JobSchedulerThread;
import org.nornevio.job.TokenProcessor;
import org.nornevio.scheduler.config.SchedulerConfig;

public  class JobSchedulerThreadImpl implements JobSchedulerThread {
	private TokenProcessor tokenProcessor;
	
	private JobPipelineProcessor jobPipelineProcessor;
	
	private Logger logger = Logger.getLogger(getClass().getCanonicalName());
	
	private Timer timer;
	
	private long period ;
	
	@Inject
	public JobSchedulerThreadImpl(TokenProcessor tokenProcessor, JobPipelineProcessor jobPipelineProcessor) {
		this.tokenProcessor = tokenProcessor;
		this.jobPipelineProcessor = jobPipelineProcessor;
	}

	@Inject
	public void initSchedulerConfig(@Config SchedulerConfig schedulerConfig){ 
		// Converts seconds to milliseconds (5 gives 5000), or uses 1000 ms when the config or its
		// value is null.
		period = ((schedulerConfig != null && schedulerConfig.getTokenPollPeriodInSec() != null)?(schedulerConfig.getTokenPollPeriodInSec().intValue()*1000):1000L);
		
	}
	
	public void startJobScheduler() {
		timer = new Timer();
		// The initial delay of 0 makes the first run start at once.
		timer.schedule(createTimerTask(), 0, period);
	}

	private TimerTask createTimerTask() {
		return new TimerTask(){
				@Override
				public void run() {
					try{
						// If the pipeline step throws, the token step is skipped for that tick
						// only.
						jobPipelineProcessor.processJobPipeline();
						tokenProcessor.processTokens();
					}catch(Exception e){
						// logged, and the timer keeps running
						logger.log(Level.SEVERE, "error while processing job pipelines and tokens", e);
					}
				}
			};
	}

	public void stop(){
		if (timer != null) {
		 // Cancelling stops future runs but lets a run already in progress finish.
		 timer.cancel();
		 logger.log(Level.INFO, "Timer is terminated,It "
		   + "Does not interfere with a\n   * currently executing task (if it exists)");
		}
	}
}
