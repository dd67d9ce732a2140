/*
 * Runs the cloud and HTTP migration entries of MigrationServiceImpl against a local StorageServer
 * that serves a temporary folder, and checks the bytes that arrive in a fresh BOS destination
 * folder. One random 1.5 MiB object is written before any test runs, under two bucket names. Each
 * test builds its request through the request helper, which points both source bucket keys at the
 * chosen bucket. Besides whole migrations, the tests check that a source shorter than its listed
 * size goes to the redo list, that a missing source is reported, and that HttpHeadDataSource reads
 * the size and byte ranges.
 */
package com.baidu.bce.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.bce.stubs.StorageServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Migrations from other clouds and HTTP, against the storage stand-in; surefire reads ../stubs/hosts. */
public class CloudMigrationTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File storage;
    private static int port;
    private static StorageServer server;
    private static StorageServer cosServer;
    /**
     * With a 1 MiB block size this object splits into parts of 1048576 and 524288 bytes.
     */
    private static byte[] data = new byte[1536 * 1024];

    /**
     * A new destination root for each test, so objects left by one test never satisfy another
     * test's assertions.
     */
    private File bos;

    @BeforeClass
    public static void startStorage() throws Exception {
        storage = tmp.newFolder("storage");
        // The fixed seed gives the same content on every run.
        new Random(3).nextBytes(data);
        TestBos.put(storage, "srcb", "dir/obj.bin", data);
        // The same bytes under the bucket name that the COS test passes.
        TestBos.put(storage, "srcb-1250000000", "dir/obj.bin", data);
        port = TestBos.freePort();
        server = StorageServer.start(port, storage);
        // A second server over the same folder listens on port 80; the COS test gives only a
        // region as its endpoint, with no host or port.
        cosServer = StorageServer.start(80, storage);
    }

    @AfterClass
    public static void stopStorage() throws Exception {
        server.close();
        cosServer.close();
    }

    @Before
    public void setUp() throws Exception {
        bos = tmp.newFolder();
    }

    private MigrationRequest request(String srcEndpoint, String bucket, RpcFileDescriptor... files) {
        // KEEP_DESTINATION leaves an existing destination object alone; each test's destination
        // starts empty, so the object is still written.
        MigrationRequest req = TestBos.request(bos, "KEEP_DESTINATION", files);
        req.setSrcEndpoint(srcEndpoint);
        // Replaces the src defaults that TestBos.rpcFd put into both bucket keys.
        for (RpcFileDescriptor each : files) {
            each.getAuxDescriptions().put("srcBucketName", bucket);
            each.getAuxDescriptions().put("bucketName", bucket);
        }
        return req;
    }

    private void assertMigrated(MigrationResponse res) throws Exception {
        // A zero failure count would also hold if nothing had been copied, so the destination
        // bytes are compared as well.
        assertEquals(0, res.getFailureNum());
        assertArrayEquals(data, TestBos.read(bos, "dst", "dir/obj.bin"));
    }

    @Test
    public void migratesFromHttp() throws Exception {
        RpcFileDescriptor fd = TestBos.rpcFd("dir/obj.bin");
        // For HTTP the URI holds the full object address, and the source endpoint stays null.
        fd.setUri("http://127.0.0.1:" + port + "/srcb/dir/obj.bin");
        assertMigrated(new MigrationServiceImpl().migrateFromHttp2Bos(request(null, "srcb", fd)));
    }

    @Test
    public void migratesFromOssByList() throws Exception {
        assertMigrated(new MigrationServiceImpl().migrateFromOss2Bos(
                request("http://127.0.0.1:" + port, "srcb", TestBos.rpcFd("dir/obj.bin"))));
    }

    @Test
    public void migratesFromS3() throws Exception {
        assertMigrated(new MigrationServiceImpl().migrateFromS32Bos(
                request("http://127.0.0.1:" + port, "srcb", TestBos.rpcFd("dir/obj.bin"))));
    }

    @Test
    public void migratesFromCos() throws Exception {
        assertMigrated(new MigrationServiceImpl().migrateFromCos2Bos(
                request("ap-test", "srcb-1250000000", TestBos.rpcFd("dir/obj.bin"))));
    }

    @Test
    public void migratesFromKs3() throws Exception {
        assertMigrated(new MigrationServiceImpl().migrateFromKS32Bos(
                request("localhost:" + port, "srcb", TestBos.rpcFd("dir/obj.bin"))));
    }

    @Test
    public void migratesFromFds() throws Exception {
        assertMigrated(new MigrationServiceImpl().migrateFromFds2Bos(
                request("cnbj0.fds.api.xiaomi.com:" + port, "srcb", TestBos.rpcFd("dir/obj.bin"))));
    }

    @Test
    public void migratesFromKodoWithSizesInTheList() throws Exception {
        RpcFileDescriptor fd = TestBos.rpcFd("dir/obj.bin");
        // The listed size equals the real length of 1572864 bytes, so the migration is expected to
        // finish with no failures.
        fd.setSize(data.length);
        assertMigrated(new MigrationServiceImpl().migrateFromKodo2Bos(
                request("http://127.0.0.1:" + port + "/srcb/", "srcb", fd)));
    }

    @Test
    public void objectShorterThanItsListedSizeIsRedoneFromOssAndS3() throws Exception {
        MigrationServiceImpl service = new MigrationServiceImpl();
        RpcFileDescriptor fd = TestBos.rpcFd("dir/obj.bin");
        // 2 MiB is listed against 1.5 MiB stored, which leaves the source 524288 bytes short; both
        // migrations must put the object in the redo list instead of writing it.
        fd.setSize(2048 * 1024);
        MigrationRequest req = request("http://127.0.0.1:" + port, "srcb", fd);
        req.setMigrationStrategy("FORCE_OVERWRITE");

        // deepCopy gives each call its own request, so the two calls share no request state.
        assertEquals(1, service.migrateFromOss2Bos(req.deepCopy()).getRedoListSize());
        assertEquals(1, service.migrateFromS32Bos(req.deepCopy()).getRedoListSize());
        // Neither call may leave a partial or padded object at the destination.
        assertFalse(new File(bos, "dst/dir/obj.bin").exists());
    }

    @Test
    public void headDataSourceReadsSizeAndRanges() throws Exception {
        HttpHeadDataSource source = new HttpHeadDataSource();
        FileDescriptor fd = new FileDescriptor();
        fd.setName("dir/obj.bin");
        fd.setUri("http://127.0.0.1:" + port + "/srcb/dir/obj.bin");

        FileDescriptor whole = source.getFileDescriptor(fd);
        assertEquals(data.length, whole.getSize());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // The two parts, read by range and joined in order, must equal the whole object.
        for (FileDescriptor part : Utils.splitFile(Arrays.asList(whole), 1024 * 1024)) {
            read.write(source.getFile(part));
        }
        assertArrayEquals(data, read.toByteArray());
    }

    @Test
    public void missingSourceObjectIsInSrcNotFoundList() throws Exception {
        MigrationResponse res = new MigrationServiceImpl().migrateFromOss2Bos(
                request("http://127.0.0.1:" + port, "srcb", TestBos.rpcFd("nothere")));
        // The missing name is reported in the source-not-found list.
        assertEquals("nothere", res.getSrcNotFoundList().get(0).getName());
    }
}
