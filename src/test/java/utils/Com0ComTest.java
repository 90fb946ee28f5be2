/*
 * Tests the virtual COM pair helpers against the stub state under App.STUBS: listing, installing
 * and removing pairs, and picking a free pair. The first test removes every pair before its
 * checks. The second saves and restores the system port list and the com start.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import gui.App;
import gui.ComDialog.ComPair;
import gui.Tray;

class Com0ComTest {

    static List<String> listed() throws Exception {
        List<String> pairs = new ArrayList<>();
        for (ComPair p : Com0Com.getComs())
            pairs.add(p.com0 + "-" + p.com1);
        return pairs;
    }

    @Test
    void pairsAreListedAndRemovedByTheirPorts() throws Exception {
        App.ready();
        for (ComPair p : Com0Com.getComs())
            Com0Com.remove(p.com0, p.com1);
        assertTrue(Com0Com.getComs().isEmpty());
        Com0Com.install(16, 17);
        Com0Com.install(130, 131);
        assertEquals(List.of("16-17", "130-131"), listed());
        // Removal matches a pair in its listed order, so 17 then 16 does not remove 16-17.
        assertFalse(Com0Com.remove(17, 16));
        assertTrue(Com0Com.remove(16, 17));
        assertEquals(List.of("130-131"), listed());
        assertTrue(Com0Com.remove(130, 131));

        // More pairs than a pipe holds at once are all listed.
        StringBuilder many = new StringBuilder();
        for (int n = 0; n < 1000; n++)
            many.append(n + " " + (1000 + 2 * n) + " " + (1001 + 2 * n) + "\n");
        Path state = App.STUBS.resolve("pairs");
        Files.writeString(state, many);
        try {
            // The preemptive timeout fails the test rather than letting it hang if getComs blocks
            // on this large listing.
            List<ComPair> all = assertTimeoutPreemptively(Duration.ofSeconds(20), Com0Com::getComs);
            assertEquals(1000, all.size());
            assertEquals(2999, all.get(999).com1);
        } finally {
            Files.writeString(state, "");
        }
    }

    @Test
    void freePairSkipsPairedAndSystemPorts() throws Exception {
        App.ready();
        String[] systemPorts = Tray.confFrame.coms;
        int start = Com0Com.comStart;
        try {
            Tray.confFrame.coms = new String[] {" ", "/dev/ttyS0", "COM18"};
            ArrayList<ComPair> pairs = new ArrayList<>(List.of(new ComPair(16, 17), new ComPair(21, 20)));
            Com0Com.setComStart(16);
            // Counting up from 16: 16 and 17 are paired, 18 is taken by COM18, 19 is free, 20 and
            // 21 are paired and 22 is free. The result is {19, 22}, which need not be adjacent;
            // the blank entry and /dev/ttyS0 block nothing.
            assertArrayEquals(new int[] {19, 22}, Com0Com.getFreePair(pairs));
            Com0Com.setComStart(255);
            assertArrayEquals(new int[] {255, 256}, Com0Com.getFreePair(pairs));
            Com0Com.setComStart(256);
            // 256 is the highest number reached here, so starting at 256 leaves no second port and
            // the result is null.
            assertNull(Com0Com.getFreePair(pairs));
        } finally {
            Tray.confFrame.coms = systemPorts;
            Com0Com.setComStart(start);
        }
    }
}
