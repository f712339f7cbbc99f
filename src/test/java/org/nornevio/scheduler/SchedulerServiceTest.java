/*
 * Starts one scheduler service for the whole class on a free port and tees stdout and stderr into
 * a buffer. Tests then check behaviour through the injector's instances, through HTTP posts to the
 * service operations and by counting log lines in that buffer. The buffer is never cleared, so
 * each test uses its own job keys and guids to keep its counts apart. The class timer is stopped
 * after startup, and a test that needs ticks starts and stops a timer itself.
 */
package org.nornevio.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nornevio.core.job.token.JobToken;
import org.nornevio.core.job.token.TokenType;
import org.nornevio.job.JobPipeline;
import org.nornevio.job.JobPipelineQueue;
import org.nornevio.job.JobSchedulerThread;
import org.nornevio.job.JobTokenQueue;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.scheduler.app.SchedulerEntryPoint;
import org.nornevio.scheduler.dao.JobPipelineDao;
import org.nornevio.scheduler.exception.SchedulerException;
import org.nornevio.scheduler.helper.JobPipelineHelper;
import org.nornevio.scheduler.pojo.JobPipelinePojo;
import org.nornevio.scheduler.queue.JobTokenQueueImpl;

public class SchedulerServiceTest {

	private static final String CONVERTER = "org.nornevio.job.JsonIoConverter";

	/**
	 * %1$s prefixes both job keys and %2$s names the class that the second stage's input is
	 * converted to; String.format(TWO_STAGES, "event", "java.util.HashMap") gives the keys
	 * event-first and event-second.
	 */
	private static final String TWO_STAGES = "{'jobKey':'%1$s-first'},{'jobKey':'%1$s-second','jobTokenInputInfo':"
			+ "{'inputParameterName':'fetched','inputParameterClassName':'%2$s'}}";

	/**
	 * Collects every line printed by any test, log lines included, for the whole run.
	 */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	private static Injector injector;

	private static int port;

