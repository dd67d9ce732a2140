/*
 * Drives MigrationClientMain end to end. Each test writes a key=value configuration file, starts
 * an in-process MigrationServer, and lets the client send its objects to that server. Sources are
 * either the local BOS folder or a StorageServer on a free port. Results are checked by reading
 * the destination folder or the log files the run leaves in the working directory. The last test
 * checks that both main classes print their version for -v.
 */
package com.baidu.bce.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.bce.stubs.StorageServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrationClientMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * taskList may be null, which writes the line taskList=null into the configuration.
     */
    private void runClient(int port, String type, String listFormat, String srcEndpoint, String srcBucketName,
            String taskList, File bos) throws Exception {
        File conf = tmp.newFile();
        // Source and destination keys are fixed to ak and sk, the destination is the local BOS
        // folder with bucket dst, and blockSize is 1 MiB; the Java literal writes two backslashes
        // before the t of the delimiter.
        Files.write(conf.toPath(), String.join("\n",
                "loggerConf=./resources/client_logback.xml",
                "taskList=" + taskList,
                "type=" + type,
                "migrationStrategy=KEEP_DESTINATION",
                "serverList=127.0.0.1 " + port,
                "listDelimiter=\\\\t",
                "listFormat=" + listFormat,
                "srcAk=ak", "srcSk=sk", "srcEndpoint=" + srcEndpoint, "srcBucketName=" + srcBucketName,
                "dstAk=ak", "dstSk=sk", "dstEndpoint=" + bos.getPath(), "dstBucketName=dst",
                "serverThreadNum=1", "blockSize=1048576").getBytes("utf8"));

        // main is called directly, and the assertions below read the results only after it
        // returns.
        MigrationClientMain.main(new String[] {"-f", conf.getPath()});
    }

    @Test
    public void migratesBos2BosByListThroughServer() throws Exception {
        int port = TestBos.startServer();
        File bos = tmp.newFolder("bos");
        byte[] small = "small object".getBytes("utf8");
        // One object smaller and one larger than the 1 MiB blockSize, with a seeded random body.
        byte[] large = new byte[1536 * 1024];
        new Random(1).nextBytes(large);
        TestBos.put(bos, "src", "small.txt", small);
        TestBos.put(bos, "src", "dir/large.bin", large);
        File list = tmp.newFile("list.txt");
        // The list file names one object per line, to match listFormat objectName, and the task
        // list names that list file.
        Files.write(list.toPath(), "small.txt\ndir/large.bin\n".getBytes("utf8"));
        File taskList = tmp.newFile("task_list.txt");
        Files.write(taskList.toPath(), (list.getPath() + "\n").getBytes("utf8"));

        runClient(port, "MIGRATE_BOS_2_BOS_BY_LIST", "objectName", bos.getPath(), "src", taskList.getPath(), bos);

        assertArrayEquals(small, TestBos.read(bos, "dst", "small.txt"));
        assertArrayEquals(large, TestBos.read(bos, "dst", "dir/large.bin"));
    }

    @Test
    public void migratesOssBucketListedByAkSk() throws Exception {
        int port = TestBos.startServer();
        File storage = tmp.newFolder("storage");
        File bos = tmp.newFolder("bos");
        TestBos.put(storage, "ossb", "a.txt", "first".getBytes("utf8"));
        TestBos.put(storage, "ossb", "dir/b.txt", "second".getBytes("utf8"));
        int storagePort = TestBos.freePort();
        try (StorageServer server = StorageServer.start(storagePort, storage)) {
            // No task list is given: the client gets the source bucket ossb, keys and endpoint,
            // and both objects, including the one under dir/, must arrive.
            runClient(port, "AK_SK_MIGRATE_OSS_TO_BOS", "objectName;uri", "http://127.0.0.1:" + storagePort, "ossb",
                    null, bos);
        }

        assertArrayEquals("first".getBytes("utf8"), TestBos.read(bos, "dst", "a.txt"));
        assertArrayEquals("second".getBytes("utf8"), TestBos.read(bos, "dst", "dir/b.txt"));
    }

    @Test
    public void checksFdsAgainstBosAndRecordsWhatIsMissing() throws Exception {
        int port = TestBos.startServer();
        File storage = tmp.newFolder("storage");
        File bos = tmp.newFolder("bos");
        // The nanoTime suffixes keep names unique across runs, because the log files read below
        // sit in the working directory and the test does not clear them.
        String present = "present-" + System.nanoTime();
        String missing = "missing-" + System.nanoTime();
        TestBos.put(storage, "srcb", present, "same".getBytes("utf8"));
        // The present object has the same bytes in source and destination, so it must appear in
        // neither log.
        TestBos.put(bos, "dst", present, "same".getBytes("utf8"));
        File list = tmp.newFile();
        Files.write(list.toPath(), (present + "\n" + missing + "\n").getBytes("utf8"));
        File taskList = tmp.newFile();
        Files.write(taskList.toPath(), (list.getPath() + "\n").getBytes("utf8"));
        int storagePort = TestBos.freePort();
        try (StorageServer server = StorageServer.start(storagePort, storage)) {
            runClient(port, "LIST_CHECK_FDS_2_BOS", "objectName", "cnbj0.fds.api.xiaomi.com:" + storagePort, "srcb",
                    taskList.getPath(), bos);
        }

        // The path is relative to the working directory.
        String srcNotFound = new String(Files.readAllBytes(new File("log/src_not_found").toPath()), "utf8");
        assertTrue(srcNotFound.contains(missing));
        assertFalse(srcNotFound.contains(present));
        assertFalse(new String(Files.readAllBytes(new File("log/dst_not_match").toPath()), "utf8").contains(present));
    }

    @Test
    public void printsVersions() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captures standard output, and the finally block restores it even if a main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            MigrationServerMain.main(new String[] {"-v"});
            MigrationClientMain.main(new String[] {"-v"});
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("migration server version 0.1"));
        assertTrue(buf.toString().contains("migration client version 0.1"));
    }
}
