/*
 * Builds a dynamic proxy for the given converter interface whose calls all go to the single
 * injected DerivedApiProxyInvocationHandler.
 */
package org.nornevio.scheduler.executor;

import com.google.inject.Inject;

import java.lang.reflect.Proxy;

import org.nornevio.job.JobPipelineIoConverter;
import org.nornevio.slim.base.invocation.DerivedApiProxyInvocationHandler;

public class DerivedIoConverterFactory {

	@Inject
	private DerivedApiProxyInvocationHandler derivedApiProxyInvocationHandler;

	@SuppressWarnings("unchecked")
	public <T> Object getDerivedInstanceOfConverter(final Class<JobPipelineIoConverter> clazz,final String serviceName,final String interfaceName) {

		// The target service and interface names are stored on the handler before the proxy is
		// created around it.
		derivedApiProxyInvocationHandler.setServiceName(serviceName);
		derivedApiProxyInvocationHandler.setInterfaceName(interfaceName);
		return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, derivedApiProxyInvocationHandler);
	}

}
