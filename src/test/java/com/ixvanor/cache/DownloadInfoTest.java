/*
 * Checks DownloadInfo's JSON and delimited text forms and DownloadCounters' JSON form, including
 * the rejection of short or out-of-range text and the reading of missing counter keys as zero.
 * item() builds a fully filled DownloadInfo whose title and version are derived from size, and
 * other test classes reuse it as a fixture.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {

	/**
	 * Every field gets a value so round trips compare filled data; note and source are empty
	 * strings, and type is 1 unless a caller overrides it.
	 */
	static DownloadInfo item(int size, String url, int rank) {
		DownloadInfo item = new DownloadInfo();
		item.size = size;
		item.url = url;
		item.rank = rank;
		item.title = "Title " + size;
		item.author = "Author";
		item.type = 1;
		item.version = "com.example.app" + size;
		item.description = "A description";
		item.label = "1.0";
		item.level = 2;
		item.note = "";
		item.source = "";
		return item;
	}

	@Before
	public void setUp() {
		ResourceStrings.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void roundTripsThroughJsonAndDelimitedText() {
		DownloadInfo item = item(42, "http://127.0.0.1/a", 3);
		DownloadInfo fromJson = new DownloadInfo();
		fromJson.fromJson(item.toJson());
		// rank is not written to the JSON.
		assertEquals(-1, fromJson.rank);
		// rank is copied back before the delimited forms are compared, so the comparison covers
		// only what the JSON carried.
		fromJson.rank = item.rank;
		assertEquals(item.toDelimited(), fromJson.toDelimited());
		assertEquals("c", item.getKey());

		DownloadInfo parsed = new DownloadInfo();
		assertTrue(parsed.parseDelimited(item.toDelimited()));
		assertEquals(item.toDelimited(), parsed.toDelimited());
	}

	@Test
	public void refusesShortOrOutOfRangeText() {
		String text = item(42, "u", 3).toDelimited();
		// Cutting the text at the last ¦ before its final two characters drops the last field,
		// which parseDelimited rejects; replacing the ¦1¦ field with 128 gives a value it refuses
		// as out of range.
		assertFalse(new DownloadInfo().parseDelimited(text.substring(0, text.lastIndexOf("¦", text.length() - 2))));
		assertFalse(new DownloadInfo().parseDelimited(text.replaceFirst("¦1¦", "¦128¦")));
	}

	@Test
	public void countersRoundTripAndMissingKeysReadZero() throws Exception {
		DownloadCounters counters = new DownloadCounters();
		counters.successCount = 3;
		counters.failureCount = 4;
		counters.retryCount = 5;
		DownloadCounters read = new DownloadCounters();
		read.fromJson(counters.toJson());
		assertEquals(3, read.successCount);
		assertEquals(4, read.failureCount);
		assertEquals(5, read.retryCount);
		assertEquals(2, ((JSONObject) read.getJsonValue()).getInt("d"));

		// Keys absent from the JSON reset their counters to 0 instead of keeping the earlier 3 and
		// 5.
		read.fromJson(new JSONObject("{\"b\":7}"));
		assertEquals(0, read.successCount);
		assertEquals(7, read.failureCount);
		assertEquals(0, read.retryCount);
	}
}
