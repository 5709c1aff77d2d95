/*
 * Exercises DownloadTask, DownloadManager and TaskStore against a local HTTP endpoint. It covers
 * fresh downloads, resuming from a .part file through Range requests, the fallback when ranges are
 * refused, and pause and retry. It also covers totals past 2 GB, concurrent store use, the cleanup
 * of stored rows when the manager loads, and resumption on boot. Downloads run on worker threads,
 * so tests poll until a task reaches the status they expect.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Tests append query strings such as ?ranges to this URL to change how the endpoint answers; a
	 * full download must yield TestSupport.BODY.
	 */
	private static final String URL = "http://127.0.0.1:8765/file";
	private Context context;
	private File file;

	@Before
	public void setUp() throws Exception {
		context = TestSupport.setUp();
		file = new File(context.getCacheDir(), "target.bin");
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Blocks until the task reports the given status, then returns it for chaining.
	 */
	private DownloadTask finish(DownloadTask task, int status) throws Exception {
		TestSupport.waitFor(() -> task.getStatus() == status);
		return task;
	}

	private void assertDownloaded() throws Exception {
		assertArrayEquals(TestSupport.BODY, Files.readAllBytes(file.toPath()));
	}

	private TaskRecord record(String url, int status, long timestamp) {
		TaskRecord record = new TaskRecord();
		record.url = url;
		record.path = file.getPath();
		record.status = status;
		record.timestamp = timestamp;
		return record;
	}

	@Test
	public void newTaskDownloadsAndKeepsItsRow() throws Exception {
		DownloadManager.getInstance(context);
		DownloadTask task = new DownloadTask(URL, file, 0);
		task.resume();
		finish(task, 4);
		assertDownloaded();
		// With no partial file, the first recorded Range asks for the whole body from byte 0.
		assertEquals("bytes=0-", TestSupport.ranges.get(0));
		// The task's status changes just before its row is updated.
		TestSupport.waitFor(() -> ((TaskRecord) new TaskStore(context).loadAll().get(0)).status == 4);
		// The finished task keeps its single row, holding the final status and the full byte
		// count.
		List rows = new TaskStore(context).loadAll();
		assertEquals(1, rows.size());
		TaskRecord row = (TaskRecord) rows.get(0);
		assertEquals(4, row.status);
		assertEquals(TestSupport.BODY.length, row.downloaded);
	}

	@Test
	public void resumesFromThePartialFileWhenTheServerAcceptsRanges() throws Exception {
		// A 4000-byte prefix sits in the .part file beside the target, so the resumed request must
		// ask for bytes=4000-.
		Files.write(new File(file.getPath() + ".part").toPath(), Arrays.copyOf(TestSupport.BODY, 4000));
		DownloadManager.getInstance(context);
		DownloadTask task = new DownloadTask(URL + "?ranges", file, 1);
		task.resume();
		finish(task, 4);
		assertEquals("bytes=4000-", TestSupport.ranges.get(0));
		assertDownloaded();
	}

	@Test
	public void resumeFailsAndDropsToAFullDownloadWithoutAcceptRanges() throws Exception {
		Files.write(new File(file.getPath() + ".part").toPath(), Arrays.copyOf(TestSupport.BODY, 4000));
		DownloadManager.getInstance(context);
		// Without ?ranges the resume of the 4000-byte .part fails: the task ends at status 5,
		// getPriority reads 0 although the task was built with 1, and no target file is left.
		DownloadTask task = new DownloadTask(URL, file, 1);
		task.resume();
		finish(task, 5);
		assertEquals(0, task.getPriority());
		assertFalse(file.exists());
	}

	/**
	 * Pauses the task (status 3) once its first chunk is written, and waits until its download
	 * thread is back in the pool, with the stream written.
	 */
	private DownloadTask pauseAfterFirstChunk(DownloadTask task) throws Exception {
		// A one-slot array holds the download thread seen by the first progress callback, so the
		// pause is set only once.
		Thread[] worker = new Thread[1];
		task.setProgressListener(new ProgressListener() {
			@Override
			public void onProgress(DownloadTask task, long bytes) {
				if (worker[0] == null) {
					worker[0] = Thread.currentThread();
					task.setStatus(3);
				}
			}

			@Override
			public void onStatusChanged(DownloadTask task, int status) {
			}
		});
		task.resume();
		TestSupport.waitFor(() -> worker[0] != null && worker[0].getState() == Thread.State.TIMED_WAITING);
		return task;
	}

	@Test
	public void pausedDownloadOfUnknownSizeKeepsItsPartialFileForTheRetry() throws Exception {
		DownloadManager.getInstance(context);
		DownloadTask task = pauseAfterFirstChunk(new DownloadTask(URL, file, 0));
		// A pause does not create the target file; retryDownload then completes the download from
		// the kept data.
		assertFalse(file.exists());
		task.retryDownload();
		finish(task, 4);
		assertDownloaded();
	}

	@Test
	public void pausedResumableDownloadGoesOnFromItsPartialFile() throws Exception {
		DownloadManager.getInstance(context);
		DownloadTask task = pauseAfterFirstChunk(new DownloadTask(URL + "?ranges", file, 1));
		// getFileLength gives the size of the kept partial data, and the retry's request, the
		// second recorded Range, must start there.
		long kept = task.getFileLength();
		assertTrue(kept > 0);
		task.retryDownload();
		finish(task, 4);
		assertEquals("bytes=" + kept + "-", TestSupport.ranges.get(1));
		assertDownloaded();
	}

	@Test
	public void rangeTotalsAbove2GbAndUnknownAreRead() throws Exception {
		DownloadManager.getInstance(context);
		File large = new File(context.getCacheDir(), "large.bin");
		// The ?ranges/3000000000 form reports a total above Integer.MAX_VALUE; both getTotalBytes
		// and the stored totalSize must hold it as a long without overflow.
		DownloadTask task = pauseAfterFirstChunk(new DownloadTask(URL + "?ranges/3000000000", large, 1));
		assertEquals(3000000000L, task.getTotalBytes());
		assertEquals(3000000000L, ((TaskRecord) new TaskStore(context).loadAll().get(0)).totalSize);

		task = new DownloadTask(URL + "?ranges/*", file, 1);
		task.resume();
		finish(task, 4);
		assertDownloaded();
	}

	@Test
	public void storeUsedFromTwoThreadsAtOnceKeepsWorking() throws Exception {
		// One thread inserts and updates the same row 200 times while this one loads and deletes
		// 200 times; any throwable from the writer is collected, and the list must stay empty.
		TaskStore store = new TaskStore(context);
		TaskRecord row = record(URL, 2, System.currentTimeMillis());
		List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread writer = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					store.insert(row);
					store.update(row);
				}
			} catch (Throwable e) {
				errors.add(e);
			}
		});
		writer.start();
		for (int i = 0; i < 200; i++) {
			store.loadAll();
			store.delete(row);
		}
		writer.join();
		assertEquals(Collections.emptyList(), errors);
	}

	@Test
	public void reloadDropsDeadRowsAndInterruptsRunningOnes() throws Exception {
		TaskStore store = new TaskStore(context);
		long now = System.currentTimeMillis();
		// Five rows go in: URL at status 2 and at status 1, a finished one at 4, one with a blank
		// URL, and one stamped 31 days ago (31 × 86400000 ms). Loading the manager keeps a single
		// task for URL, at status 5, and a single stored row.
		store.insert(record(URL, 2, now));
		store.insert(record(URL, 1, now));
		store.insert(record(URL + "?done", 4, now));
		store.insert(record(" ", 2, now));
		store.insert(record(URL + "?old", 2, now - 31L * 86400000L));
		List tasks = DownloadManager.getInstance(context).getTasks();
		assertEquals(1, tasks.size());
		DownloadTask task = (DownloadTask) tasks.get(0);
		assertEquals(URL, task.getUrl());
		assertEquals(5, task.getStatus());
		List rows = new TaskStore(context).loadAll();
		assertEquals(1, rows.size());
		assertEquals(URL, ((TaskRecord) rows.get(0)).url);

		// After a successful retry, start() resets the status to 0 and removes the task both from
		// the list returned by getTasks, which is live, and from the store.
		task.retryDownload();
		finish(task, 4);
		assertDownloaded();
		task.start();
		assertEquals(0, task.getStatus());
		assertTrue(tasks.isEmpty());
		assertTrue(new TaskStore(context).loadAll().isEmpty());
	}

	@Test
	public void bootBroadcastResumesAnInterruptedTask() throws Exception {
		// A stored status-2 row and ACTION_BOOT_COMPLETED are enough to download the file; the
		// main looper is idled so the broadcast is delivered.
		new TaskStore(context).insert(record(URL, 2, System.currentTimeMillis()));
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor(file::exists);
		assertDownloaded();
	}

	@Test
	public void notFoundAndRefusedConnectionFail() throws Exception {
		DownloadManager.getInstance(context);
		finish(startTask("http://127.0.0.1:8765/missing"), 5);
		// Binding port 0 and closing the socket yields a local port with nothing listening, so the
		// connection is refused and the task must fail.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		finish(startTask("http://127.0.0.1:" + port + "/file"), 5);
	}

	private DownloadTask startTask(String url) {
		// The file is named by the URL's hashCode, so each URL gets its own file in the cache
		// directory.
		DownloadTask task = new DownloadTask(url, new File(context.getCacheDir(), url.hashCode() + ""), 0);
		task.resume();
		return task;
	}
}
