/*
 * Helpers shared by the tests. They build a BosClient whose endpoint is a local folder and give
 * file-level put and read, where a bucket is a subfolder and a key a relative path. They also
 * build descriptors and requests with fixed keys and the buckets src and dst, and run a
 * MigrationServer on a daemon thread. Requests get one server thread and a 1 MiB block size, so
 * tests only set what differs.
 */
package com.baidu.bce.migration;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Test helper: a BOS folder (the stubs' BosClient) and a MigrationServer started in-process. */
public class TestBos {

    public static BosClient client(File root) {
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials("ak", "sk"));
        config.setEndpoint(root.getPath());
        return new BosClient(config);
    }

    public static void put(File root, String bucket, String key, byte[] data) throws Exception {
        // bucket/key becomes a path, so a key such as dir/obj.bin gives nested folders, created on
        // the next line.
        File file = new File(root, bucket + "/" + key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public static byte[] read(File root, String bucket, String key) throws Exception {
        return Files.readAllBytes(new File(root, bucket + "/" + key).toPath());
    }

    /**
     * aux must hold key and value pairs in turn, an even count, and its entries override the src
     * and dst defaults.
     */
    public static RpcFileDescriptor rpcFd(String name, String... aux) {
        Map<String, String> desc = new HashMap<String, String>();
        desc.put("srcBucketName", "src");
        desc.put("bucketName", "src");
        desc.put("dstBucketName", "dst");
        for (int i = 0; i < aux.length; i += 2) {
            desc.put(aux[i], aux[i + 1]);
        }
        // The uri and md5 are null, and all three numbers are -1.
        return new RpcFileDescriptor(name, null, null, -1, -1, -1, desc);
    }

    public static MigrationRequest request(File root, String strategy, RpcFileDescriptor... files) {
        MigrationRequest req = new MigrationRequest();
        req.setRequestId("test");
        req.setMigrationTaskName("test");
        req.setMigrationStrategy(strategy);
        req.setSrcAk("ak");
        req.setSrcSk("sk");
        req.setSrcEndpoint(root.getPath());
        req.setSrcBucketName("src");
        req.setDstAk("ak");
        req.setDstSk("sk");
        req.setDstEndpoint(root.getPath());
        req.setDstBucketName("dst");
        req.setServerThreadNum(1);
        req.setBlockSize(1024 * 1024L);
        req.setHeadQps(100);
        req.setPutQps(100);
        req.setBandwidth(100000);
        // Copied into an ArrayList because Arrays.asList alone is fixed-size.
        req.setFiles(new ArrayList<RpcFileDescriptor>(Arrays.asList(files)));
        return req;
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, which is released when the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** starts a MigrationServer on a free port and waits until it listens. */
    public static int startServer() throws Exception {
        int port = freePort();
        MigrationServer server = new MigrationServer();
        server.setServerPort(port);
        Thread thread = new Thread(server::start);
        // A daemon thread, so it does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // Polls up to 100 times, 100 ms apart, about 10 s in all; the first connection that
        // succeeds shows the server is listening.
        for (int i = 0; i < 100; ++i) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return port;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start");
    }
}
