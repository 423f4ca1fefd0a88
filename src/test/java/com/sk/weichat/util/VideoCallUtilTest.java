/*
 * Checks that VideoCallUtil.getSignEmoji builds exactly size entries of its comma-separated emoji
 * pool and getEncryptionKey exactly size letters or digits, with an empty string for size zero.
 */
package com.sk.weichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class VideoCallUtilTest {

    /**
     * True when text is exactly count entries of the pool, one after another.
     */
    private static boolean splitsInto(String text, List<String> pool, int count) {
        if (count == 0) {
            return text.isEmpty();
        }
        for (String entry : pool) {
            // Empty entries are skipped because they would count as an entry without consuming
            // text, so "ab" could pass as the two entries "ab" and "". Trying every matching
            // prefix lets the check back off when entries share a prefix.
            if (!entry.isEmpty() && text.startsWith(entry) && splitsInto(text.substring(entry.length()), pool, count - 1)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signEmojiIsSizeEntriesOfThePool() {
        List<String> pool = Arrays.asList(VideoCallUtil.emoji.split(","));
        String sign = VideoCallUtil.getSignEmoji(6);
        // The sign is passed as the failure message, so a failing run shows the string that did
        // not split.
        assertTrue(sign, splitsInto(sign, pool, 6));
        assertEquals("", VideoCallUtil.getSignEmoji(0));
    }

    @Test
    public void encryptionKeyIsSizeCharsOfThePool() {
        String key = VideoCallUtil.getEncryptionKey(32);
        assertEquals(32, key.length());
        assertTrue(key, key.matches("[a-zA-Z0-9]{32}"));
        assertEquals("", VideoCallUtil.getEncryptionKey(0));
    }
}
