/*
 * Tests SavedItemStore's separate preference files: saved items, a queue, a backlog, updates, and
 * a snapshot stamped with the day. Rank rules decide whether an update applies. Each applied
 * update is logged as a size,rank; pair, which the drain methods return and then clear. A corrupt
 * value clears its file after one load.
 */
package com.ixvanor.cache;

import static com.ixvanor.cache.DownloadInfoTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedItemStoreTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ResourceStrings.init(context);
	}

	@Test
	public void savesFindsAndLoadsEachFileApart() {
		// saveItem and saveQueued write different files: findItem sees only the first, findInQueue
		// the second, and loadAll counts saved items only.
		SavedItemStore.saveItem(context, item(1, "http://a", 1));
		SavedItemStore.saveQueued(context, item(2, "http://b", 1));
		assertEquals("Title 1", SavedItemStore.findItem(context, "http://a").title);
		assertNull(SavedItemStore.findItem(context, "http://b"));
		assertEquals(2, SavedItemStore.findInQueue(context, "http://b").size);
		assertEquals(1, SavedItemStore.loadAll(context).length);
		// With nothing pending, loadPending gives null.
		assertNull(SavedItemStore.loadPending(context));
	}

	@Test
	public void upsertKeepsTheStoredRank() {
		SavedItemStore.saveItem(context, item(1, "http://a", 1));
		DownloadInfo again = item(1, "http://a2", 3);
		// An item equal to the first in all but URL and rank is treated as the same entry: the
		// stored rank 1 is kept and written back into the argument.
		SavedItemStore.saveItem(context, again);
		assertEquals(1, again.rank);
		DownloadInfo stored = SavedItemStore.findItem(context, "http://a2");
		assertEquals(1, stored.rank);
	}

	@Test
	public void updatesFollowTheRankRulesAndRecordTheirMapping() {
		SavedItemStore.saveItem(context, item(1, "http://a", 1));
		// From rank 1, 3 is refused and 2 accepted; from 2, 4 is refused and 3 accepted, so each
		// accepted update here raises rank by one.
		assertFalse(SavedItemStore.updateItem(context, item(1, "http://a", 3)));
		assertTrue(SavedItemStore.updateItem(context, item(1, "http://a", 2)));
		assertFalse(SavedItemStore.updateItem(context, item(1, "http://a", 4)));
		assertTrue(SavedItemStore.updateItem(context, item(1, "http://a", 3)));
		assertEquals(3, SavedItemStore.findItem(context, "http://a").rank);
		// Each accepted update was logged as size,rank;, and draining empties the log.
		assertEquals("1,2;1,3;", SavedItemStore.drainQueue(context));
		assertEquals("", SavedItemStore.drainQueue(context));

		SavedItemStore.saveQueued(context, item(5, "http://q", 1));
		assertTrue(SavedItemStore.updateQueued(context, item(5, "http://q", 2)));
		// The same URL with size 6 is not matched, so updateQueued returns false; the accepted
		// queued update is logged to the backlog.
		assertFalse(SavedItemStore.updateQueued(context, item(6, "http://q", 2)));
		assertEquals("5,2;", SavedItemStore.drainBacklog(context));
	}

	@Test
	public void countersGoToTheFileOfTheirKind() {
		DownloadCounters[] results = new DownloadCounters[4];
		// Each row is success, failure, retry. The drains show the failure,retry pairs of
		// successCount 1, 2 and 3 going to the queue, updates and backlog; the fourth row, with 4,
		// appears in none of them.
		int[][] values = { { 1, 7, 8 }, { 2, 7, 9 }, { 3, 6, 1 }, { 4, 7, 8 } };
		for (int i = 0; i < results.length; i++) {
			results[i] = new DownloadCounters();
			results[i].successCount = values[i][0];
			results[i].failureCount = values[i][1];
			results[i].retryCount = values[i][2];
		}
		SavedItemStore.saveItem(context, results);
		assertEquals("7,8;", SavedItemStore.drainQueue(context));
		assertEquals("7,9;", SavedItemStore.drainUpdates(context));
		assertEquals("6,1;", SavedItemStore.drainBacklog(context));
	}

	@Test
	public void snapshotReplacesTheFileAndStampsTheDay() {
		assertFalse(SavedItemStore.isSavedToday(context));
		SavedItemStore.saveAll(context, new DownloadInfo[] { item(1, "a", 1), item(2, "b", 1) });
		// The second saveAll replaces the first, leaving only the size-3 item.
		SavedItemStore.saveAll(context, new DownloadInfo[] { item(3, "c", 1) });
		DownloadInfo[] snapshot = SavedItemStore.loadSnapshot(context);
		assertEquals(1, snapshot.length);
		assertEquals(3, snapshot[0].size);
		assertTrue(SavedItemStore.isSavedToday(context));
	}

	@Test
	public void anUnparsableValueClearsItsFile() {
		SavedItemStore.saveItem(context, item(1, "http://a", 1));
		// The value under key 2 in the file named by ResourceLoader.getString(7) is corrupted; the
		// first loadAll still returns the one good item, and the next returns null.
		context.getSharedPreferences(ResourceLoader.getString(7), 0).edit().putString("2", "broken").commit();
		assertEquals(1, SavedItemStore.loadAll(context).length);
		assertNull(SavedItemStore.loadAll(context));
	}
}
