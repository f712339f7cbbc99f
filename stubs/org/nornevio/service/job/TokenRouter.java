// Stands in for the framework's router to the services that run jobs: runs the job in their place and publishes its events.
package org.nornevio.service.job;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.lang.reflect.Method;

import org.nornevio.core.annotation.SubscriberListener;
import org.nornevio.core.job.token.JobToken;
import org.nornevio.service.event.JobEvent;

public class TokenRouter {

	@Inject
	private Injector injector;

	public void routeJobToken(final JobToken jobToken) {
		publish(new JobEvent("STARTED", jobToken, null));
		publish(new JobEvent("COMPLETED", jobToken, jobToken.getParameters()));
	}

	private void publish(final JobEvent jobEvent) {
		for (Key<?> key : injector.getBindings().keySet()) {
			Class<?> type = key.getTypeLiteral().getRawType();
			if (type.isAnnotationPresent(SubscriberListener.class)) {
				Object subscriber = injector.getInstance(key);
				for (Method method : type.getMethods()) {
					if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == JobEvent.class) {
						try {
							method.invoke(subscriber, jobEvent);
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}
	}
}
