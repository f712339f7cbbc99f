package org.nornevio.scheduler.executor;

import org.nornevio.core.annotation.SubscriberListener;
import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.job.core.Scheduler;
import org.nornevio.service.event.JobEvent;

/**
 * Registered as an event subscriber, and the operation is exposed as a POST at path
 * executeNextJobToken.
 */
@Scheduler
@SubscriberListener
public interface JobPipelineExecutor {

	/**
	 * Handles a job event; once a stage has completed, the next job token in the pipeline is executed.
	 *
	 * @param jobEvent
	 */
	@ServiceOp(path = "executeNextJobToken", method = RequestMethod.POST)
	public void executeNextJobToken(final JobEvent jobEvent);

}