	@BeforeClass
	public static void startService() throws Exception {
		// Autoflush makes each println reach the buffer at once, so a polling loop sees a line as
		// soon as it is logged; the tee keeps output on the real console too.
		System.setOut(new PrintStream(new TeeOutputStream(System.out, console), true));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, console), true));
		// Port 0 lets the system pick a free port; the socket is closed again so the service can
		// bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		injector = start("{'port': " + port + "}");
		// The timer stops once a tick has ended, so that no tick shares the database session with a test.
		JobTokenQueueImpl queue = (JobTokenQueueImpl) injector.getInstance(JobTokenQueue.class);
		// A plain token is popped on the next tick without any cron, so waiting for the queue to
		// empty waits for the first tick.
		queue.addToken(new JobToken());
		while (queue.size() > 0) {
			Thread.sleep(10);
		}
		injector.getInstance(JobSchedulerThread.class).stop();
	}

	/**
	 * startService reads its first argument as a file path, so the config goes through a temp
	 * file; single quotes become double quotes so the JSON needs no escaping. Each call builds a
	 * separate injector with its own singletons.
	 */
	private static Injector start(final String config) throws Exception {
		Path file = Files.createTempFile("scheduler", ".json");
		Files.writeString(file, config.replace('\'', '"'));
		return new SchedulerEntryPoint().startService(new String[] { file.toString() });
	}

	/**
	 * The converter service name is always "converter"; the guid is given so that tests can find
	 * the pipeline again.
	 */
	private static JobPipeline pipeline(final String guid, final String cron, final String converter, final String stages) {
		String json = "{'guid':'" + guid + "','scheduleExpression':'" + cron + "','ioConverterServiceName':'converter',"
				+ "'ioConverterInterfaceName':'" + converter + "','jobStages':[" + stages + "]}";
		return injector.getInstance(Marshaller.class).unmarshall(json.replace('\'', '"'), JobPipeline.class, DescriptorType.JSON);
	}

	private static String post(final String path, final String json) throws Exception {
		// Single quotes become double quotes here as well.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + path))
				.POST(BodyPublishers.ofString(json.replace('\'', '"'))).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
		// A failing operation answers with another status, so the test fails here rather than on
		// the body.
		assertEquals(200, response.statusCode());
		return response.body();
	}

	private static int logged(final String line) {
		// Counts occurrences: with limit -1 trailing empty parts are kept, so "xAyA" split on "A"
		// gives three parts and a count of 2. The argument is a regular expression, so '.' matches
		// any character.
		return console.toString().split(line, -1).length - 1;
	}

	@Test(timeout = 15000)
	public void startTicksEveryPeriodUntilStopped() throws Exception {
		assertThrows(IOException.class, () -> SchedulerEntryPoint.main(new String[] { "missing.json" }));

		// A second service with its own injector, queue and timer, apart from the class-wide ones;
		// tokenPollPeriodInSec sets the tick period to 2 s.
		Injector started = start("{'tokenPollPeriodInSec': 2}");
		JobTokenQueueImpl queue = (JobTokenQueueImpl) started.getInstance(JobTokenQueue.class);
		queue.addToken(new JobToken());
		queue.addToken(new JobToken());
		long[] popped = new long[2];
		// Only one plain token comes out per pop, so the two tokens leave on consecutive ticks;
		// the loop records when size falls to 1 - count, that is to 1 and then to 0, polling every
		// 10 ms.
		for (int count = 0; count < 2; Thread.sleep(10)) {
			if (queue.size() <= 1 - count) {
				popped[count++] = System.currentTimeMillis();
			}
		}
		long period = popped[1] - popped[0];
		// A 2 s period must show a gap between 1.5 and 2.5 s, allowing for polling and timer
		// jitter.
		assertTrue("period " + period, period > 1500 && period < 2500);

		started.getInstance(JobSchedulerThread.class).stop();
		queue.addToken(new JobToken());
		// Waiting 2.5 s covers a whole 2 s period; the token still being queued shows that no tick
		// ran after stop.
		Thread.sleep(2500);
		assertEquals(1, (int) queue.size());

		// A stored pipeline whose cron can't be parsed fails each tick, and the error is logged.
		started.getInstance(JobPipelineHelper.class).saveJobPipeline(pipeline("bad", "not a cron", CONVERTER, "{'jobKey':'bad'}"));
		// The same timer instance is started again after stop; the loop waits for the logged error
		// instead of a fixed time.
		started.getInstance(JobSchedulerThread.class).startJobScheduler();
		while (logged("SEVERE: error while processing job pipelines and tokens") == 0) {
			Thread.sleep(10);
		}
		started.getInstance(JobSchedulerThread.class).stop();
	}

	@Test
	public void tokenQueueGivesPlainTokensInOrderAndScheduleTokensWhenDue() throws Exception {
		JobTokenQueueImpl queue = injector.getInstance(JobTokenQueueImpl.class);
		JobToken first = new JobToken();
		JobToken second = new JobToken();
		// A six-field cron with seconds; this one fires every second, while the 2099 one is never
		// due during the test.
		JobToken soon = scheduleToken("* * * * * ?");
		JobToken later = scheduleToken("0 0 0 1 1 ? 2099");
		queue.addToken(first);
		queue.addToken(second);
		queue.addToken(later);
		// Only the oldest plain token comes out; the schedule token for 2099 isn't due and stays.
		assertEquals(Set.of(first), queue.popTokens());

		queue.addToken(soon);
		assertTrue(queue.isTokenPresent(soon));
		// Size counts plain and schedule tokens together: second, later and soon.
		assertEquals(3, (int) queue.size());
		assertEquals(2, queue.getScheduleTokens().size());
		// 1.1 s passes at least one whole-second firing of soon's cron.
		Thread.sleep(1100);
		// The due schedule token comes out with the next plain token, while later stays queued as
		// the one schedule token left.
		assertEquals(Set.of(second, soon), queue.popTokens());
		assertFalse(queue.isTokenPresent(soon));
		assertEquals(1, queue.getScheduleTokens().size());

		queue.addToken(first);
		// Removing the queued plain token leaves the next pop empty, and only later remains.
		assertTrue(queue.removeJobTokens(List.of(first)));
		assertEquals(Set.of(), queue.popTokens());
		assertEquals(1, (int) queue.size());

		// A bad cron fails when the token is added, not when it is popped.
		assertThrows(SchedulerException.class, () -> queue.addToken(scheduleToken("not a cron")));
	}

	private static JobToken scheduleToken(final String cron) {
		JobToken jobToken = new JobToken();
		jobToken.setTokenType(TokenType.SCHEDULE);
		jobToken.setScheduleExpression(cron);
		return jobToken;
	}

	@Test
	public void helperStoresPipelinesAndFindsThemByCron() throws Exception {
		JobPipelineHelper helper = injector.getInstance(JobPipelineHelper.class);
		JobPipeline stored = pipeline("stored-a", "0 0 0 1 1 ? 2098", CONVERTER, "{'jobKey':'a'}");
		// saveJobPipeline returns the pipeline it was given.
		assertEquals(stored, helper.saveJobPipeline(stored));
		helper.saveJobPipeline(pipeline("stored-b", "0 0 0 1 1 ? 2099", CONVERTER, "{'jobKey':'b'}"));
		// A row without job info is left out of both listings.
		JobPipelinePojo empty = new JobPipelinePojo();
		empty.setSchedularExpression("0 0 0 1 1 ? 2098");
		injector.getInstance(JobPipelineDao.class).savePojo(empty);

		// Other tests store pipelines in the same database, so the pipeline is found by guid; it
		// comes back with its schedule, converter name and one stage.
		JobPipeline loaded = helper.getAllJobPipelines().stream().filter(p -> p.getGuid().equals("stored-a")).findFirst().get();
		assertEquals("0 0 0 1 1 ? 2098", loaded.getScheduleExpression());
		assertEquals(CONVERTER, loaded.getIoConverterInterfaceName());
		assertEquals(1, loaded.getJobStages().size());
		// The lookup is an exact match on the cron string, so stored-b, with the 2099 cron, is
		// left out.
		assertEquals(List.of("stored-a"), helper.getExistingJobPipelines("0 0 0 1 1 ? 2098").stream()
				.map(JobPipeline::getGuid).collect(Collectors.toList()));
	}

	@Test
	public void convertsJobStageToJobToken() throws Exception {
		// The operation's path is its method name; the reply is the resulting token as JSON, which
		// must carry over guid, job key and input info.
		String json = post("convertJobStageToJobToken", "{'guid':'g','jobKey':'k','jobTokenInputInfo':"
				+ "{'inputParameterName':'n','inputParameterClassName':'c'}}");
		JobToken jobToken = injector.getInstance(Marshaller.class).unmarshall(json, JobToken.class, DescriptorType.JSON);
		assertEquals("g", jobToken.getGuid());
		assertEquals("k", jobToken.getJobKey());
		assertEquals("n", jobToken.getJobTokenInputInfo().getInputParameterName());
		assertEquals("c", jobToken.getJobTokenInputInfo().getInputParameterClassName());
	}

	@Test
	public void jobEventsLogStartAndRouteTheNextStage() throws Exception {
		// A STARTED event only logs the start of the named job key.
		post("executeNextJobToken", "{'jobEventStatus':'STARTED','jobToken':{'jobKey':'started'}}");
		assertEquals(1, logged("INFO Job Execution started :started\n"));

		// The pipeline is put straight into the queue rather than stored, so its empty cron is
		// never scheduled; addJobPipeline hands out event-first and leaves event-second queued.
		injector.getInstance(JobPipelineQueue.class).addJobPipeline(pipeline("event", "", CONVERTER, String.format(TWO_STAGES, "event", "java.util.HashMap")));
		// Completing event-first takes the queued event-second, whose input {'rows':1} converts to
		// a HashMap.
		post("executeNextJobToken", "{'jobEventStatus':'COMPLETED','jobToken':{'guid':'event','jobKey':'event-first'},'jobResult':{'rows':1}}");
		assertEquals(1, logged("INFO Job Execution started :event-second\n"));
		assertEquals(1, logged("INFO Job Execution Completed :event-second\n"));
		// Reporting event-first as complete doesn't log its own completion.
		assertEquals(0, logged("Completed :event-first"));
	}

	@Test
	public void jobEventErrorPaths() throws Exception {
		post("executeNextJobToken", "{'jobEventStatus':'COMPLETED','jobToken':{'guid':'unknown','jobKey':'unknown'}}");
		// A guid that was never queued has no stages, and the test expects that message followed
		// by the completion line for the reported key.
		assertEquals(1, logged("No JobStages in job stage queue.\nINFO Job Execution Completed :unknown\n"));

		// The previous result doesn't fit the next stage's input class.
		JobPipelineQueue queue = injector.getInstance(JobPipelineQueue.class);
		// An Integer can't be built from {'rows':1}, so the conversion fails.
		queue.addJobPipeline(pipeline("misfit", "", CONVERTER, String.format(TWO_STAGES, "misfit", "java.lang.Integer")));
		post("executeNextJobToken", "{'jobEventStatus':'COMPLETED','jobToken':{'guid':'misfit','jobKey':'misfit-first'},'jobResult':{'rows':1}}");
		assertEquals(1, logged("Exception occurred while executing next job token"));
		// After the failure the next stage never starts.
		assertEquals(0, logged("misfit-second"));

		// Without input info the converter, here one that doesn't exist, is never called.
		queue.addJobPipeline(pipeline("plain", "", "org.nornevio.job.Missing", "{'jobKey':'plain-first'},{'jobKey':'plain-second'}"));
		post("executeNextJobToken", "{'jobEventStatus':'COMPLETED','jobToken':{'guid':'plain','jobKey':'plain-first'}}");
		// Without conversion, plain-second runs and completes.
		assertEquals(1, logged("INFO Job Execution Completed :plain-second\n"));
	}

	@Test(timeout = 20000)
	public void storedPipelineRunsAtEachCronTime() throws Exception {
		// The cron fires every 5 s from second 0; processJobPipeline starts a run from the stored
		// pipeline only while no run with its guid is in the pipeline queue.
		injector.getInstance(JobPipelineHelper.class).saveJobPipeline(pipeline("run", "0/5 * * * * ?", CONVERTER, String.format(TWO_STAGES, "run", "java.util.HashMap")));
		JobSchedulerThread timer = injector.getInstance(JobSchedulerThread.class);
		timer.startJobScheduler();
		long firstRun = 0;
		while (logged("INFO Job Execution Completed :run-second\n") < 2) {
			// Records the moment the first completed run appears in the log.
			firstRun = firstRun == 0 && logged("Completed :run-second") == 1 ? System.currentTimeMillis() : firstRun;
			Thread.sleep(20);
		}
		timer.stop();
		// The second run comes one cron period later, 5 s, so more than 4 s must pass after the
		// first, allowing for polling.
		assertTrue(System.currentTimeMillis() - firstRun > 4000);
		// Exactly two runs started, because a new run of guid "run" is queued only after the
		// previous run's last stage has been handed out and the pipeline forgotten.
		assertEquals(2, logged("INFO Job Execution started :run-first\n"));
	}
}
