// Stands in for the framework's marker of an event subscriber type.
package org.nornevio.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SubscriberListener {
}
