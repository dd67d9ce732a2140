/*
 * Checks Utils.splitFile at block edges with a block size of 10. The parts of each input follow
 * one another in the result, numbered from 1, with inclusive byte ranges.
 */
package com.baidu.bce.migration;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

    private static FileDescriptor fd(long size) {
        FileDescriptor fd = new FileDescriptor();
        fd.setName("f");
        fd.setSize(size);
        return fd;
    }

    @Test
    public void splitFileAtItsEdges() {
        // Sizes 10, 11 and 25 give 1, 2 and 3 parts, six in all, at index 0, indexes 1 to 2 and
        // indexes 3 to 5.
        List<FileDescriptor> parts = Utils.splitFile(Arrays.asList(fd(10), fd(11), fd(25)), 10);
        // exactly blockSize: one part 1/1
        assertEquals(1, parts.get(0).getTotalPartNum());
        assertEquals(9, parts.get(0).getRangeEnd());
        // one byte more: parts 10 + 1
        assertEquals(2, parts.get(1).getTotalPartNum());
        assertEquals(1, parts.get(2).getSize());
        assertEquals(10, parts.get(2).getRangeStart());
        assertEquals(10, parts.get(2).getRangeEnd());
        // 25 bytes: 10, 10, 5, numbered 1..3
        assertEquals(3, parts.get(5).getPartNum());
        assertEquals(3, parts.get(5).getTotalPartNum());
        assertEquals(20, parts.get(5).getRangeStart());
        assertEquals(24, parts.get(5).getRangeEnd());
        assertEquals(5, parts.get(5).getSize());
        assertEquals(6, parts.size());
    }
}
