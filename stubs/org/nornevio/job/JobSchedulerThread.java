// Stands in for the framework's contract of the scheduler's timer.
package org.nornevio.job;

public interface JobSchedulerThread {

	void startJobScheduler();

	void stop();
}
