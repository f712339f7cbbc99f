// Stands in for the framework's proxy to another service: all services run in this process, so a call goes to the named class from the injector.
package org.nornevio.slim.base.invocation;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DerivedApiProxyInvocationHandler implements InvocationHandler {

	@Inject
	private Injector injector;

	private String interfaceName;

	/** Every service runs in this process, so the service name picks nothing. */
	public void setServiceName(final String serviceName) {
	}

	public void setInterfaceName(final String interfaceName) {
		this.interfaceName = interfaceName;
	}

	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		try {
			return method.invoke(injector.getInstance(Class.forName(interfaceName)), args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
