/*
 * Checks LabelCodec.toLabel's bijective base-26 labels and its rejection of out-of-range numbers
 * with the number as the message.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LabelCodecTest {

	@Test
	public void labelsInBijectiveBase26() {
		assertEquals("a", LabelCodec.toLabel(1));
		assertEquals("z", LabelCodec.toLabel(26));
		// 27 = 1 × 26 + 1 gives aa, and 702 = 26 × 26 + 26 gives zz; there is no zero digit.
		assertEquals("aa", LabelCodec.toLabel(27));
		assertEquals("az", LabelCodec.toLabel(52));
		assertEquals("zz", LabelCodec.toLabel(702));
		assertEquals("AA", LabelCodec.toLabel(1027));
		// 0 and 1000 must both throw, each with the number itself as the message.
		for (int number : new int[] { 0, 1000 }) {
			try {
				LabelCodec.toLabel(number);
				fail("no throw for " + number);
			} catch (RuntimeException e) {
				assertEquals("" + number, e.getMessage());
			}
		}
	}
}
