/*
 * Runs two command-line main methods of the download library and checks what they print. run swaps
 * System.out for an in-memory stream, restores it in finally even if main throws, and splits the
 * output on any line break.
 */
package downloader.api_archigenie_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class MainsTest {

    static String[] run(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString().split("\\R");
    }

    @Test
    public void testPrintsThePartnerIdsOfItsSampleUrls() {
        // Only the first seven lines are compared. The seventh is the opening line of a printed
        // script.
        String[] lines = run(() -> test.main(new String[0]));
        assertArrayEquals(new String[]{"100000000000001", "cid.g.1000000000000003", "1000000000000003",
                "100000000000004", "100000000000001", "100000000000005", "javascript:(function() {"},
                Arrays.copyOf(lines, 7));
    }

    @Test
    public void utilsMainPrintsAnOfflineThreadingId() {
        long before = System.currentTimeMillis();
        String[] lines = run(() -> Utils.main(new String[0]));
        long after = System.currentTimeMillis();
        // The last line reads "result: <id>". Shifted right by 22 bits, the id must fall between
        // the two clock readings taken around the call, so its upper bits hold the milliseconds of
        // the call.
        long id = Long.parseLong(lines[lines.length - 1].substring("result: ".length()));
        assertTrue(id >>> 22 >= before && id >>> 22 <= after);
    }
}
