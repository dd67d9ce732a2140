/*
 * Runs a command-line client that loads a properties file, turns list-file lines or an OSS bucket
 * listing into file descriptors, and sends them in batches over RPC to a pool of remote migration
 * servers, with one new thread per batch. A producer thread fills a bounded queue, a dispatcher
 * thread drains it in batches of filesPerRequest and hands each batch to a per-type sender, and
 * that sender waits for a thread slot and a server connection before it starts a worker. A reload
 * thread rereads the config every ten seconds, and a status thread logs per-list progress kept in
 * Statistics. Shutdown follows three volatile flags in order: all files read, then all dispatched,
 * then all jobs done. Results such as failed, redo, not-found and unsent files are written to
 * named loggers, one line per file, in the input lists' own column layout.
 */
package com.baidu.bce.migration;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationClientMain{

    private static final Logger logger = LoggerFactory.getLogger(MigrationClientMain.class);

    /**
     * These are named loggers rather than class loggers, so the logback file loaded in parseConf
     * can route each outcome to its own output. Each line logged through them is a descriptor
     * rebuilt in listFields order.
     */
    private static final Logger srcNotFoundRecorder = LoggerFactory.getLogger("src_not_found");
    private static final Logger dstNotFoundRecorder = LoggerFactory.getLogger("dst_not_found");
    private static final Logger dstNotMatchRecorder = LoggerFactory.getLogger("dst_not_match");

    /**
     * Receives the files a server reported as failed in a successful response.
     */
    private static final Logger migrationFailedRecorder = LoggerFactory.getLogger("migrate_failed");

    /**
     * Receives every file of a batch that could not be sent, or whose request failed or returned a
     * non-success error code.
     */
    private static final Logger unsentFileRecorder = LoggerFactory.getLogger("unsent_file");

    /**
     * Receives per-list progress lines and, once a list has been fully read, its count of accepted
     * entries.
     */
    private static final Logger statusLogger= LoggerFactory.getLogger("status");

    /**
     * Receives the files a server returned in its redo list, from both migration and check
     * responses.
     */
    private static final Logger redoListRecorder  = LoggerFactory.getLogger("redo_list");

    /**
     * Cap on concurrent worker threads, enforced by waitForClientThreadLimit. parseConf overwrites
     * this default with the configured value, or with DEFAULT_THREAD_NUM when that value cannot be
     * parsed.
     */
    private int clientThreadNum = 1;

    /**
     * Counts running workers. Each sender increments it on the dispatcher thread before its worker
     * starts, and the worker decrements it as its last step.
     */
    private AtomicInteger currentThreadNum;

    /**
     * Copied unchanged into every request sent to a server.
     */
    private int serverThreadNum = 0;

    /**
     * Keyed by the trimmed "ip port" string from the config. reloadConfig changes its entries
     * under serverListLock, and getOneServer reads them under the same lock.
     */
    private Map<String, MigrationServerInfo> serverList = null;

    /**
     * Path of the task file, whose lines name the list files to read.
     */
    private String taskListPath = null;

    /**
     * Used when no -f option is given, or when its value is empty.
     */
    private String clientConfPath = "./resources/client.properties";

    private String loggerConfPath = "./resources/client_logback.xml";

    /**
     * Batch size the dispatcher waits for. The reload thread may change it while the dispatcher is
     * running.
     */
    private int filesPerRequest = 1;

    private String srcAk = null;
    private String srcSk = null;
    private String srcBucketName = null;
    private String srcEndpoint = null;
    private String dstAk = null;
    private String dstSk = null;
    private String dstBucketName = null;
    private String dstEndpoint = null;
    private String migrationStrategy = "";
    private String migrationTaskName = "default migration task name";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. It is passed through to the server in each migration
     * request.
     */
    private long blockSize = 5 * 1024 *1024L;

    /**
     * Column names from the listFormat property, split on ';'. Their order must match the columns
     * of each list line, and output lines are rebuilt in the same order.
     */
    private String[] listFields = null;

    /**
     * Column separator for list lines and rebuilt output lines. parseConf normalises it so it is
     * never empty.
     */
    private String delimiter = null;


    /**
     * Buffer between the producer and the dispatcher. The size is tracked in a separate counter
     * because ConcurrentLinkedQueue.size() walks the whole queue.
     */
    private Queue<RpcFileDescriptor> fdQueue = null;
    private AtomicInteger fdQueueSize = null;
    /**
     * Each flag is set once and read from other threads, hence volatile.
     */
    private volatile boolean isAllFilesRead = false;
    private volatile boolean isAllFilesDispatched = false;
    private volatile boolean isAllJobsDone = false;

    /**
     * Set in parseConf from the "type" property. It selects both the producer in start() and the
     * sender in dispatchFiles.
     */
    private RequestType requestType = null;

    /**
     * Worker threads keyed by request id. start() joins every thread in this map after dispatching
     * ends, and each worker removes its own entry.
     */
    private Map<String, Thread> runningThreads = null;

    /**
     * Global limits that are split evenly across servers when the server list is built. parseConf
     * replaces these defaults, with 3000 rather than 30 as the bandwidth fallback.
     */
    private int headQps = 5000;
    private int putQps = 1500;
    private int bandwidth = 30;

    /**
     * Passed as the wait limit to every RPC client created by workers.
     */
    private int clientMaxWaitTime = 3600000;

    /**
     * Milliseconds between config reload attempts.
     */
    public static final int CONF_RELOAD_INTERVAL = 10 * 1000;
    public static final int DEFAULT_THREAD_NUM = 10;
    /**
     * Key in each descriptor's aux map that holds the path of its list file. Workers use it to
     * find the list's entry in Statistics.fileListProgress.
     */
    public static final String LIST_FILE_DESCRIPTION_NAME = "__listFileName__";
    /**
     * Upper bound on fdQueueSize before putFdToQueue blocks. Parsing never leaves it below
     * filesPerRequest, so a full batch can always build up.
     */
    private int maxFileBufQueueSize = 10000;
    /**
     * Maximum number of requests getOneServer lets any single server hold at once.
     */
    private int maxConnectionsPerServer = 1;

    /**
     * Starts at 0, so the first reload, ten seconds after start, rereads any existing config file,
     * because its modification time is positive.
     */
    private long confFileLastReloadTime = 0L;

    /**
     * Only -v and -f are recognised. -v prints the version and returns without reading any config,
     * and an unparsable command line exits with status -1.
     */
    public static void main(String[] argv){

        String clientConfPath = "";

        CommandLineParser cmdLineParser = new DefaultParser();
        Options opts = new Options();
        CommandLine cmdLine = null;

        opts.addOption("v", "version");
        opts.addOption("f", true, "client config file path");
        try {
            cmdLine = cmdLineParser.parse(opts, argv);
        } catch (ParseException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // cmdLine is not null here, because a parse failure has already exited the process.
        if(cmdLine.hasOption("v")) {
            Version.printClientVersion();
            return;
        }
        if(cmdLine.hasOption("f")) {
            clientConfPath = cmdLine.getOptionValue("f");
        }
        // An empty path keeps the default clientConfPath inside the constructor.
        MigrationClientMain migrationClient = new MigrationClientMain(clientConfPath);
        logger.info("start migration client main");
        migrationClient.start();
        logger.info("exit client");
    }

    /**
     * Only creates the concurrent containers and counters. The configuration is read later, by
     * start().
     */
    public MigrationClientMain(String clientConfPath) {
        if(!StringUtils.isEmpty(clientConfPath)) {
            this.clientConfPath = clientConfPath;
        }
        serverList = new ConcurrentHashMap<String, MigrationServerInfo>();
        fdQueue = new ConcurrentLinkedQueue<RpcFileDescriptor>();
        fdQueueSize = new AtomicInteger(0);
        runningThreads = new ConcurrentHashMap<String, Thread>();
        currentThreadNum = new AtomicInteger(0);
    }

    /**
     * Runs the whole job and blocks until it has finished. parseConf must run first, because the
     * threads read requestType, delimiter and listFields as soon as they start.
     */
    public void start() {
        parseConf();
        logger.info("get migration tasks from somewhere(local file)");

        logger.info("start reload thread");
        // The reload thread sleeps before each reload, so the first reload happens ten seconds
        // after start. It stops once all files are dispatched, so later config edits have no
        // effect.
        Thread confReloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isAllFilesDispatched) {
                    try {
                        Thread.sleep(CONF_RELOAD_INTERVAL);
                        reloadConfig();
                    } catch (InterruptedException e) {
                        logger.warn("sleep interrupted for auto load conf");
                    } catch (Throwable t) {
                        logger.error("caught exception when reload config: {} {}", t.getMessage(), t.getCause());
                    }
                }
            }
        });

        // The dispatcher polls every 100 ms and is the only thread that removes items from
        // fdQueue.
        Thread dispatchFilesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    // Read once per round so a concurrent reload cannot change the batch size in
                    // the middle of a batch.
                    int batchSize = filesPerRequest;
                    // putFdToQueue adds an item before it increments the counter, and this thread
                    // is the only consumer. So when the count is at least batchSize, batchSize
                    // polls all return elements.
                    if(fdQueueSize.get() >= batchSize) {
                        List<RpcFileDescriptor> files = new ArrayList<RpcFileDescriptor>();
                        for(int i = 0; i < batchSize; ++i) {
                            files.add(fdQueue.poll());
                            fdQueueSize.decrementAndGet();
                        }
                        logger.info("dispatch");
                        dispatchFiles(files);
                    } else {
                        // The flag is checked only when fewer than a full batch remain. The rest
                        // then go out as one last, smaller batch; with 25 files and a batch size
                        // of 10, that gives batches of 10, 10 and 5.
                        if(isAllFilesRead) {
                            List<RpcFileDescriptor> files = new ArrayList<RpcFileDescriptor>();
                            while(!fdQueue.isEmpty()) {
                                files.add(fdQueue.poll());
                                fdQueueSize.decrementAndGet();
                            }
                            logger.info("all file lists read, dispatch");
                            dispatchFiles(files);
                            // Setting this flag releases the wait loop in start() and ends the
                            // reload thread's loop.
                            isAllFilesDispatched = true;
                            return;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            logger.warn("error when sleep");
                        }
                    }
                }
            }
        });

        Thread genFileListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Picks the producer. The three request types that only set isAllFilesRead queue
                // nothing, so the dispatcher sends one empty final batch and stops.
                switch (requestType) {
                    case LIST_CHECK_BOS_2_BOS:
                    case LIST_CHECK_FDS_2_BOS:
                    case LIST_MIGRATE_HTTP_2_BOS:
                    case RENAME_BOS_OBJECT_BY_OBJECT_LIST:
                    case COPY_BOS_OBJECT_BY_OBJECT_LIST:
                    case MIGRATE_OSS_2_BOS_BY_LIST:
                    case MIGRATE_COS_2_BOS_BY_LIST:
                    case MIGRATE_KODO_2_BOS_BY_LIST:
                    case MIGRATE_S3_2_BOS_BY_LIST:
                    case MIGRATE_KS3_2_BOS_BY_LIST:
                    case MIGRATE_FDS_2_BOS_BY_LIST:
                    case MIGRATE_BOS_2_BOS_BY_LIST:
                        genFileListFromFile();
                        break;
                    case AK_SK_MIGRATE_OSS_TO_BOS:
                        genFileListByListingOss();
                        break;
                    case LIST_MIGRATE_BOS_2_BOS:
                    case AK_SK_BUCKET_MIGRATE_BOS_2_BOS:
                    case AK_SK_MIGRATE_BOS_2_BOS:
                        isAllFilesRead = true;
                        break;
                    default:
                        logger.error("request type not supported: {}", requestType);
                }
            }
        });

        // Every 3 s the status thread logs progress for each list and the queue size. Once
        // isAllJobsDone is set it runs three more rounds, about 9 s, and then exits.
        Thread statusShowThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while(i < 3) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        logger.warn("sleep interrupted");
                    }

                    for(Map.Entry<String, Statistics.FileListProgress> each : Statistics.fileListProgress.entrySet()) {
                        Statistics.FileListProgress progress = each.getValue();
                        // totalCount stays -1 until a list has been fully read, so a list cannot
                        // be reported finished while the producer is still reading it. For
                        // example, with a total of 200 and 200 finished, "finished" is logged once
                        // and the entry is removed.
                        if(progress.getTotalCount() >= 0 && progress.getFinishedCount() >= progress.getTotalCount()) {
                            Statistics.fileListProgress.remove(each.getKey());
                            statusLogger.info("{} {}/{} finished", each.getKey(), progress.getFinishedCount(), progress.getTotalCount());
                        } else {
                            statusLogger.info("{} {}/{}", each.getKey(), progress.getFinishedCount(), progress.getTotalCount());
                        }
                    }

                    logger.info("current running job number: {}", runningThreads.size());
                    logger.info("current fd queue size: {}", fdQueueSize.get());
                    if(isAllJobsDone) {
                        ++i;
                    }
                }
            }
        });

        genFileListThread.start();
        dispatchFilesThread.start();
        confReloadThread.start();
        statusShowThread.start();

        // The main thread polls every 3 s until the dispatcher has sent its last batch.
        while(!isAllFilesDispatched) {
            logger.info("wait for all files dispatched");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                logger.warn("sleep interrupted");
            }
        }
        logger.info("all files dispatched, wait for all the jobs done");
        // A ConcurrentHashMap iterator tolerates workers removing their own entries while the map
        // is being walked. Joining each thread that is still present waits for every batch sent.
        for(Map.Entry<String, Thread> each : runningThreads.entrySet()) {
            try {
                each.getValue().join();
            } catch (InterruptedException e) {
                logger.error("wait for all threads quit error: {}", each.getKey());
            }
        }
        logger.info("all jobs done! wait for all threads exit");
        try {
            // The producer and dispatcher have already finished by this point, and the reload
            // thread exits within one interval. isAllJobsDone is set only after these joins, so
            // the status thread is the last to end.
            dispatchFilesThread.join();
            genFileListThread.join();
            confReloadThread.join();
            isAllJobsDone = true;
            statusShowThread.join();
        } catch (InterruptedException e) {
            logger.error("request thread is already interrupted when call join()");
        }
        logger.info("all threads exit gracefully");
    }

    /**
     * Keeps server selection and connection counting from interleaving with reloadConfig's changes
     * to serverList.
     */
    private Object serverListLock = new Object();

    /**
     * Blocks until some available server has fewer than maxConnectionsPerServer open requests, and
     * returns the first such server in map order. The count is raised inside the lock, so two
     * callers cannot both take the last slot. If no server qualifies it retries every 5 s. For
     * example, with two servers, a limit of 1 and both busy, it waits until a worker calls
     * decConnectionNum.
     */
    private MigrationServerInfo getOneServer() {
        while(true) {
            synchronized (serverListLock) {
                MigrationServerInfo serverInfo = null;
                int cnt = 0;
                for(Map.Entry<String, MigrationServerInfo> each : serverList.entrySet()) {
                    MigrationServerInfo tmp = each.getValue();
                    // Servers are marked unavailable when a worker fails to connect to them. Only
                    // reloadConfig marks them available again, and only if they are still listed.
                    if(!tmp.isAvailable()) {
                        ++cnt;
                        logger.warn("unavailable server: {}", tmp.getName());
                        continue;
                    }
                    if(serverInfo == null) {
                        if(tmp.getConnectionNum() < this.maxConnectionsPerServer) {
                            serverInfo = tmp;
                        }
                    }
                }
                logger.info("found {} unavailable servers", cnt);
                if(serverInfo != null) {
                    serverInfo.incConnectionNum();
                    return serverInfo;
                }
            }

            logger.info("not enough available server(connections), total {} * {} connection(s)", serverList.size(), maxConnectionsPerServer);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                logger.warn("sleep error, thread interrupted");
            }
        }
    }

    /**
     * Runs on the dispatcher thread. Each sender blocks until a thread slot and a server
     * connection are free, which stalls the dispatcher and, through the queue bound, the producer.
     */
    private void dispatchFiles(List<RpcFileDescriptor> files) {
        switch (requestType) {
            case LIST_CHECK_BOS_2_BOS:
                checkBos2BosByList(files);
                break;
            case LIST_CHECK_FDS_2_BOS:
                checkFds2BosByList(files);
                break;
            case LIST_MIGRATE_HTTP_2_BOS:
                migrateHttp2Bos(files, migrationStrategy);
                break;
            case RENAME_BOS_OBJECT_BY_OBJECT_LIST:
                renameBosObjects(files, migrationStrategy);
                break;
            case COPY_BOS_OBJECT_BY_OBJECT_LIST:
                copyBosObjects(files, migrationStrategy);
                break;
            case MIGRATE_OSS_2_BOS_BY_LIST:
            case AK_SK_MIGRATE_OSS_TO_BOS:
                migrateOss2Bos(files, migrationStrategy);
                break;
            case MIGRATE_COS_2_BOS_BY_LIST:
                migrateCos2Bos(files, migrationStrategy);
                break;
            case MIGRATE_KODO_2_BOS_BY_LIST:
                migrateKodo2Bos(files, migrationStrategy);
                break;
            case MIGRATE_S3_2_BOS_BY_LIST:
                migrateS32Bos(files, migrationStrategy);
                break;
            case MIGRATE_KS3_2_BOS_BY_LIST:
                migrateKS32Bos(files, migrationStrategy);
                break;
            case MIGRATE_FDS_2_BOS_BY_LIST:
                migrateFds2Bos(files, migrationStrategy);
                break;
            case MIGRATE_BOS_2_BOS_BY_LIST:
                migrateBos2Bos(files, migrationStrategy);
                break;
            case LIST_MIGRATE_BOS_2_BOS:
                break;
            default:
                logger.error("request type not supported: {}", requestType);
        }
    }

    /**
     * Sends one request to one server and records the outcome. It calls the
     * MigrationService.Client method whose name equals migrationMethod through reflection, so each
     * sender only has to supply that name.
     */
    class MigrationProcess implements Runnable {

        private MigrationServerInfo serverInfo;
        private MigrationRequest req;
        private String migrationMethod;

        public MigrationProcess(String migrationMethod, MigrationServerInfo serverInfo, MigrationRequest req) {
            this.migrationMethod = migrationMethod;
            this.serverInfo = serverInfo;
            this.req = req;
        }

        @Override
        public void run() {
            try {
                MigrationService.Client client = null;
                // The server's share of the limits is copied into the request when it is sent, so
                // a reload between dispatch and send is picked up.
                req.setHeadQps(serverInfo.getHeadQps());
                req.setPutQps(serverInfo.getPutQps());
                req.setBandwidth(serverInfo.getBandwidth());
                try {
                    client = MigrationClient.genNonblockingRpcClient(serverInfo.getIp(), serverInfo.getPort(), clientMaxWaitTime);
                } catch (Exception e) {
                    // A failed connection marks the server unavailable, so getOneServer skips it
                    // from then on.
                    serverInfo.setAvailable(false);
                    logger.error("failed to connect to server {}:{}, error: {}", serverInfo.getIp(), serverInfo.getPort(), e.getMessage());
                    throw new Exception(e.getMessage());
                }
                long timeBegin = System.currentTimeMillis();
                MigrationResponse res = null;
                boolean invoked = false;
                // Takes the first declared method with a matching name. Overloads are not told
                // apart, and getDeclaredMethods returns methods in no fixed order.
                for(Method m : MigrationService.Client.class.getDeclaredMethods()) {
                    if(m.getName().equals(migrationMethod)) {
                        m.setAccessible(true);
                        res = (MigrationResponse) m.invoke(client, req);
                        invoked = true;
                        break;
                    }
                }
                if(!invoked) {
                    logger.warn(migrationMethod + " not invoked, method not found");
                    throw new Exception(migrationMethod + " not invoked, method not found");
                }
                long timeEnd = System.currentTimeMillis();
                // Any error code other than SUCCESS sends the whole batch to the unsent recorder,
                // and the response's lists are not read.
                if(res.getErrorCode() != Constants.ErrorCode.SUCCESS) {
                    logger.warn("server returns with error, errorCode {}, errorMsg {}", res.getErrorCode(), res.getErrorMsg());
                    recordUnsentFiles(req.getFiles());
                } else {
                    logger.info("finished migration {}, response from {}, total {}, totalSize {}, success {}, failed {}, redo {}, time elapsed {} s",
                            res.getRequestId(), serverInfo.getName(), res.getTotalNum(), res.getTotalSize(),
                            res.getSuccessNum(), res.getFailureNum(), res.getRedoListSize(), (timeEnd - timeBegin) / 1000d);
                    recordSrcNotFoundList(res.getSrcNotFoundList());
                    recordFailedList(res.getFailedFileList());
                    recordRedoList(res.getRedoList());
                }
            } catch (Exception e) {
                // The stack frames are joined into one log line. The trace is also printed to
                // stderr.
                StringBuilder sb = new StringBuilder();
                for(StackTraceElement each : e.getStackTrace()) {
                    sb.append(each.toString());
                }
                logger.error("error occurs when " + migrationMethod +", request id {}\n{}", req.getRequestId(), sb.toString());
                e.printStackTrace();
                recordUnsentFiles(req.getFiles());
            }finally {
                for(RpcFileDescriptor each : req.getFiles()) {
                    Statistics.fileListProgress.get(each.getAuxDescriptions().get(LIST_FILE_DESCRIPTION_NAME)).addFinishedCount(1);
                }
            }

            // Releases the request's registration, the server connection and the thread slot.
            // These steps run after the try block, so they follow both success and caught
            // failures.
            runningThreads.remove(req.getRequestId());
            serverInfo.decConnectionNum();
            currentThreadNum.decrementAndGet();
        }
    }

    /**
     * Each request gets a fresh random UUID as its id, and that id also keys runningThreads. Head
     * QPS, put QPS and bandwidth are left for the worker to fill from the chosen server.
     */
    private MigrationRequest createMigrationRequest(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = new MigrationRequest();
        req.setRequestId(UUID.randomUUID().toString());
        req.setFiles(files);
        req.setMigrationStrategy(migrationStrategy);
        req.setSrcAk(srcAk);
        req.setSrcSk(srcSk);
        req.setDstAk(dstAk);
        req.setDstSk(dstSk);
        req.setSrcBucketName(srcBucketName);
        req.setDstBucketName(dstBucketName);
        req.setSrcEndpoint(srcEndpoint);
        req.setDstEndpoint(dstEndpoint);
        req.setMigrationTaskName(migrationTaskName);
        req.setServerThreadNum(serverThreadNum);
        req.setVersion(Version.CLIENT_VERSION);
        req.setBlockSize(blockSize);
        return req;
    }

    /**
     * The pattern shared by the migration senders: wait for a thread slot, take a server
     * connection, count the thread, register it, then start it. The server-side method called is
     * migrateFromBos2Bos.
     */
    private void migrateBos2Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin bos 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        // Incremented here, before the worker starts, so the next waitForClientThreadLimit call
        // already counts this slot.
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromBos2Bos", serverInfo, req));
        // The thread is registered before it starts, so the worker's own removal always comes
        // after this put.
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Serves both the list-driven OSS type and the bucket-listing OSS type. The steps match
     * migrateBos2Bos, and the server method is migrateFromOss2Bos.
     */
    private void migrateOss2Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();

        logger.info("begin oss 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromOss2Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method migrateFromCos2Bos.
     */
    private void migrateCos2Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin cos 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromCos2Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method migrateFromKodo2Bos.
     */
    private void migrateKodo2Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin kodo 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromKodo2Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method migrateFromS32Bos.
     */
    private void migrateS32Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin s3 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromS32Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method migrateFromKS32Bos.
     */
    private void migrateKS32Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin ks3 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromKS32Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method migrateFromFds2Bos.
     */
    private void migrateFds2Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin fds 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromFds2Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Builds a check request directly instead of through createMigrationRequest, with a fixed
     * check method and task name and without a put QPS. The worker calls checkBos2Bos directly and
     * writes the source-not-found, destination-not-found, destination-not-match and redo lists to
     * their recorders.
     */
    private void checkBos2BosByList(List<RpcFileDescriptor> files) {
        final MigrationCheckRequest req = new MigrationCheckRequest();
        UUID uuid = UUID.randomUUID();
        req.setRequestId(uuid.toString());
        req.setFiles(files);
        req.setCheckMethod("MD5_OR_PARTIAL_CONTENT");
        req.setSrcAk(srcAk);
        req.setSrcSk(srcSk);
        req.setDstAk(dstAk);
        req.setDstSk(dstSk);
        req.setSrcBucketName(srcBucketName);
        req.setDstBucketName(dstBucketName);
        req.setSrcEndpoint(srcEndpoint);
        req.setDstEndpoint(dstEndpoint);
        req.setMigrationTaskName("bos2bos check");
        req.setServerThreadNum(serverThreadNum);

        // Unlike the migration senders, this takes a server connection before waiting for a thread
        // slot, so the connection is held while it waits.
        final MigrationServerInfo serverInfo = getOneServer();

        req.setHeadQps(serverInfo.getHeadQps());
        req.setBandwidth(serverInfo.getBandwidth());

        waitForClientThreadLimit();

        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("send check request to server {}, request id {}", serverInfo.getName(), req.getRequestId());
                    MigrationService.Client client = null;

                    try {
                        client = MigrationClient.genNonblockingRpcClient(serverInfo.getIp(), serverInfo.getPort(), clientMaxWaitTime);
                    } catch (Exception e) {
                        serverInfo.setAvailable(false);
                        throw new Exception("connect to server " + serverInfo.getName() + " " + e.getMessage());
                    }
                    MigrationCheckResponse res = client.checkBos2Bos(req);
                    logger.info("check finished: response from {}, total {}, src not found {}, dst not found {}, dst not match {}, request id {}",
                            serverInfo.getName(), res.getTotalNum(), res.getSrcNotFoundNum(), res.getDstNotFoundNum(),
                            res.getDstNotMatchNum(), res.getRequestId());

                    // Each descriptor is rebuilt from its aux map in listFields order. The last
                    // character is then cut off, which removes the trailing delimiter when the
                    // delimiter is one character long; for example, fields key and size with a tab
                    // give "a\t10\t" and then "a\t10".
                    for(RpcFileDescriptor each : res.getSrcNotFoundList()) {
                        Map<String, String> desc = each.getAuxDescriptions();
                        StringBuilder sb = new StringBuilder();
                        for(String field : listFields) {
                            sb.append(desc.get(field)).append(delimiter);
                        }
                        srcNotFoundRecorder.info("{}", sb.substring(0, sb.length() - 1));
                    }
                    for(RpcFileDescriptor each : res.getDstNotFoundList()) {
                        Map<String, String> desc = each.getAuxDescriptions();
                        StringBuilder sb = new StringBuilder();
                        for(String field : listFields) {
                            sb.append(desc.get(field)).append(delimiter);
                        }
                        dstNotFoundRecorder.info("{}", sb.substring(0, sb.length() - 1));
                    }
                    for(RpcFileDescriptor each : res.getDstNotMatchList()) {
                        Map<String, String> desc = each.getAuxDescriptions();
                        StringBuilder sb = new StringBuilder();
                        for(String field : listFields) {
                            sb.append(desc.get(field)).append(delimiter);
                        }
                        dstNotMatchRecorder.info("{}", sb.substring(0, sb.length() - 1));
                    }

                    // Redo entries from a check go to the same recorder as those from migrations.
                    recordRedoList(res.getRedoList());

                } catch (Exception e) {
                    logger.error("error when call bos 2 bos check: {} {}", e.getCause(), e.getMessage());
                    // Here the whole input batch counts as unsent, including files the server may
                    // already have checked.
                    recordUnsentFiles(files);
                } finally {
                    for(RpcFileDescriptor each : req.getFiles()) {
                        Statistics.fileListProgress.get(each.getAuxDescriptions().get(LIST_FILE_DESCRIPTION_NAME)).addFinishedCount(1);
                    }
                }
                // Uses the captured uuid, which equals the id registered in runningThreads.
                runningThreads.remove(uuid.toString());
                serverInfo.decConnectionNum();
                currentThreadNum.decrementAndGet();
            }
        });

        runningThreads.put(uuid.toString(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same as checkBos2BosByList except that it calls checkFds2Bos and uses the task name "fds2bos
     * check".
     */
    private void checkFds2BosByList(List<RpcFileDescriptor> files) {
        final MigrationCheckRequest req = new MigrationCheckRequest();
        UUID uuid = UUID.randomUUID();
        req.setRequestId(uuid.toString());
        req.setFiles(files);
        req.setCheckMethod("MD5_OR_PARTIAL_CONTENT");
        req.setSrcAk(srcAk);
        req.setSrcSk(srcSk);
        req.setDstAk(dstAk);
        req.setDstSk(dstSk);
        req.setSrcBucketName(srcBucketName);
        req.setDstBucketName(dstBucketName);
        req.setSrcEndpoint(srcEndpoint);
        req.setDstEndpoint(dstEndpoint);
        req.setMigrationTaskName("fds2bos check");
        req.setServerThreadNum(serverThreadNum);
        final MigrationServerInfo serverInfo = getOneServer();
        req.setHeadQps(serverInfo.getHeadQps());
        req.setBandwidth(serverInfo.getBandwidth());
        waitForClientThreadLimit();

        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("send check request to server {}, request id {}",
                            serverInfo.getName(), req.getRequestId());
                    MigrationService.Client client = null;
                    try {
                        client = MigrationClient.genNonblockingRpcClient(serverInfo.getIp(), serverInfo.getPort(), clientMaxWaitTime);
                    } catch (Exception e) {
                        serverInfo.setAvailable(false);
                        throw new Exception("connect to server " + serverInfo.getName() + " " + e.getMessage());
                    }
                    MigrationCheckResponse res = client.checkFds2Bos(req);
                    logger.info("check finished: response from {}, total {}, src not found {}, dst not found {}, dst not match {}, request id {}",
                            serverInfo.getName(), res.getTotalNum(), res.getSrcNotFoundNum(), res.getDstNotFoundNum(),
                            res.getDstNotMatchNum(), res.getRequestId());

                    for(RpcFileDescriptor each : res.getSrcNotFoundList()) {
                        Map<String, String> desc = each.getAuxDescriptions();
                        StringBuilder sb = new StringBuilder();
                        for(String field : listFields) {
                            sb.append(desc.get(field)).append(delimiter);
                        }
                        srcNotFoundRecorder.info("{}", sb.substring(0, sb.length() - 1));
                    }
                    for(RpcFileDescriptor each : res.getDstNotFoundList()) {
                        Map<String, String> desc = each.getAuxDescriptions();
                        StringBuilder sb = new StringBuilder();
                        for(String field : listFields) {
                            sb.append(desc.get(field)).append(delimiter);
                        }
                        dstNotFoundRecorder.info("{}", sb.substring(0, sb.length() - 1));
                    }
                    for(RpcFileDescriptor each : res.getDstNotMatchList()) {
                        Map<String, String> desc = each.getAuxDescriptions();
                        StringBuilder sb = new StringBuilder();
                        for(String field : listFields) {
                            sb.append(desc.get(field)).append(delimiter);
                        }
                        dstNotMatchRecorder.info("{}", sb.substring(0, sb.length() - 1));
                    }

                    recordRedoList(res.getRedoList());

                } catch (Exception e) {
                    logger.error("error when call fds 2 bos check: {} {}", e.getCause(), e.getMessage());
                    recordUnsentFiles(files);
                } finally {
                    for(RpcFileDescriptor each : req.getFiles()) {
                        Statistics.fileListProgress.get(each.getAuxDescriptions().get(LIST_FILE_DESCRIPTION_NAME)).addFinishedCount(1);
                    }
                }
                runningThreads.remove(uuid.toString());
                serverInfo.decConnectionNum();
                currentThreadNum.decrementAndGet();
            }
        });

        runningThreads.put(uuid.toString(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Polls every 3 s until fewer workers are running than the current limit. The limit is reread
     * on every check, so a reload that raises it takes effect at once. Only the dispatcher thread
     * calls this and increments the count afterwards.
     */
    private void waitForClientThreadLimit() {
        while(currentThreadNum.get() >= clientThreadNum) {
            logger.info("current thread num {}, more than configured num {}, sleep for a while",
                    currentThreadNum.get(), clientThreadNum);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                logger.warn("sleep interrupted");
            }
        }
    }

    /**
     * Same steps as migrateBos2Bos, with the server method migrateFromHttp2Bos.
     */
    private void migrateHttp2Bos(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin http 2 bos migration with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("migrateFromHttp2Bos", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method copyBosObjects.
     */
    private void copyBosObjects(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin copy request with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("copyBosObjects", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    /**
     * Same steps as migrateBos2Bos, with the server method renameBosObjects.
     */
    private void renameBosObjects(List<RpcFileDescriptor> files, String migrationStrategy) {
        MigrationRequest req = createMigrationRequest(files, migrationStrategy);
        waitForClientThreadLimit();
        MigrationServerInfo serverInfo = getOneServer();
        logger.info("begin rename request with {} migration strategy, server: {}, request id {}",
                migrationStrategy, serverInfo.getName(), req.getRequestId());
        currentThreadNum.incrementAndGet();
        Thread clientThread = new Thread(new MigrationProcess("renameBosObjects", serverInfo, req));
        runningThreads.put(req.getRequestId(), clientThread);
        clientThread.start();
        logger.info("current running thread number {}", currentThreadNum.get());
        logger.info("fd queue size {}", fdQueueSize.get());
    }

    private boolean isNullOrEmpty(Collection<?> c) {
        if(c == null || c.isEmpty()) return true;
        return false;
    }

    /**
     * Writes one line per descriptor in the input lists' column layout, so the output has the same
     * format that parseListFileLine reads. An aux map without one of the columns produces the text
     * "null" in that column.
     */
    private void recordUnsentFiles(List<RpcFileDescriptor> files) {
        if(isNullOrEmpty(files)) return;
        StringBuilder sb = new StringBuilder();
        for(RpcFileDescriptor each : files) {
            // One buffer is reused for all descriptors and cleared before each one.
            sb.delete(0, sb.length());
            Map<String, String> desc = each.getAuxDescriptions();
            for(String field : listFields) {
                sb.append(desc.get(field)).append(delimiter);
            }
            unsentFileRecorder.info("{}", sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * Same line format as recordUnsentFiles, written to the redo recorder. A null or empty list
     * writes nothing.
     */
    private void recordRedoList(List<RpcFileDescriptor> files){
        if(isNullOrEmpty(files)) return;
        StringBuilder sb = new StringBuilder();
        for(RpcFileDescriptor each : files) {
            sb.delete(0, sb.length());
            Map<String, String> desc = each.getAuxDescriptions();
            for(String field : listFields) {
                sb.append(desc.get(field)).append(delimiter);
            }
            redoListRecorder.info("{}", sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * Same line format as recordUnsentFiles, for files a server reported as failed.
     */
    private void recordFailedList(List<RpcFileDescriptor> files){
        if(isNullOrEmpty(files)) return;
        StringBuilder sb = new StringBuilder();
        for(RpcFileDescriptor each : files) {
            sb.delete(0, sb.length());
            Map<String, String> desc = each.getAuxDescriptions();
            for(String field : listFields) {
                sb.append(desc.get(field)).append(delimiter);
            }
            migrationFailedRecorder.info("{}", sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * Same line format as recordUnsentFiles, for files missing at the source according to a
     * migration response.
     */
    private void recordSrcNotFoundList(List<RpcFileDescriptor> files) {
        if(isNullOrEmpty(files)) return;
        StringBuilder sb = new StringBuilder();
        for(RpcFileDescriptor each : files) {
            sb.delete(0, sb.length());
            Map<String, String> desc = each.getAuxDescriptions();
            for(String field : listFields) {
                sb.append(desc.get(field)).append(delimiter);
            }
           srcNotFoundRecorder.info("{}", sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * Same line format as recordUnsentFiles, written to the destination-not-found recorder.
     */
    private void recordDstNotFoundList(List<RpcFileDescriptor> files) {
        if(isNullOrEmpty(files)) return;
        StringBuilder sb = new StringBuilder();
        for(RpcFileDescriptor each : files) {
            sb.delete(0, sb.length());
            Map<String, String> desc = each.getAuxDescriptions();
            for(String field : listFields) {
                sb.append(desc.get(field)).append(delimiter);
            }
            dstNotFoundRecorder.info("{}", sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * The "type" config property must equal one of these names exactly, case included, or
     * parseConf exits.
     */
    enum RequestType {
        LIST_CHECK_BOS_2_BOS,
        LIST_CHECK_FDS_2_BOS,
        LIST_MIGRATE_BOS_2_BOS, // not implemented
        AK_SK_BUCKET_MIGRATE_BOS_2_BOS, // not implemented
        AK_SK_MIGRATE_BOS_2_BOS, // not implemented
        LIST_MIGRATE_HTTP_2_BOS,
        COPY_BOS_OBJECT_BY_OBJECT_LIST,
        RENAME_BOS_OBJECT_BY_OBJECT_LIST,
        MIGRATE_BOS_2_BOS_BY_LIST,
        MIGRATE_OSS_2_BOS_BY_LIST,
        MIGRATE_COS_2_BOS_BY_LIST,
        MIGRATE_KODO_2_BOS_BY_LIST,
        MIGRATE_S3_2_BOS_BY_LIST,
        MIGRATE_KS3_2_BOS_BY_LIST,
        MIGRATE_FDS_2_BOS_BY_LIST,
        AK_SK_MIGRATE_OSS_TO_BOS,
    }

    /**
     * Rereads the config only when the file was modified after the last reload; a missing file
     * reports a modification time of 0 and is skipped. Each numeric setting is parsed on its own
     * and keeps its old value when parsing fails, which includes a missing key, since
     * parseInt(null) throws. Strategy, credentials, delimiter, columns and type are not reloaded.
     */
    private void reloadConfig() {
        final File confFile = new File(clientConfPath);
        long lastReload = confFileLastReloadTime;   // just for log
        if (confFile == null || confFile.lastModified() <= confFileLastReloadTime) {
            return;
        }

        // The next call compares the file's modification time against this moment.
        confFileLastReloadTime = System.currentTimeMillis();
        logger.info("reload client configs, last reload time: {}", new Date(lastReload));
        Properties props = new Properties();
        try (InputStream in = new BufferedInputStream(new FileInputStream(clientConfPath))) {
            props.load(in);
        } catch (Exception e) {
            logger.error(clientConfPath + " parse config error: {}", e.getMessage());
            return;
        }
        int tmpInt;
        long tmpLong;
        try {
            tmpInt = Integer.parseInt(props.getProperty("clientThreadNum"));
            clientThreadNum = tmpInt;
            logger.info("clientThreadNum {}", clientThreadNum);
        } catch (Exception e) {
            logger.warn("parse clientThreadNum error, use original: {}", clientThreadNum );
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("serverThreadNum"));
            serverThreadNum = tmpInt;
            logger.info("serverThreadNum {}", serverThreadNum);
        } catch (Exception e) {
            logger.warn("parse serverThreadNum error, use original: {}", serverThreadNum);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("filesPerRequest"));
            filesPerRequest = tmpInt;
            logger.info("filesPerRequest {}", filesPerRequest);
        } catch (Exception e) {
            logger.warn("parse filePerRequest error, use original: {}", filesPerRequest);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("maxFileBufQueueSize"));
            maxFileBufQueueSize = tmpInt;
            // Keeps the queue bound at least as large as the batch size. Otherwise the producer
            // would block before the dispatcher's "size ≥ batch" test could ever pass.
            if(maxFileBufQueueSize < filesPerRequest) {
                logger.warn("maxFileBufQueueSize < filesPerRequest, use filesPerRequest {} as maxFileBufQueueSize", filesPerRequest);
                maxFileBufQueueSize = filesPerRequest;
            }
            logger.info("maxFileBufQueueSize {}", maxFileBufQueueSize);
        } catch (Exception e) {
            logger.warn("parse maxFileBufQueueSize error, use original value", maxFileBufQueueSize);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("maxConnectionsPerServer"));
            maxConnectionsPerServer = tmpInt;
            logger.info("maxConnectionsPerServer {}", maxConnectionsPerServer);
        } catch(Exception e) {
            logger.warn("parse maxConnectionsPerServer error use original value: {}", maxConnectionsPerServer);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("clientMaxWaitTime"));
            clientMaxWaitTime = tmpInt;
            logger.info("clientMaxWaitTime {}", clientMaxWaitTime);
        } catch(Exception e) {
            logger.warn("parse clientMaxWaitTime error use original value: {}", clientMaxWaitTime);
        }

        try {
            tmpLong = Long.parseLong(props.getProperty("blockSize"));
            blockSize = tmpLong;
            logger.info("blockSize {}", blockSize);
        } catch (Exception e) {
            logger.warn("parse blockSize error, use original value: {}", blockSize);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("headQps"));
            // The same caps as in parseConf apply: head QPS at most 5000, put QPS at most 1500,
            // bandwidth at most 3000.
            headQps = tmpInt > 5000 ? 5000 : tmpInt;
            logger.info("headQps {}",headQps);
        } catch (Exception e) {
            logger.warn("parse headQps error, use original value: {}", headQps);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("putQps"));
            putQps = tmpInt > 1500 ? 1500 : tmpInt;
            logger.info("putQps {}",putQps);
        } catch (Exception e) {
            logger.warn("parse putQps error, use original value: {}", putQps);
        }

        try {
            tmpInt = Integer.parseInt(props.getProperty("bandwidth"));
            bandwidth = tmpInt > 3000 ? 3000 : tmpInt;
            logger.info("bandwidth {}",bandwidth);
        } catch (Exception e) {
            logger.warn("parse bandwidth error, use original value: {}", bandwidth);
        }

        String serverListString = props.getProperty("serverList");
        if(StringUtils.isEmpty(serverListString)) {
            logger.warn("no servers specified in {}, clear server list", clientConfPath);
            serverList.clear();
        } else {
            // Each server receives the limits divided by the number of entries, using integer
            // division. For example, a head QPS of 5000 over 3 servers gives 1666 each, and a
            // bandwidth of 30 over 4 servers gives 7.
            String[] serverStrings = serverListString.split(";");
            int len = serverStrings.length;
            logger.info("parse new migration servers");
            // Starts from every current name and strikes each one that is still listed. Whatever
            // remains is dropped at the end.
            Set<String> servers2Remove = new HashSet<String>();
            for(String each : serverList.keySet()) {
                servers2Remove.add(each);
            }
            // The whole merge runs under the lock, so getOneServer never sees a half-updated list.
            synchronized (serverListLock) {
                for(String each : serverStrings) {
                    each = each.trim();
                    logger.info("get server {}", each);

                    // An existing entry is reused so its connection count survives the reload
                    // while workers still hold that connection.
                    if(serverList.get(each) != null) {
                        MigrationServerInfo svrInfo = serverList.get(each);
                        svrInfo.setAvailable(true);
                        svrInfo.setHeadQps(headQps / len);
                        svrInfo.setPutQps(putQps / len);
                        svrInfo.setBandwidth(bandwidth / len);
                    } else {
                        // Entries have the form "ip port" with a single space. A missing port or a
                        // non-numeric port throws here, and nothing in this method catches it.
                        String[] serverString = each.split(" ");
                        MigrationServerInfo svrInfo = new MigrationServerInfo();
                        svrInfo.setIp(serverString[0]);
                        svrInfo.setPort(Integer.parseInt(serverString[1]));
                        svrInfo.setName(each);
                        svrInfo.setAvailable(true);
                        svrInfo.setConnectionNum(0);
                        svrInfo.setHeadQps(headQps / len);
                        svrInfo.setPutQps(putQps / len);
                        svrInfo.setBandwidth(bandwidth / len);
                        serverList.put(each, svrInfo);
                    }
                    servers2Remove.remove(each);
                }
                // A worker already using a removed server keeps its own reference and still
                // decrements that server's count.
                for(String each : servers2Remove) {
                    serverList.remove(each);
                }
            }
        }
    }

    /**
     * Splits the line on the literal delimiter; Pattern.quote keeps characters such as '|' from
     * acting as regex syntax. It returns null when the column count differs from listFields, which
     * also happens when the last column is empty, because split drops trailing empty strings. For
     * example, listFormat "key;size" and the line "a/b.txt\t42" give the name a/b.txt and the size
     * 42.
     */
    private RpcFileDescriptor parseListFileLine(String listFileName, String line) {
        RpcFileDescriptor fd = new RpcFileDescriptor();
        // Size and part fields default to -1 when no matching column is present.
        fd.setSize(-1);
        fd.setPartNum(-1);
        fd.setTotalPartNum(-1);
        String[] fields = line.split(Pattern.quote(delimiter));
        if(fields.length != listFields.length) {
            logger.error("fields num not match with config file, {} {}", listFileName, line);
            return null;
        }
        Map<String, String> auxDesc = new HashMap<String, String>();
        // The aux map starts with the configured credentials and bucket names, and every column is
        // then added under its own name.
        auxDesc.put("ak", srcAk);
        auxDesc.put("sk", srcSk);
        auxDesc.put("srcAk", srcAk);
        auxDesc.put("srcSk", srcSk);
        auxDesc.put("srcBucketName", srcBucketName);
        auxDesc.put("bucketName", srcBucketName);
        auxDesc.put("dstAk", dstAk);
        auxDesc.put("dstSk", dstSk);
        auxDesc.put("dstBucketName", dstBucketName);
        // Links the descriptor to its list's progress entry, which workers update when they
        // finish.
        auxDesc.put(LIST_FILE_DESCRIPTION_NAME, listFileName);
        for(int i = 0; i < listFields.length; ++i) {
            auxDesc.put(listFields[i], fields[i]);
            // Column names are matched ignoring case. An unparsable size is logged and left at -1.
            if(StringUtils.equals(listFields[i].toLowerCase(), "size") ||
                    StringUtils.equals(listFields[i].toLowerCase(), "length")) {
                try{
                    fd.setSize(Long.parseLong(fields[i]));
                } catch (NumberFormatException e) {
                    logger.warn("parse file size error");
                }
            }else if(StringUtils.equals(listFields[i].toLowerCase(), "objectName".toLowerCase()) ||
                    StringUtils.equals(listFields[i].toLowerCase(), "Key".toLowerCase()) ||
                    StringUtils.equals(listFields[i].toLowerCase(), "objectKey".toLowerCase()) ||
                    StringUtils.equals(listFields[i].toLowerCase(), "filename") ||
                    StringUtils.equals(listFields[i].toLowerCase(), "name")){
                fd.setName(fields[i]);
            }else if(StringUtils.equals(listFields[i].toLowerCase(), "uri")){
                fd.setUri(fields[i]);
            }else if(StringUtils.equals(listFields[i].toLowerCase(), "md5")) {
                fd.setMd5(fields[i]);
            }else if(StringUtils.equals(listFields[i].toLowerCase(), "srcBucketName".toLowerCase())) {
                auxDesc.put("bucketName", fields[i]);
            }
        }
        fd.setAuxDescriptions(auxDesc);
        return fd;
    }

    /**
     * Loads the config once at startup and exits the process on an unreadable file, a logger
     * config failure, an empty strategy or an unknown type. Its fallbacks differ from the field
     * initialisers, for example 10000 files per request and a queue bound of 100000.
     */
    private void parseConf(){
        Properties props = new Properties();
        try {
            // Plain stdout is used here because logback has not yet been configured from
            // loggerConf.
            System.out.println("conf file path: " + clientConfPath);
            InputStream in = new BufferedInputStream(new FileInputStream(clientConfPath));
            props.load(in);
            in.close();
        } catch (Exception e) {
            System.out.println(clientConfPath + " parse config error");
            e.printStackTrace();
            System.exit(-1);
        }

        loggerConfPath = props.getProperty("loggerConf");
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(lc);
        // The reset drops the current appenders before the loggerConf file is applied, and the
        // named recorders get their outputs from that file.
        lc.reset();
        try {
            configurator.doConfigure(loggerConfPath);
        } catch (JoranException e) {
            System.out.println("failed to configure logger, error: " + e.getMessage() + ", exit");
            System.exit(-1);
        }

        migrationStrategy = props.getProperty("migrationStrategy");
        if(StringUtils.isEmpty(migrationStrategy)) {
            logger.error("empty migration strategy, exit", migrationStrategy);
            System.exit(-1);
        }

        migrationTaskName = props.getProperty("migrationTaskName");
        if(StringUtils.isEmpty(migrationTaskName)) {
            migrationTaskName = "migration_task_name";
            logger.error("empty migrationTaskName, use default", migrationStrategy);
        }

        taskListPath = props.getProperty("taskList");

        requestType = null;
        for(RequestType each : RequestType.values()) {
            if(StringUtils.equals(each.toString(), props.getProperty("type"))) {
                requestType = each;
                break;
            }
        }
        if(requestType == null) {
            logger.error("specified requestType is not set or not recognized: {}, exit", props.getProperty("type"));
            System.exit(-1);
        }

        // Both thread counts fall back to DEFAULT_THREAD_NUM when the property is missing or not
        // numeric.
        int tmpInt = DEFAULT_THREAD_NUM;
        try {
            tmpInt = Integer.parseInt(props.getProperty("clientThreadNum"));
        } catch (Exception e) {
            logger.warn("parse clientThreadNum error, use default value: {}", tmpInt);
        }
        clientThreadNum = tmpInt;

        tmpInt = DEFAULT_THREAD_NUM;
        try {
            tmpInt = Integer.parseInt(props.getProperty("serverThreadNum"));
        } catch (Exception e) {
            logger.warn("parse serverThreadNum error, use default server thread num", tmpInt);
        }
        serverThreadNum = tmpInt;

        tmpInt = 10000;
        try {
            tmpInt = Integer.parseInt(props.getProperty("filesPerRequest"));
        } catch (Exception e) {
            logger.warn("parse filesPerRequest error, use default value: {}", tmpInt);
        }
        filesPerRequest = tmpInt;

        tmpInt = 100000;
        try {
            tmpInt = Integer.parseInt(props.getProperty("maxFileBufQueueSize"));
        } catch (Exception e) {
            logger.warn("parse maxFileBufQueueSize error, use default value: {}", tmpInt);
        }
        maxFileBufQueueSize = tmpInt;
        // The same bound rule as in reloadConfig: the queue must be able to hold one full batch.
        if(maxFileBufQueueSize < filesPerRequest) {
            logger.warn("maxFileBufQueueSize < filesPerRequest, use filesPerRequest {} as maxFileBufQueueSize", filesPerRequest);
            maxFileBufQueueSize = filesPerRequest;
        }

        tmpInt = 3600000;
        try {
            tmpInt = Integer.parseInt(props.getProperty("clientMaxWaitTime"));
        } catch (Exception e) {
            logger.warn("parse clientMaxWaitTime error, use default value: {}", tmpInt);
        }
        clientMaxWaitTime = tmpInt;

        tmpInt = 1;
        try {
            tmpInt = Integer.parseInt(props.getProperty("maxConnectionsPerServer"));
        } catch (Exception e) {
            logger.warn("parse maxConnectionsPerServer error, use default value: {}", tmpInt);
        }
        maxConnectionsPerServer = tmpInt;

        long tmpBs = 5 * 1024 * 1024L;

        try {
            tmpBs = Long.parseLong(props.getProperty("blockSize"));
        } catch (Exception e) {
            logger.warn("parse blockSize error, use original value: {}", blockSize);
        }
        blockSize = tmpBs;

        // Missing credential, bucket and endpoint properties become empty strings rather than
        // null.
        srcAk = (props.getProperty("srcAk") == null) ? "" : props.getProperty("srcAk");
        srcSk = (props.getProperty("srcSk") == null) ? "" : props.getProperty("srcSk");
        srcBucketName = (props.getProperty("srcBucketName") == null) ? "" : props.getProperty("srcBucketName");
        srcEndpoint = (props.getProperty("srcEndpoint") == null) ? "" : props.getProperty("srcEndpoint");
        dstAk = (props.getProperty("dstAk") == null) ? "" : props.getProperty("dstAk");
        dstSk = (props.getProperty("dstSk") == null) ? "" : props.getProperty("dstSk");
        dstBucketName = (props.getProperty("dstBucketName") == null) ? "" : props.getProperty("dstBucketName");
        dstEndpoint = (props.getProperty("dstEndpoint") == null) ? "" : props.getProperty("dstEndpoint");

        // Quotes are stripped, the two-character text \t becomes a tab, "space" becomes a single
        // space, and an empty value falls back to a tab. For example, listDelimiter="\t" with its
        // quotes becomes a tab.
        delimiter = StringUtils.defaultString(props.getProperty("listDelimiter")).replace("\"", "");
        if(StringUtils.equals(delimiter, "\\t")) {
            delimiter = "\t";
        }
        if(StringUtils.equals(delimiter, "space")) {
            delimiter = " ";
        }
        if(StringUtils.isEmpty(delimiter)) {
            logger.warn("no delimiter specified, use default, space");
            delimiter = "\t";
        }
        // listFormat must be present, because getProperty returns null for a missing key and split
        // would then throw.
        listFields = props.getProperty("listFormat").split(";");

        tmpInt = 1500;
        try {
            tmpInt = Integer.parseInt(props.getProperty("putQps"));
        } catch (Exception e) {
            logger.warn("parse putQps error, use default value: {}", tmpInt);
        }
        // Values above the caps are clamped: put QPS to 1500, head QPS to 5000 and bandwidth to
        // 3000.
        putQps = (tmpInt > 1500) ? 1500 : tmpInt;

        tmpInt = 5000;
        try {
            tmpInt = Integer.parseInt(props.getProperty("headQps"));
        } catch (Exception e) {
            logger.warn("parse headQps error, use default value: {}", tmpInt);
        }
        headQps = (tmpInt > 5000) ? 5000 : tmpInt;

        tmpInt = 3000;
        try {
            tmpInt = Integer.parseInt(props.getProperty("bandwidth"));
        } catch (Exception e) {
            logger.warn("parse bandwidth error, use default value: {}", tmpInt);
        }
        bandwidth = (tmpInt > 3000) ? 3000 : tmpInt;

        logger.info("parse migration servers");
        String serverListString = props.getProperty("serverList");
        // An empty server list is only logged. getOneServer then keeps waiting until a reload adds
        // servers.
        if(StringUtils.isEmpty(serverListString)) {
            logger.error("no servers specified in {}", clientConfPath);
        } else {
            String[] serverStrings = serverListString.split(";");
            int len = serverStrings.length;
            for(String each : serverStrings) {
                each = each.trim();
                logger.info("get server {}", each);
                MigrationServerInfo svrInfo = new MigrationServerInfo();

                // Same "ip port" format and the same integer split of limits as in reloadConfig.
                // Connection counts start at zero.
                String[] serverString = each.split(" ");
                svrInfo.setIp(serverString[0]);
                svrInfo.setPort(Integer.parseInt(serverString[1]));
                svrInfo.setAvailable(true);
                svrInfo.setName(each);
                svrInfo.setHeadQps(headQps / len);
                svrInfo.setPutQps(putQps / len);
                svrInfo.setBandwidth(bandwidth / len);
                serverList.put(each, svrInfo);
            }
        }
    }

    /**
     * The task file lists one list-file path per line, and blank lines and lines starting with '#'
     * are skipped. Each list is read as UTF-8, and each line that parses is queued. A missing task
     * file ends the process, while a missing list file is logged and skipped.
     */
    private void genFileListFromFile() {
        InputStreamReader taskIsr = null;
        try {
            taskIsr = new InputStreamReader(new FileInputStream(taskListPath), "utf8");
        } catch (FileNotFoundException e) {
            logger.error("error load task file, file not exists, exit: {}", taskListPath);
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            logger.error("error load task file, encoding error, exit: {}", taskListPath);
            System.exit(-1);
        }
        BufferedReader taskBr = new BufferedReader(taskIsr);

        try {
            String listFilePath = taskBr.readLine();
            while(listFilePath != null) {
                if(StringUtils.isEmpty(listFilePath) || listFilePath.startsWith("#")) {
                    listFilePath = taskBr.readLine();
                    continue;
                }
                logger.info("read file list: {}", listFilePath);
                InputStreamReader listIsr = null;
                BufferedReader listBr = null;
                try {
                    listIsr = new InputStreamReader(new FileInputStream(listFilePath), "utf8");
                    listBr = new BufferedReader(listIsr);
                    String line = listBr.readLine();
                    long count = 0;
                    // Registered before the first descriptor is queued, so a worker finishing
                    // early can always find this entry.
                    Statistics.fileListProgress.put(listFilePath, new Statistics.FileListProgress());
                    while(line != null) {
                        if(StringUtils.isEmpty(line) || line.startsWith("#")) {
                            line = listBr.readLine();
                            continue;
                        }
                        RpcFileDescriptor fd = parseListFileLine(listFilePath, line);
                        if(fd == null) {
                            logger.warn("parser gets a null fd, file list format may not match: {} {}", listFilePath, line);
                        } else {
                            ++count;
                            putFdToQueue(fd);
                        }
                        line = listBr.readLine();
                    }
                    statusLogger.info("{} {}", listFilePath, count);
                    // Setting the total only after the whole list has been read is what lets the
                    // status thread recognise a finished list. The total counts accepted lines
                    // only.
                    Statistics.fileListProgress.get(listFilePath).setTotalCount(count);
                } catch (FileNotFoundException e1) {
                    logger.error("error load list file, file not exists: {}", listFilePath);
                }
                if(listBr != null) {
                    try {
                        listBr.close();
                    } catch (IOException e) {
                        logger.warn("close file error: {}, {}", listFilePath, e.getMessage());
                    }
                }
                if(listIsr != null) {
                    try {
                        listIsr.close();
                    } catch (IOException e) {
                        logger.warn("close file error: {}, {}", listFilePath, e.getMessage());
                    }
                }
                listFilePath = taskBr.readLine();
            }
            // Set after the last put, so the dispatcher's final drain sees every queued
            // descriptor.
            isAllFilesRead = true;
        } catch (IOException e) {
            logger.error("error read task file, exit");
            // The flag is set even after a read error, so the dispatcher still sends what it has
            // and shutdown can proceed.
            isAllFilesRead = true;
        }
        if(taskBr != null) {
            try {
                taskBr.close();
            } catch (IOException e) {
                logger.warn("close file error: {}, {}", taskListPath, e.getMessage());
            }
        }
        if(taskIsr != null) {
            try {
                taskIsr.close();
            } catch (IOException e) {
                logger.warn("close file error: {}, {}", taskListPath, e.getMessage());
            }
        }
    }

    /**
     * Pages through the source bucket 1000 keys at a time using the marker. Each key becomes a
     * two-column line that goes through parseListFileLine, so listFormat must have exactly two
     * columns. A failed listing call is retried every 3 s with no limit. Progress is tracked under
     * the bucket name followed by '/'.
     */
    private void genFileListByListingOss(){
        OSSClient oss = new OSSClient(srcEndpoint, srcAk, srcSk);
        String marker = "";
        String prefix = "";
        String listFilePath = srcBucketName + '/' + prefix;
        Statistics.fileListProgress.put(listFilePath, new Statistics.FileListProgress());
        long count = 0;
        while(true) {
            ListObjectsRequest req = new ListObjectsRequest();
            req.setBucketName(srcBucketName);
            req.setMarker(marker);
            req.setPrefix(prefix);
            req.setMaxKeys(1000);
            ObjectListing res = null;
            try {
                res = oss.listObjects(req);
            } catch (Exception e) {
                logger.error("error occurs when list object, prefix {}, marker {}, error: {}, sleep and retry",
                        StringUtils.isEmpty(prefix) ? "empty" : prefix, marker, e);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    logger.error("interrupted while sleep, {}", e1);
                }
                continue;
            }

            List<OSSObjectSummary> objSum = res.getObjectSummaries();
            logger.warn("get {} object info from oss", objSum.size());
            for (OSSObjectSummary o:objSum){
                // For example, the key "img/a.jpg" with a tab delimiter gives
                // "img/a.jpg\tdata/data/img/a.jpg".
                String line = o.getKey() + delimiter + "data/data/" + o.getKey();
                RpcFileDescriptor fd = parseListFileLine(listFilePath, line);
                if(fd == null) {
                    logger.warn("parser gets a null fd, file list format may not match: {} {}", listFilePath, line);
                    continue;
                }
                ++count;
                putFdToQueue(fd);
            }
            // An empty or null next marker ends the listing. The total is then recorded and the
            // flag set.
            marker = res.getNextMarker();
            if(StringUtils.isEmpty(marker)) {
                isAllFilesRead = true;
                statusLogger.info("{} {}", listFilePath, count);
                Statistics.fileListProgress.get(listFilePath).setTotalCount(count);
                return;
            }
        }
    }

    /**
     * Blocks the producer, checking every 10 s, while the buffer is at its bound, and ignores
     * null. The item is added before the counter is incremented, so the count never exceeds the
     * number of queued items, which the dispatcher relies on.
     */
    private void putFdToQueue(RpcFileDescriptor fd) {
        if(fd == null) return;
        while(fdQueueSize.get() >= maxFileBufQueueSize) {
            logger.info("put fd to buffer, queue is full: {}", maxFileBufQueueSize);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                logger.warn("sleep interrupted");
            }
        }
        fdQueue.add(fd);
        fdQueueSize.incrementAndGet();
    }

    /**
     * Per-server state shared by the dispatcher, the workers and the reload thread.
     */
    class MigrationServerInfo {
        private String ip;
        private int port;
        private String name;
        /**
         * Set to false after a failed connection, and set back to true only by reloadConfig.
         */
        private boolean isAvailable = true;
        /**
         * Number of requests this server currently holds. getOneServer raises it and each worker
         * lowers it when it ends.
         */
        private AtomicInteger connectionNum = new AtomicInteger();
        /**
         * This server's share of the global limits, set when the server list is built or reloaded.
         */
        private int headQps;
        private int putQps;
        private int bandwidth;

        public boolean isAvailable() {
            return isAvailable;
        }

        public void setAvailable(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }

        public int getConnectionNum() {
            return connectionNum.get();
        }

        public void setConnectionNum(int connectionNum) {
            this.connectionNum.set(connectionNum);
        }

        public int incConnectionNum() {
            return connectionNum.incrementAndGet();
        }

        public int decConnectionNum() {
            return connectionNum.decrementAndGet();
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getHeadQps() {
            return headQps;
        }

        public void setHeadQps(int hq) {
            headQps = hq;
        }

        public int getPutQps() {
            return putQps;
        }

        public void setPutQps(int pq) {
            putQps = pq;
        }

        public int getBandwidth() {
            return bandwidth;
        }

        public void setBandwidth(int bd) {
            bandwidth = bd;
        }
    }

    static class ClientConfig {
    }

    /**
     * Process-wide progress shared by the producer, the workers and the status thread.
     */
    static class Statistics {
        public static AtomicLong totalFileCount = new AtomicLong();

        /**
         * Keyed by list-file path, or by bucket name plus '/' when an OSS bucket is listed. The
         * producer adds entries, workers increment them, and the status thread removes finished
         * ones.
         */
        public static final Map<String, FileListProgress> fileListProgress = new ConcurrentHashMap<String, FileListProgress>();

        public static class FileListProgress {
            private AtomicInteger finishedCount = new AtomicInteger();

            /**
             * -1 until the producer has read the whole list.
             */
            private long totalCount = -1;

            String status = "normal";

            public FileListProgress() {
                finishedCount.set(0);
            }

            public int getFinishedCount() {
                return finishedCount.get();
            }

            /**
             * Workers call this once per file in a batch, whatever the outcome.
             */
            public int addFinishedCount(int delta) {
                return finishedCount.addAndGet(delta);
            }

            public void setFinishedCount(int finishedCount) {
                this.finishedCount.set(finishedCount);
            }

            public long getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(long totalCount) {
                this.totalCount = totalCount;
            }
        }

        public static long getTotalFileCounter() {
            return totalFileCount.get();
        }

        public static void setTotalFileCounter(long value) {
            totalFileCount.set(value);
        }

        public static long addTotalFileCounter(long delta) {
            return totalFileCount.addAndGet(delta);
        }
    }
}
