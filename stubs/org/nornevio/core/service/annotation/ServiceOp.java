// Stands in for the framework's marker of a service operation served over HTTP.
package org.nornevio.core.service.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.nornevio.core.service.RequestMethod;

@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceOp {

	/** The path of the operation; empty means the method's name. */
	String path() default "";

	RequestMethod method() default RequestMethod.POST;
}
