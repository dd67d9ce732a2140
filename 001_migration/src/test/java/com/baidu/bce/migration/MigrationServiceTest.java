/*
 * Exercises MigrationServiceImpl both through an RPC server started once for the class and through
 * direct calls, with the source and destination buckets as folders under one temporary BOS root.
 * It covers list checks, copy and rename, the asynchronous client callbacks, the KEEP_DESTINATION,
 * KEEP_NEWER, FORCE_OVERWRITE and META_FORCE_OVERWRITE strategies, the redo and not-found lists,
 * and the metadata and delete migrators wired up by hand. Objects are written and read back as
 * plain files through TestBos, so each assertion checks the bytes that actually landed.
 */
package com.baidu.bce.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.CopyObjectRequest;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.google.common.util.concurrent.RateLimiter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrationServiceTest {
    /**
     * One server serves every test; the folder behind it changes per test because each request
     * carries its own endpoint.
     */
    private static int port;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File bos;

    @BeforeClass
    public static void startServer() throws Exception {
        port = TestBos.startServer();
    }

    @Before
    public void setUp() throws Exception {
        bos = tmp.newFolder("bos");
        // dst exists before each test, even when the test writes nothing to it.
        new File(bos, "dst").mkdirs();
    }

    private MigrationService.Client client() {
        // Each call makes a new client to the shared server.
        return MigrationClient.genNonblockingRpcClient("127.0.0.1", port, 60000);
    }

    private static List<String> names(List<RpcFileDescriptor> fds) {
        List<String> names = new ArrayList<String>();
        for (RpcFileDescriptor each : fds) {
            names.add(each.getName());
        }
        return names;
    }

    @Test
    public void checkBos2BosRecordsEachKindInItsList() throws Exception {
        // Five names, one per outcome: equal bytes, different bytes of different length, only in
        // source, in neither bucket, and equal length with one differing byte.
        TestBos.put(bos, "src", "same", "same".getBytes());
        TestBos.put(bos, "dst", "same", "same".getBytes());
        TestBos.put(bos, "src", "different", "source bytes".getBytes());
        TestBos.put(bos, "dst", "different", "other".getBytes());
        TestBos.put(bos, "src", "missing", "only in source".getBytes());
        TestBos.put(bos, "src", "same length", "abcd".getBytes());
        TestBos.put(bos, "dst", "same length", "abce".getBytes());
        MigrationRequest req = TestBos.request(bos, null);
        // Compares src with dst under the same root using the MD5_OR_PARTIAL_CONTENT mode, in the
        // order the names are listed.
        MigrationCheckRequest check = new MigrationCheckRequest("id", "check", "MD5_OR_PARTIAL_CONTENT",
                "ak", "sk", bos.getPath(), "src", "ak", "sk", bos.getPath(), "dst",
                Arrays.asList(TestBos.rpcFd("same"), TestBos.rpcFd("different"), TestBos.rpcFd("missing"),
                        TestBos.rpcFd("gone"), TestBos.rpcFd("same length")), 1, 100, 100000);

        MigrationCheckResponse res = client().checkBos2Bos(check);

        // Each name lands in exactly one outcome: same is the only success, different and same
        // length mismatch, missing has no destination, and gone has no source.
        assertEquals(1, res.getSuccessNum());
        // the same length with other bytes is told apart by reading both objects whole
        assertEquals(Arrays.asList("different", "same length"), names(res.getDstNotMatchList()));
        assertEquals(Arrays.asList("missing"), names(res.getDstNotFoundList()));
        assertEquals(Arrays.asList("gone"), names(res.getSrcNotFoundList()));
    }

    @Test
    public void copiesObjectsByList() throws Exception {
        TestBos.put(bos, "src", "a.txt", "copy me".getBytes());

        // dstObjectName gives the new key, and unlike a rename the source key stays.
        MigrationResponse res = client().copyBosObjects(TestBos.request(bos, null,
                TestBos.rpcFd("a.txt", "dstObjectName", "b.txt")));

        assertEquals(1, res.getSuccessNum());
        assertArrayEquals("copy me".getBytes(), TestBos.read(bos, "dst", "b.txt"));
        assertArrayEquals("copy me".getBytes(), TestBos.read(bos, "src", "a.txt"));
    }

    @Test
    public void renamesObjectsByList() throws Exception {
        TestBos.put(bos, "src", "old.txt", "rename me".getBytes());

        MigrationResponse res = client().renameBosObjects(TestBos.request(bos, null,
                TestBos.rpcFd("old.txt", "dstObjectName", "new.txt")));

        assertEquals(1, res.getSuccessNum());
        // A rename stays inside the src bucket and removes the old key.
        assertArrayEquals("rename me".getBytes(), TestBos.read(bos, "src", "new.txt"));
        assertFalse(new File(bos, "src/old.txt").exists());
    }

    @Test
    public void migratesThroughAsyncClientAndCallbacks() throws Exception {
        File local = tmp.newFile("local.bin");
        // 1024 + 7 bytes, an odd length, written to a local file.
        byte[] data = new byte[1024 + 7];
        new java.util.Random(2).nextBytes(data);
        Files.write(local.toPath(), data);
        RpcFileDescriptor fd = TestBos.rpcFd("up/local.bin");
        // For a local source the URI is a file path.
        fd.setUri(local.getPath());
        // The callback counts this down when the asynchronous call finishes; await gives up after
        // 60 s.
        CountDownLatch latch = new CountDownLatch(1);

        MigrationClient.genAsyncRpcClient("127.0.0.1", port, 60000).migrateFromLocal2Bos(
                TestBos.request(bos, null, fd), new MigrationClient.MigrateFromLocal2BosCallback(latch));

        assertTrue(latch.await(60, TimeUnit.SECONDS));
        assertArrayEquals(data, TestBos.read(bos, "dst", "up/local.bin"));

        // and on from BOS to BOS, through the other callback
        CountDownLatch bos2bos = new CountDownLatch(1);
        // Reads back what the first call wrote, with source bucket dst and destination bucket copy
        // set through the descriptor's aux pairs.
        MigrationClient.genAsyncRpcClient("127.0.0.1", port, 60000).migrateFromBos2Bos(
                TestBos.request(bos, null, TestBos.rpcFd("up/local.bin", "srcBucketName", "dst", "dstBucketName",
                        "copy")), new MigrationClient.MigrateFromBos2BosCallback(bos2bos));
        assertTrue(bos2bos.await(60, TimeUnit.SECONDS));
        assertArrayEquals(data, TestBos.read(bos, "copy", "up/local.bin"));
    }

    @Test
    public void strategiesDecideWhetherAnExistingObjectIsReplaced() throws Exception {
        MigrationServiceImpl service = new MigrationServiceImpl();
        TestBos.put(bos, "src", "o", "new".getBytes());
        TestBos.put(bos, "dst", "o", "old".getBytes());

        // KEEP_DESTINATION: dst already has o, so the old bytes stay.
        service.migrateFromBos2Bos(TestBos.request(bos, "KEEP_DESTINATION", TestBos.rpcFd("o")));
        assertArrayEquals("old".getBytes(), TestBos.read(bos, "dst", "o"));

        // A source time older than the destination file's, so KEEP_NEWER keeps the old bytes.
        Files.setLastModifiedTime(new File(bos, "src/o").toPath(), FileTime.fromMillis(1000000000000L));
        service.migrateFromBos2Bos(TestBos.request(bos, "KEEP_NEWER", TestBos.rpcFd("o")));
        assertArrayEquals("old".getBytes(), TestBos.read(bos, "dst", "o"));

        // A source time later than the destination file's, so KEEP_NEWER replaces it.
        Files.setLastModifiedTime(new File(bos, "src/o").toPath(), FileTime.fromMillis(9000000000000L));
        service.migrateFromBos2Bos(TestBos.request(bos, "KEEP_NEWER", TestBos.rpcFd("o")));
        assertArrayEquals("new".getBytes(), TestBos.read(bos, "dst", "o"));

        // FORCE_OVERWRITE replaces the object whatever the times are.
        TestBos.put(bos, "src", "o", "newest".getBytes());
        service.migrateFromBos2Bos(TestBos.request(bos, "FORCE_OVERWRITE", TestBos.rpcFd("o")));
        assertArrayEquals("newest".getBytes(), TestBos.read(bos, "dst", "o"));

        // META_FORCE_OVERWRITE only rewrites objects that the destination has: a missing one fails
        TestBos.put(bos, "src", "not at dst", "new".getBytes());
        MigrationResponse res = service.migrateFromBos2Bos(TestBos.request(bos, "META_FORCE_OVERWRITE",
                TestBos.rpcFd("not at dst")));
        assertEquals(1, res.getFailureNum());
        assertFalse(new File(bos, "dst/not at dst").exists());
    }

    @Test
    public void objectShorterThanItsListedSizeIsRedoneNotPadded() throws Exception {
        // Stored as 1.5 MiB but listed below as 2 MiB, which leaves it 524288 bytes short.
        TestBos.put(bos, "src", "short", new byte[1536 * 1024]);
        RpcFileDescriptor fd = TestBos.rpcFd("short");
        fd.setSize(2048 * 1024);

        MigrationResponse res = new MigrationServiceImpl().migrateFromBos2Bos(
                TestBos.request(bos, "FORCE_OVERWRITE", fd));

        assertEquals(1, res.getRedoListSize());
        // Nothing reaches dst: a short source is not padded out to the listed size.
        assertFalse(new File(bos, "dst/short").exists());
    }

    @Test
    public void missingSourceObjectIsInSrcNotFoundList() throws Exception {
        MigrationResponse res = new MigrationServiceImpl().migrateFromBos2Bos(
                TestBos.request(bos, "FORCE_OVERWRITE", TestBos.rpcFd("nowhere")));

        assertEquals(Arrays.asList("nowhere"), names(res.getSrcNotFoundList()));
    }

    @Test
    public void migratesMetadataOntoExistingObjects() throws Exception {
        // A direct BosClient over the same root, so content type and cache control can be set on
        // the source.
        BosClient client = TestBos.client(bos);
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("text/plain");
        meta.setCacheControl("max-age=60");
        new File(bos, "src").mkdirs();
        PutObjectRequest put = new PutObjectRequest("src", "m.txt", new ByteArrayInputStream("meta".getBytes()));
        put.setObjectMetadata(meta);
        client.putObject(put);
        // The destination already holds the bytes; only the metadata is to be migrated onto it.
        TestBos.put(bos, "dst", "m.txt", "meta".getBytes());

        BosDataSource source = new BosDataSource();
        source.setClient(client);
        BosMetaDataDestination destination = new BosMetaDataDestination();
        destination.setClient(client);
        FileDescriptor fd = Utils.convertRpcFd2Fd(TestBos.rpcFd("m.txt"));
        // The source list holds the descriptor returned by getFileDescriptor, not the bare one
        // converted from the RPC form.
        source.setFileList(Arrays.asList(source.getFileDescriptor(fd)));
        BosMetaMigrator migrator = new BosMetaMigrator();
        migrator.setDataSource(source);
        migrator.setDataDestination(destination);
        // init must run before migrate; the two Guava RateLimiters allow 100 and 100000 permits
        // per second.
        migrator.init(RateLimiter.create(100), RateLimiter.create(100000));

        migrator.migrate();

        assertTrue(migrator.getFailedFileList().isEmpty());
        ObjectMetadata migrated = client.getObjectMetadata("dst", "m.txt");
        assertEquals("text/plain", migrated.getContentType());
        assertEquals("max-age=60", migrated.getCacheControl());
        assertArrayEquals("meta".getBytes(), TestBos.read(bos, "dst", "m.txt"));

        // a destination whose cache control differs fails the check
        migrated.setCacheControl("max-age=999");
        // Copying the object onto itself with new metadata changes only its cache control.
        CopyObjectRequest change = new CopyObjectRequest("dst", "m.txt", "dst", "m.txt");
        change.setNewObjectMetadata(migrated);
        client.copyObject(change);
        FileDescriptor src = source.getFileDescriptor(fd);
        // verify adds each failing descriptor to the failed list and keeps the earlier entries, as
        // the second check below shows.
        migrator.verify(src);
        assertEquals(Arrays.asList(src), migrator.getFailedFileList());

        // so does a destination object that is gone
        new File(bos, "dst/m.txt").delete();
        migrator.verify(src);
        assertEquals(Arrays.asList(src, src), migrator.getFailedFileList());
    }

    @Test
    public void deleteMigratorFailsObjectsThatStillExist() throws Exception {
        TestBos.put(bos, "src", "kept", "still here".getBytes());
        BosDataSource source = new BosDataSource();
        source.setClient(TestBos.client(bos));
        DeleteMigrator migrator = new DeleteMigrator();
        migrator.setDataSource(source);
        migrator.init(RateLimiter.create(100), RateLimiter.create(100));

        // deleted was never written, so only kept, which still exists, counts as failed.
        migrator.verify(Arrays.asList(Utils.convertRpcFd2Fd(TestBos.rpcFd("kept")),
                Utils.convertRpcFd2Fd(TestBos.rpcFd("deleted"))));

        assertEquals(1, migrator.getFailedFileList().size());
        assertEquals("kept", migrator.getFailedFileList().get(0).getName());
    }
}
