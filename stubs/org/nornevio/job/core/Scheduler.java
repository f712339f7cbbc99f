// Stands in for the framework's marker of the scheduler service's types.
package org.nornevio.job.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Scheduler {
}
