// Stands in for the framework's marker of the scheduler's configuration type.
package org.nornevio.job.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SchedulerConfig {
}
