/*
 * Launches the scheduler service: main creates a SchedulerEntryPoint and hands the command-line
 * arguments to the inherited startService.
 */
package org.nornevio.scheduler.app;

import java.io.IOException;

import org.nornevio.core.ServiceException;
import org.nornevio.service.entrypoint.ServiceEntryPoint;

public class SchedulerEntryPoint extends ServiceEntryPoint {
	public static void main(final String[] args) throws IOException, ServiceException {

		new SchedulerEntryPoint().startService(args);
	}
}
