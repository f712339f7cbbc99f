// Stands in for the framework's service start: config, Guice injector, scheduler timer and @ServiceOp methods over HTTP.
package org.nornevio.service.entrypoint;

import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.nornevio.core.ServiceException;
import org.nornevio.core.annotation.Config;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.job.JobSchedulerThread;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;

public class ServiceEntryPoint {

	/**
	 * Reads the JSON config named by the first argument, builds the injector from it and every
	 * Guice module found by ServiceLoader, starts the scheduler timer and serves the operations.
	 */
	public Injector startService(final String[] args) throws IOException, ServiceException {
		String config = args.length > 0 ? Files.readString(Path.of(args[0])) : "{}";
		List<Module> modules = new ArrayList<>();
		modules.add(binder -> binder.bind(String.class).annotatedWith(Config.class).toInstance(config));
		Injector injector;
		try {
			ServiceLoader.load(Module.class).forEach(modules::add);
			injector = Guice.createInjector(modules);
		} catch (CreationException | ServiceConfigurationError e) {
			throw new ServiceException(e);
		}
		JobSchedulerThread jobSchedulerThread = injector.getInstance(JobSchedulerThread.class);
		jobSchedulerThread.startJobScheduler();
		Runtime.getRuntime().addShutdownHook(new Thread(jobSchedulerThread::stop));

		Marshaller marshaller = injector.getInstance(Marshaller.class);
		Map<String, Object> settings = marshaller.unmarshall(config, Map.class, DescriptorType.JSON);
		HttpServer server = HttpServer.create(new InetSocketAddress((Integer) settings.getOrDefault("port", 0)), 0);
		try {
			for (Key<?> key : injector.getBindings().keySet()) {
				Object service = injector.getInstance(key);
				for (Method method : key.getTypeLiteral().getRawType().getMethods()) {
					// The operation may be marked on the bound type's method or on the implementation's.
					ServiceOp serviceOp = method.getAnnotation(ServiceOp.class);
					if (serviceOp == null) {
						serviceOp = service.getClass().getMethod(method.getName(), method.getParameterTypes()).getAnnotation(ServiceOp.class);
					}
					if (serviceOp != null) {
						String path = serviceOp.path().isEmpty() ? method.getName() : serviceOp.path();
						server.createContext("/" + path, exchange -> serve(exchange, service, method, marshaller));
					}
				}
			}
		} catch (NoSuchMethodException e) {
			throw new ServiceException(e);
		}
		server.start();
		return injector;
	}

	private void serve(final HttpExchange exchange, final Object service, final Method method, final Marshaller marshaller) throws IOException {
		int status = 200;
		String reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Object result = method.invoke(service, marshaller.unmarshall(body, method.getParameterTypes()[0], DescriptorType.JSON));
			reply = method.getReturnType() == void.class ? "" : marshaller.marshall(result, DescriptorType.JSON);
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf((e instanceof InvocationTargetException ? e.getCause() : e).getMessage());
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
