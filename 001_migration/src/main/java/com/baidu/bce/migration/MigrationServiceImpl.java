/*
 * Implements the migration RPC service. Each handler turns one request into a source, a BOS
 * destination and Guava rate limiters, runs a migrator or checker to completion, and folds its
 * failed, redo and source-missing lists into a response. The object-store transfer handlers share
 * one pipeline: classifyFdByAkSkEndpoint groups files by credentials and endpoints; per group,
 * fdFilter heads objects on a thread pool to decide what to send under the strategy;
 * Utils.splitFile cuts the kept files into blocks; and BosMigrator transfers them. Result lists
 * and the skipped-size counter are shared across groups and filter threads, so they are
 * synchronized lists and an AtomicLong. Each handler sets the source's file list before calling
 * init, and calls init before migrate or check.
 */
package com.baidu.bce.migration;

import com.aliyun.oss.OSSClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.baidubce.auth.BceCredentials;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.google.common.util.concurrent.RateLimiter;
import com.ksyun.ks3.http.HttpClientConfig;
import com.ksyun.ks3.service.Ks3;
import com.ksyun.ks3.service.Ks3Client;
import com.ksyun.ks3.service.Ks3ClientConfig;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.region.Region;
import com.qiniu.common.Zone;
import com.qiniu.http.Client;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.util.Auth;
import com.xiaomi.infra.galaxy.fds.client.FDSClientConfiguration;
import com.xiaomi.infra.galaxy.fds.client.GalaxyFDS;
import com.xiaomi.infra.galaxy.fds.client.GalaxyFDSClient;
import com.xiaomi.infra.galaxy.fds.client.credential.BasicFDSCredential;
import com.xiaomi.infra.galaxy.fds.client.credential.GalaxyFDSCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance fields: every handler builds its own clients, limiters and result lists on
 * each call, so two concurrent RPCs share only the static logger.
 */
public class MigrationServiceImpl implements MigrationService.Iface {
    private static final Logger logger = LoggerFactory.getLogger(MigrationServiceImpl.class);

    /**
     * {@inheritDoc}
     *
     * this code is specially for local to bos
     */
    @Override
    public MigrationResponse migrateFromLocal2Bos(MigrationRequest request) throws TException {
        // Local uploads use fixed settings: 30 transfer threads and 5 MiB blocks. The request's
        // thread count, block size, strategy and head QPS are not read here, and only the
        // destination's credentials and endpoint are used.
        logger.info("migrateFromLocal2Bos, {}", request.getMigrationTaskName());
        // initialize bos migrator
        BosMigrator migrator = new BosMigrator();

        // initialize data source
        LocalDataSource dataSource = new LocalDataSource();
        List<FileDescriptor> fileList = new ArrayList<>();
        // Each incoming descriptor is replaced by what the local data source's getFileDescriptor
        // returns for it. The replacements, not the RPC descriptors, are what get split and
        // uploaded.
        for (FileDescriptor each : Utils.convertRpcFds2Fds(request.getFiles())) {
            fileList.add(dataSource.getFileDescriptor(each));
        }
        // totalNum is taken before splitting, so it counts whole files. After splitFile the list
        // may hold more entries than there are files.
        int totalNum = fileList.size();
        // split those files
        fileList = Utils.splitFile(fileList, 5 * 1024 * 1024L);
        // The list set here is the split one, with blocks of 5 * 1024 * 1024 = 5,242,880 bytes.
        // The L suffix keeps the product a long.
        dataSource.setFileList(fileList);

        // initialize data destination
        String ak = request.getDstAk();
        String sk = request.getDstSk();
        String endpoint = request.getDstEndpoint();
        BceCredentials credentials = new DefaultBceCredentials(ak, sk);
        BosClientConfiguration bosClientConfig = new BosClientConfiguration();
        // The connection timeout is 100000 ms, that is 100 seconds. Every BOS client built in this
        // class uses the same value.
        bosClientConfig.setConnectionTimeoutInMillis(100000);
        bosClientConfig.setCredentials(credentials);
        bosClientConfig.setEndpoint(endpoint);
        BosDataDestinationConfiguration destConfig = new BosDataDestinationConfiguration();
        destConfig.setBosClientConfig(bosClientConfig);
        // This handler builds the destination from a configuration object. The other handlers
        // build a BosClient themselves and pass it in with setClient.
        BosDataDestination dataDestination = new BosDataDestination(destConfig);

        // initialize migrator
        migrator.setDataSource(dataSource);
        migrator.setDataDestination(dataDestination);
        // The thread count is a constant here. The other transfer handlers take it from
        // getServerThreadNum, raised to at least one.
        migrator.setTransferThreadNum(30);

        // Guava's RateLimiter.create throws IllegalArgumentException for a rate that is zero or
        // negative, so putQps and bandwidth must be positive. Bandwidth is multiplied by 1024 to
        // give permits per second: a request bandwidth of 10 becomes 10240 permits per second.
        RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
        RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());
        // init receives the two limiters only after the source, destination and thread count are
        // set, and it is the last call before migrate.
        migrator.init(putQpsRateLimiter, bandwidthRateLimiter);

        // start migrate
        migrator.migrate();
        // The failed list is read and converted only after migrate has returned, so it holds every
        // failure of this run.
        List<RpcFileDescriptor> failedFileList = Utils.convertFds2RpcFds(migrator.getFailedFileList());

        MigrationResponse res = new MigrationResponse();
        // set failed filed list
        res.setFailedFileList(failedFileList);

        // Failures are counted by distinct uri-plus-name keys, not by list entries, so failed
        // entries sharing a key count once. Example: failed entries (uri "/d/", name "a") twice
        // and ("/d/", "b") once give failureNum 2, and with totalNum 5 succNum is 3.
        Set<String> failedFileUris = new HashSet<>();
        for (RpcFileDescriptor each : failedFileList) {
            failedFileUris.add(each.getUri() + each.getName());
        }

        int failureNum = failedFileUris.size();
        int succNum = totalNum - failureNum;

        res.setSuccessNum(succNum);
        res.setTotalNum(totalNum);
        res.setFailureNum(failureNum);

        return res;
    }

    @Override
    public MigrationResponse migrateFromBos2Bos(MigrationRequest request) throws TException {
        // Runs a BOS-to-BOS transfer. Files are grouped by both sides' credentials and endpoints;
        // each group is filtered by the strategy, split into blocks and migrated in turn. All
        // groups' results are merged into one response that counts distinct failed and redo keys.
        String requestId = request.getRequestId();

        logger.info("begin bos -> bos migration service, {}, request id {}", request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(), request.getHeadQps(), request.getBandwidth());

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        // Strategy names are matched exactly against the enum's toString, case included.
        // StringUtils.equals is null-safe, so a missing name just leaves migrationStrategy null
        // and the default below applies.
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // A thread count of zero or below is raised to one. Both the fixed pool and the
        // ThreadPoolExecutor built in fdFilter reject a maximum pool size below one.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();
        // Block sizes under 1 MiB (1,048,576 bytes) are raised to it. For example, a request with
        // 0 or 524,288 is split in 1 MiB blocks, while 8,388,608 is kept as given.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint|dstEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);

        // result containers
        long totalSize = 0;
        // Filter threads add to accumulatedSize the sizes of objects they skip because the
        // destination already has them or is newer. It is added to totalSize at the end, so the
        // reported size covers skipped data as well as data sent.
        AtomicLong accumulatedSize = new AtomicLong();
        // These lists collect results from every group and are written concurrently by fdFilter's
        // head threads, hence the synchronized wrappers. failedList is also passed to fdFilter as
        // its dstNotFound list, so META_FORCE_OVERWRITE files absent at the destination are
        // reported here.
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The group key holds six space-separated fields in the order classifyFdByAkSkEndpoint
            // writes them: source AK, SK and endpoint, then destination AK, SK and endpoint. The
            // indexes below depend on that order.
            String[] akSkEndpoint = each.getKey().split(" ");

            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];

            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];

            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());

            BceCredentials srcCredentials = new DefaultBceCredentials(srcAk, srcSk);
            BosClientConfiguration srcBosClientConfig = new BosClientConfiguration();
            srcBosClientConfig.setConnectionTimeoutInMillis(100000);
            srcBosClientConfig.setCredentials(srcCredentials);
            srcBosClientConfig.setEndpoint(srcEndpoint);
            // Clients are built fresh for each group, because each group may carry its own
            // credentials and endpoints, taken from the files' aux values.
            BosClient srcBosClient = new BosClient(srcBosClientConfig);

            BosDataSource dataSource = new BosDataSource();
            dataSource.setClient(srcBosClient);

            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);

            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);

            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // Limiters are created inside the loop, so each group gets the full requested rates.
            // Groups run one after another, so at any time only one group's limiters are active.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);

            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();

            // The migrator is configured after filtering because fdFilter needs only the source
            // and destination. The file list it reads is set on the source just before init.
            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);

            // totalSize sums the sizes of whole kept files before they are split, so each file
            // counts once. Files skipped by the filter contribute through accumulatedSize instead.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }
            // The migrator reads blocks, not files: splitFile turns files2Migrate into block
            // descriptors no larger than blockSize, and those become the source's list.
            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

            // start migrating
            bosMigrator.migrate();

            // Migrator results are appended after each group's migrate returns. The merged lists
            // can therefore hold more than one entry per file; the key sets below collapse them.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Keys join bucketName, srcBucketName and name with no separator. A missing aux value is
        // appended as the text null, and entries with equal keys count once.
        Set<String> redoFileSet   = new HashSet<>();
        // One StringBuilder is reused for every key and cleared with delete before each one is
        // built.
        StringBuilder sb = new StringBuilder();
        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }
        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }

        MigrationResponse res = new MigrationResponse();
        // successNum is the requested file count minus the distinct failed and redo keys;
        // source-missing files are not subtracted. Example: 10 files, failed keys {x} and redo
        // keys {y, z} give 10 - 1 - 2 = 7.
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileSet.size());
        res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
        // The lists returned are the merged lists as collected, not deduplicated, so their lengths
        // can exceed failureNum or the number of redo keys.
        res.setRedoList(Utils.convertFds2RpcFds(redoList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        // The reported size is the whole-file size of everything sent plus every skipped object's
        // size gathered by the filter threads.
        res.setTotalSize(totalSize + accumulatedSize.get());
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationCheckResponse checkBos2Bos(MigrationCheckRequest checkRequest) throws TException {
        // Checks a BOS-to-BOS migration by comparing each listed object at source and destination
        // with the chosen check method. One source and one destination serve the whole request;
        // there is no grouping, no strategy and no splitting.
        String requestId = checkRequest.getRequestId();

        logger.info("begin check service, {}, request id {}", checkRequest.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, headQps {}, bandwidth {}",
                checkRequest.getServerThreadNum(), checkRequest.getHeadQps(), checkRequest.getBandwidth());

        // initialize data source
        String srcAk = checkRequest.getSrcAk();
        String srcSk = checkRequest.getSrcSk();
        String srcEndpoint = checkRequest.getSrcEndpoint();
        BceCredentials srcBosCredentials = new DefaultBceCredentials(srcAk, srcSk);
        BosClientConfiguration srcBosClientConfig = new BosClientConfiguration();
        srcBosClientConfig.setConnectionTimeoutInMillis(100000);
        srcBosClientConfig.setCredentials(srcBosCredentials);
        srcBosClientConfig.setEndpoint(srcEndpoint);
        BosClient srcBosClient = new BosClient(srcBosClientConfig);

        // The source is a BOS client built from the request-level source credentials. Per-file aux
        // credentials are not consulted in this check.
        BosDataSource dataSource = new BosDataSource();
        dataSource.setClient(srcBosClient);

        // initialize data destination
        String dstAk = checkRequest.getDstAk();
        String dstSk = checkRequest.getDstSk();
        String dstEndpoint = checkRequest.getDstEndpoint();
        BceCredentials bosCredentials = new DefaultBceCredentials(dstAk, dstSk);
        BosClientConfiguration bosClientConfig = new BosClientConfiguration();
        bosClientConfig.setConnectionTimeoutInMillis(100000);
        bosClientConfig.setCredentials(bosCredentials);
        bosClientConfig.setEndpoint(dstEndpoint);
        BosClient bosClient = new BosClient(bosClientConfig);

        BosDataDestination dataDestination = new BosDataDestination();
        dataDestination.setClient(bosClient);

        logger.debug("size {}", checkRequest.getFiles().size());
        List<FileDescriptor> fileList = Utils.convertRpcFds2Fds(checkRequest.getFiles());
        // Bucket names already set on a file are kept, and missing ones are filled from the
        // request. srcBucketName and bucketName both default to the request's source bucket.
        for (FileDescriptor each : fileList) {
            if (StringUtils.isEmpty(each.getAuxDescription("srcBucketName"))) {
                each.addAuxDescription("srcBucketName", checkRequest.getSrcBucketName());
            }
            if (StringUtils.isEmpty(each.getAuxDescription("bucketName"))) {
                each.addAuxDescription("bucketName", checkRequest.getSrcBucketName());
            }
            if (StringUtils.isEmpty(each.getAuxDescription("dstBucketName"))) {
                each.addAuxDescription("dstBucketName", checkRequest.getDstBucketName());
            }
        }
        // check for checkMethod
        MigrationChecker.CheckMethod checkMethod = null;
        for (MigrationChecker.CheckMethod each : MigrationChecker.CheckMethod.values()) {
            if (StringUtils.equals(each.toString(), checkRequest.getCheckMethod())) {
                checkMethod = each;
                break;
            }
        }
        if (checkMethod == null) {
            logger.info("specified checkMethod is null or not recognized: {}", checkRequest.getCheckMethod());
            // use CONTENT_MD5 default, just in case
            checkMethod = MigrationChecker.CheckMethod.CONTENT_MD5;
        }
        logger.info("start check with method {}", checkMethod);

        // set up migration parameters
        int checkerThreadNum = checkRequest.getServerThreadNum();
        // As with transfers, a non-positive thread count becomes one so that the checker can run
        // at least one worker.
        if (checkerThreadNum <= 0) {
            checkerThreadNum = 1;
        }

        // Whole files are compared: this list goes to the source without splitFile, unlike the
        // transfer paths.
        dataSource.setFileList(fileList);

        MigrationChecker checker = new MigrationChecker();

        checker.setCheckerThreadNum(checkerThreadNum);
        checker.setDataSource(dataSource);
        checker.setDataDestination(dataDestination);

        // Only head QPS and bandwidth limit the check, and both must be positive for
        // RateLimiter.create. Put QPS from the request is not read here.
        RateLimiter headQpsRateLimiter = RateLimiter.create(checkRequest.getHeadQps());
        RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * checkRequest.getBandwidth());
        checker.init(headQpsRateLimiter, bandwidthRateLimiter);

        // The three result lists and the success count are read from the checker only after check
        // returns.
        checker.check(checkMethod);

        MigrationCheckResponse res = new MigrationCheckResponse();

        List<RpcFileDescriptor> dstNotFound = Utils.convertFds2RpcFds(checker.getDstNotFound());
        List<RpcFileDescriptor> srcNotFound = Utils.convertFds2RpcFds(checker.getSrcNotFound());
        List<RpcFileDescriptor> dstNotMatch = Utils.convertFds2RpcFds(checker.getDstNotMatch());

        res.setDstNotFoundList(dstNotFound);
        res.setSrcNotFoundList(srcNotFound);
        res.setDstNotMatchList(dstNotMatch);

        // totalNum is the number of files listed in the request. successNum is the checker's own
        // count rather than totalNum minus the list sizes.
        res.setTotalNum(fileList.size());
        res.setSuccessNum(checker.getSuccessNum());

        res.setDstNotFoundNum(dstNotFound.size());
        res.setSrcNotFoundNum(srcNotFound.size());
        res.setDstNotMatchNum(dstNotMatch.size());

        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end check service, request id {}", requestId);
        return res;
    }

    @Override
    public MigrationCheckResponse checkFds2Bos(MigrationCheckRequest checkRequest) throws TException {
        // Same check flow as checkBos2Bos: the bucket names are filled, the method is resolved and
        // the limiters are built in the same way. The only difference is that objects are read
        // from an FDS source built from the request's source credentials and endpoint.
        String requestId = checkRequest.getRequestId();

        logger.info("begin check service, {}, request id {}", checkRequest.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, headQps {}, bandwidth {}",
                checkRequest.getServerThreadNum(), checkRequest.getHeadQps(), checkRequest.getBandwidth());

        // initialize data source
        // initialize fds client
        String srcAk = checkRequest.getSrcAk();
        String srcSk = checkRequest.getSrcSk();
        String srcEndpoint = checkRequest.getSrcEndpoint();
        // The FDS credential pairs the source AK and SK, and the endpoint goes into the client
        // configuration's constructor.
        GalaxyFDSCredential srcCredentials = new BasicFDSCredential(srcAk, srcSk);
        FDSClientConfiguration fdsConfig = new FDSClientConfiguration(srcEndpoint);
        // HTTPS and CDN download are both turned off on this client before it is built, so they
        // apply to every request it makes.
        fdsConfig.enableHttps(false);
        fdsConfig.enableCdnForDownload(false);
        GalaxyFDS srcFdsClient = new GalaxyFDSClient(srcCredentials, fdsConfig);

        FdsDataSource dataSource = new FdsDataSource();
        dataSource.setClient(srcFdsClient);

        // initialize data destination
        String dstAk = checkRequest.getDstAk();
        String dstSk = checkRequest.getDstSk();
        String dstEndpoint = checkRequest.getDstEndpoint();
        BceCredentials bosCredentials = new DefaultBceCredentials(dstAk, dstSk);
        BosClientConfiguration bosClientConfig = new BosClientConfiguration();
        bosClientConfig.setConnectionTimeoutInMillis(100000);
        bosClientConfig.setCredentials(bosCredentials);
        bosClientConfig.setEndpoint(dstEndpoint);
        BosClient bosClient = new BosClient(bosClientConfig);

        BosDataDestination dataDestination = new BosDataDestination();
        dataDestination.setClient(bosClient);

        logger.debug("size {}", checkRequest.getFiles().size());
        List<FileDescriptor> fileList = Utils.convertRpcFds2Fds(checkRequest.getFiles());
        // Missing bucket names are filled exactly as in the BOS check, with both source-side names
        // defaulting to the request's source bucket.
        for (FileDescriptor each : fileList) {
            if (StringUtils.isEmpty(each.getAuxDescription("srcBucketName"))) {
                each.addAuxDescription("srcBucketName", checkRequest.getSrcBucketName());
            }
            if (StringUtils.isEmpty(each.getAuxDescription("bucketName"))) {
                each.addAuxDescription("bucketName", checkRequest.getSrcBucketName());
            }
            if (StringUtils.isEmpty(each.getAuxDescription("dstBucketName"))) {
                each.addAuxDescription("dstBucketName", checkRequest.getDstBucketName());
            }
        }
        // check for checkMethod
        MigrationChecker.CheckMethod checkMethod = null;
        for (MigrationChecker.CheckMethod each : MigrationChecker.CheckMethod.values()) {
            if (StringUtils.equals(each.toString(), checkRequest.getCheckMethod())) {
                checkMethod = each;
                break;
            }
        }
        if (checkMethod == null) {
            logger.info("specified checkMethod is null or not recognized: {}", checkRequest.getCheckMethod());
            // use CONTENT_MD5 default, just in case
            checkMethod = MigrationChecker.CheckMethod.CONTENT_MD5;
        }
        logger.info("start check with method {}", checkMethod);

        // set up migration parameters
        int checkerThreadNum = checkRequest.getServerThreadNum();
        if (checkerThreadNum <= 0) {
            checkerThreadNum = 1;
        }

        // The source gets the whole, unsplit file list before init, and the checker works through
        // it with the configured threads.
        dataSource.setFileList(fileList);

        MigrationChecker checker = new MigrationChecker();

        checker.setCheckerThreadNum(checkerThreadNum);
        checker.setDataSource(dataSource);
        checker.setDataDestination(dataDestination);

        // Head QPS and bandwidth must be positive. Bandwidth is scaled by 1024 into permits per
        // second: 2 becomes 2048.
        RateLimiter headQpsRateLimiter = RateLimiter.create(checkRequest.getHeadQps());
        RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * checkRequest.getBandwidth());
        checker.init(headQpsRateLimiter, bandwidthRateLimiter);

        checker.check(checkMethod);

        MigrationCheckResponse res = new MigrationCheckResponse();

        List<RpcFileDescriptor> dstNotFound = Utils.convertFds2RpcFds(checker.getDstNotFound());
        List<RpcFileDescriptor> srcNotFound = Utils.convertFds2RpcFds(checker.getSrcNotFound());
        List<RpcFileDescriptor> dstNotMatch = Utils.convertFds2RpcFds(checker.getDstNotMatch());

        res.setDstNotFoundList(dstNotFound);
        res.setSrcNotFoundList(srcNotFound);
        res.setDstNotMatchList(dstNotMatch);

        res.setTotalNum(fileList.size());
        res.setSuccessNum(checker.getSuccessNum());

        res.setDstNotFoundNum(dstNotFound.size());
        res.setSrcNotFoundNum(srcNotFound.size());
        res.setDstNotMatchNum(dstNotMatch.size());

        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end check service, request id {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse migrateFromHttp2Bos(MigrationRequest request) throws TException {
        // Pulls files from HTTP URLs into one BOS destination. There is no grouping by
        // credentials, and strategy filtering is done inline here rather than in fdFilter. Only
        // FORCE_OVERWRITE and KEEP_DESTINATION are accepted; other strategies end the call with an
        // error response.
        String requestId = request.getRequestId();
        logger.info("begin http -> bos migration service, {}, request id {}", request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(), request.getHeadQps(), request.getBandwidth());

        // Only destination credentials are read, because the HTTP source needs no credentials of
        // its own.
        String dstAk = request.getDstAk();
        String dstSk = request.getDstSk();
        String dstEndpoint = request.getDstEndpoint();
        logger.info("dstAk {}, dstEnpoint {}", dstAk, dstEndpoint);

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // initialize data source
        HttpDataSource dataSource = new HttpDataSource();

        // initialize data destination
        BceCredentials bosCredentials = new DefaultBceCredentials(dstAk, dstSk);
        // The BOS client is built once, so every file in this request goes to the same destination
        // account and endpoint.
        BosClientConfiguration bosClientConfig = new BosClientConfiguration();
        bosClientConfig.setConnectionTimeoutInMillis(100000);
        bosClientConfig.setCredentials(bosCredentials);
        bosClientConfig.setEndpoint(dstEndpoint);
        BosClient bosClient = new BosClient(bosClientConfig);

        BosDataDestination dataDestination = new BosDataDestination();
        dataDestination.setClient(bosClient);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // A count of zero or below becomes one. It sizes both the head pools below and the
        // migrator's transfer threads.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // initialize migrator
        BosMigrator bosMigrator = new BosMigrator();

        bosMigrator.setTransferThreadNum(transferThreadNum);
        bosMigrator.setDataSource(dataSource);
        bosMigrator.setDataDestination(dataDestination);

        // target filelist
        List<FileDescriptor> reqFilelist = Utils.convertRpcFds2Fds(request.getFiles());

        // concurrent safe
        List<FileDescriptor> fileList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // Head threads write fileList, redoFileList and srcNotFound concurrently. redoFileList
        // later also receives the migrator's redo entries.
        List<FileDescriptor> redoFileList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());

        // initialize flow control
        RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
        // The put, head and bandwidth rates must all be positive for RateLimiter.create, even when
        // the chosen strategy does not use head QPS.
        RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
        RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

        // build the file list according to migrationStrategy
        switch (migrationStrategy) {
            // FORCE_OVERWRITE never looks at the destination. Files with a size of zero or more
            // are kept on this thread as they are; only files with a negative size are headed at
            // the source to learn it.
            case FORCE_OVERWRITE: {
                // newFixedThreadPool uses an unbounded queue, so this loop queues every head task
                // at once without blocking.
                ExecutorService headFileThreadPool = Executors.newFixedThreadPool(transferThreadNum);

                for (final FileDescriptor fd : reqFilelist) {
                    // if length of those files are ensured
                    if (fd.getSize() >= 0) {
                        // Files kept without a head bypass the source check, so a missing URL
                        // surfaces only later, in the migrator's srcNotFound list.
                        fileList.add(fd);
                        continue;
                    }

                    // else, head src file
                    headFileThreadPool.execute(new Runnable() {
                        // dataSource and fd are captured by this anonymous class; the local is
                        // never reassigned, and fd is declared final.
                        @Override
                        public void run() {
                            FileDescriptor ret = null;
                            try {
                                // The source head result replaces the request descriptor. null
                                // means the URL has no object, while an exception leaves the state
                                // unknown and sends the original descriptor to redo.
                                ret = dataSource.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("get file basic info error add it to redoList,{}\n{}",
                                        fd, ExceptionUtils.getStackTrace(e));
                                redoFileList.add(fd);
                                return;
                            }

                            // Only descriptors returned by the head reach fileList, so the sizes
                            // summed below come from the source rather than the request.
                            if (ret == null) {
                                srcNotFound.add(fd);
                            } else {
                                fileList.add(ret);
                            }
                        }
                    });
                }

                // shutdown lets the queued heads finish. awaitTermination with Integer.MAX_VALUE
                // seconds waits in effect without limit, so fileList is complete before it is read
                // below.
                headFileThreadPool.shutdown();
                try {
                    headFileThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    logger.error("error occurs while waiting for all transfer threads end. {}", e.getMessage());
                    // If this thread is interrupted while waiting, the handler returns an error
                    // response with code -1 and no result lists.
                    return failedMigrationResponse("get file info error", -1);
                }

                break;
            }
            // KEEP_DESTINATION heads the destination first and skips any file already there. Only
            // files missing at the destination have their size resolved, exactly as in
            // FORCE_OVERWRITE.
            case KEEP_DESTINATION: {
                // Every file goes through a task here, even files with known sizes, because the
                // destination check is needed for each of them.
                ExecutorService headFileThreadPool = Executors.newFixedThreadPool(transferThreadNum);
                for (final FileDescriptor fd : reqFilelist) {
                    headFileThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileDescriptor dst = null;

                            try {
                                // Only destination heads pass through the head QPS limiter. Source
                                // heads in this handler are not throttled.
                                headQpsRateLimiter.acquire();
                                dst = dataDestination.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("failed to get dst fd {}\n{}", fd, ExceptionUtils.getStackTrace(e));
                                redoFileList.add(fd);
                                return;
                            }

                            // A null destination descriptor means absent. Unlike fdFilter, an
                            // existing destination object is skipped without adding its size to
                            // any total.
                            if (dst == null) {
                                // if length of those files are ensured
                                if (fd.getSize() >= 0) {
                                    // A file with a known size is kept without a source head. A
                                    // negative size triggers the head below.
                                    fileList.add(fd);
                                } else {
                                    // head src file
                                    FileDescriptor src = null;
                                    try {
                                        // Source head failures go to redo and null results go to
                                        // srcNotFound, mirroring the FORCE_OVERWRITE branch.
                                        src = dataSource.getFileDescriptor(fd);
                                    } catch (Exception e) {
                                        logger.warn("get src fd error: {}, {}\n{}",
                                                e.getMessage(), fd, ExceptionUtils.getStackTrace(e));
                                        redoFileList.add(fd);
                                        return;
                                    }

                                    if (null == src) {
                                        srcNotFound.add(fd);
                                    } else {
                                        fileList.add(src);
                                    }
                                }
                            } else {
                                // Skipped files appear in no result list, so they count toward
                                // successNum in the response.
                                logger.info("dst exists skip {}", fd);
                            }
                        }
                    });
                }

                headFileThreadPool.shutdown();
                try {
                    headFileThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    logger.error("error occurs while waiting for all transfer threads end. {}", e.getMessage());
                    return failedMigrationResponse("get file info error", -1);
                }

                break;
            }
            default: {
                // META_FORCE_OVERWRITE and KEEP_NEWER, which fdFilter handles, reach this branch
                // and are refused with error code -2.
                logger.error("not supported strategy {}", migrationStrategy);
                return failedMigrationResponse("not supported migraion strategy", -2);
            }
        }

        // calculate total size for further use
        long totalSize = 0;
        // totalSize covers only the files queued for transfer, using the sizes from the request or
        // from source heads.
        for (FileDescriptor fd : fileList) {
            totalSize += fd.getSize();
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();
        // Block sizes under 1 MiB are raised to 1,048,576 bytes. Larger requested values are used
        // unchanged.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // Splitting starts only after the head pool has ended and the sizes are summed, so
        // fileList is no longer being written.
        dataSource.setFileList(Utils.splitFile(fileList, blockSize));
        bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

        // start migrate
        bosMigrator.migrate();

        // failed list
        List<FileDescriptor> failedFileList = new ArrayList<>();

        // collect all filtered fd which do not exist at source
        srcNotFound.addAll(bosMigrator.getSrcNotFound());

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Duplicate failed and redo entries from the migrator are removed here by URL before
        // counting.
        Set<String> redoFileSet   = new HashSet<>();
        // Each entry's key is its encodedUrl aux value, or its uri when that is empty. Set.add
        // returns true only the first time, so failedFileList keeps the first descriptor per URL.
        // Example: entries for URLs A, A and B give failedFileList [A, B] and failureNum 2.
        for (FileDescriptor each : bosMigrator.getFailedFileList()) {
            String url = each.getAuxDescription("encodedUrl");

            if (StringUtils.isEmpty(url)) {
                url = each.getUri();
            }
            if (failedFileSet.add(url)) {
                failedFileList.add(each);
            }
        }
        // Migrator redo entries are deduplicated the same way among themselves and then appended
        // to redoFileList. That list already holds redo entries from the head phase, which are not
        // checked against this set.
        for (FileDescriptor each : bosMigrator.getRedoList()) {
            String url = each.getAuxDescription("encodedUrl");

            if (StringUtils.isEmpty(url)) {
                url = each.getUri();
            }

            if (redoFileSet.add(url)) {
                redoFileList.add(each);
            }
        }

        // success count is the requested count minus failed and redo files
        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileList.size());
        // Example: 8 requested files, 1 distinct failed URL and 2 redo entries give successNum 5.
        // Source-missing files are not subtracted.
        res.setSuccessNum(request.getFilesSize() - failedFileList.size() - redoFileList.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoFileList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedFileList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        // The size excludes skipped destination objects, because this handler keeps no
        // accumulated-size counter.
        res.setTotalSize(totalSize);
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    /**
     * prefix object names with "/" when they do not start with it
     */
    private void processObjectNameSlash(MigrationRequest request) {
        // A null request or a null file list leaves nothing to change. Each file name must be
        // non-null, since indexOf is called on it.
        if (null == request || null == request.getFiles()) {
            return;
        }

        for (RpcFileDescriptor rpcFd : request.getFiles()) {
            String name = rpcFd.getName();
            // indexOf returns something other than 0 whenever the name does not start with a
            // slash, including -1 when it contains none. "a/b" becomes "/a/b", "/a" stays as it
            // is, and an empty name becomes "/".
            if (0 != name.indexOf("/", 0)) {
                rpcFd.setName("/" + name);
            }
        }
    }

    /**
     * classify request by per AK/SK/endpoint
     * set separator ' ', use key with AK+SK in case AK is the same
     */
    private Map<String, List<FileDescriptor>> classifyFdByAkSkEndpoint(MigrationRequest request) {
        // HashMap keeps no order, so the callers migrate groups in an unspecified order.
        Map<String, List<FileDescriptor>> fdsMap = new HashMap<String, List<FileDescriptor>>();
        StringBuilder keyBuilder = new StringBuilder();
        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint|dstEndpoint
        for (RpcFileDescriptor rpcFd : request.getFiles()) {
            // Per-file aux values take precedence. Each of the six fields falls back to the
            // request-level value on its own when it is null or empty, so one file may combine its
            // own source keys with the request's destination.
            Map<String, String> desc = rpcFd.getAuxDescriptions();

            String srcAk = desc.get("srcAk");
            String srcSk = desc.get("srcSk");
            String dstAk = desc.get("dstAk");
            String dstSk = desc.get("dstSk");
            String srcEndpoint = desc.get("srcEndpoint");
            String dstEndpoint = desc.get("dstEndpoint");

            if (StringUtils.isEmpty(srcAk)) {
                srcAk = request.getSrcAk();
            }

            if (StringUtils.isEmpty(srcSk)) {
                srcSk = request.getSrcSk();
            }

            if (StringUtils.isEmpty(dstAk)) {
                dstAk = request.getDstAk();
            }

            if (StringUtils.isEmpty(dstSk)) {
                dstSk = request.getDstSk();
            }

            if (StringUtils.isEmpty(srcEndpoint)) {
                srcEndpoint = request.getSrcEndpoint();
            }

            if (StringUtils.isEmpty(dstEndpoint)) {
                dstEndpoint = request.getDstEndpoint();
            }

            // Fields are joined with single spaces in the order source AK, SK, endpoint, then
            // destination AK, SK, endpoint. Callers split the key on " " and index fields 0 to 5,
            // so each value must be non-empty and contain no space. A null value is appended as
            // the text null. Example key: "ak1 sk1 ep1 ak2 sk2 ep2".
            keyBuilder.append(srcAk).append(" ").append(srcSk).append(" ").append(srcEndpoint).append(" ");
            keyBuilder.append(dstAk).append(" ").append(dstSk).append(" ").append(dstEndpoint);

            // Files with the same six values share one list. Conversion to FileDescriptor happens
            // here, so callers receive domain descriptors grouped by key.
            List<FileDescriptor> fdList = fdsMap.get(keyBuilder.toString());
            if (null == fdList) {
                fdList = new ArrayList<FileDescriptor>();
                fdsMap.put(keyBuilder.toString(), fdList);
            }

            fdList.add(Utils.convertRpcFd2Fd(rpcFd));
            // The builder is cleared after each file, so the next key starts empty.
            keyBuilder.delete(0, keyBuilder.length());
        }

        return fdsMap;
    }

    /**
     * Builds an error response holding only the code, the message and a zero success count;
     * totals, lists and the request id stay unset. The HTTP handler uses it with -1 for an
     * interrupted wait and -2 for a refused strategy.
     */
    private MigrationResponse failedMigrationResponse(String msg, int errorCode) {
        MigrationResponse res = new MigrationResponse();
        res.setErrorCode(errorCode);
        res.setErrorMsg(msg);
        res.setSuccessNum(0);

        return res;
    }

    @Override
    public MigrationResponse copyBosObjects(MigrationRequest request) throws TException {
        // Copies objects between BOS locations through the dedicated copy migrator. There is no
        // grouping, filtering or splitting, and only request-level credentials are used.
        String requestId = request.getRequestId();
        logger.info("begin bos -> bos copy service, {}, request id {}", request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}", request.getServerThreadNum());

        // Strategy names are matched exactly; when none matches, the default here is
        // FORCE_OVERWRITE, unlike the KEEP_DESTINATION default of the transfer handlers.
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use FORCE_OVERWRITE default, just in case
            migrationStrategy = MigrationStrategy.FORCE_OVERWRITE;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // failed list
        List<FileDescriptor> failedList = new ArrayList<FileDescriptor>();
        // The copy migrator's results are copied into these lists after migrate returns.
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoFileList = Collections.synchronizedList(new ArrayList<FileDescriptor>());

        // The copy source and copy destination are attached to the migrator before their clients
        // are set; the clients are supplied further down.
        BosCopyMigrator copyMigrator = new BosCopyMigrator();

        BosCopyDataSource ds = new BosCopyDataSource();
        BosCopyDataDestination dd = new BosCopyDataDestination();

        copyMigrator.setDataSource(ds);
        copyMigrator.setDataDestination(dd);

        String srcAk = request.getSrcAk();
        String srcSk = request.getSrcSk();
        String srcEndpoint = request.getSrcEndpoint();
        BceCredentials srcBosCredentials = new DefaultBceCredentials(srcAk, srcSk);
        BosClientConfiguration srcBosClientConfig = new BosClientConfiguration();
        srcBosClientConfig.setConnectionTimeoutInMillis(100000);
        srcBosClientConfig.setCredentials(srcBosCredentials);
        srcBosClientConfig.setEndpoint(srcEndpoint);
        BosClient srcBosClient = new BosClient(srcBosClientConfig);

        String dstAk = request.getDstAk();
        String dstSk = request.getDstSk();
        String dstEndpoint = request.getDstEndpoint();
        BceCredentials dstBosCredentials = new DefaultBceCredentials(dstAk, dstSk);
        BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
        dstBosClientConfig.setConnectionTimeoutInMillis(100000);
        dstBosClientConfig.setCredentials(dstBosCredentials);
        dstBosClientConfig.setEndpoint(dstEndpoint);
        BosClient dstBosClient = new BosClient(dstBosClientConfig);

        // Source and destination each get their own client, built from the request-level AK, SK
        // and endpoint for that side.
        ds.setClient(srcBosClient);
        dd.setClient(dstBosClient);

        List<FileDescriptor> fileList = Utils.convertRpcFds2Fds(request.getFiles());
        // The converted request list goes to the source whole: no heads and no block splitting.
        ds.setFileList(fileList);

        // The server thread count is passed to the copy migrator as received.
        copyMigrator.setTransferThreadNum(request.getServerThreadNum());

        // Only put QPS and bandwidth apply to copies, and both must be positive for
        // RateLimiter.create.
        RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
        RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());
        copyMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

        // migrate returns before the failed, source-missing and redo lists are collected below.
        copyMigrator.migrate();

        // collect all failed fd in copy
        failedList.addAll(copyMigrator.getFailedFileList());
        // collect all filtered fd which do not exist at source
        srcNotFound.addAll(copyMigrator.getSrcNotFound());
        // collect all fd which will be retry
        redoFileList.addAll(copyMigrator.getRedoList());

        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedList.size());
        // Here successNum counts list entries rather than distinct keys, and it subtracts
        // source-missing files too. Example: 10 files, 1 failed, 1 redo and 2 missing give 6.
        res.setSuccessNum(fileList.size() - failedList.size() - redoFileList.size() - srcNotFound.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoFileList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        // Copies report a total size of zero, because no file sizes are gathered on this path.
        res.setTotalSize(0);
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end copy migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse renameBosObjects(MigrationRequest request) throws TException {
        // Renames objects within one BOS account and endpoint through the rename migrator, with
        // the request's source credentials. The request's destination AK, SK and endpoint are not
        // read.
        String requestId = request.getRequestId();

        logger.info("begin bos -> bos rename service, {}, request id {}", request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}", request.getServerThreadNum());

        // The default is FORCE_OVERWRITE when the name is missing or unrecognised, as in
        // copyBosObjects.
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use FORCE_OVERWRITE default, just in case
            migrationStrategy = MigrationStrategy.FORCE_OVERWRITE;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // failed list
        List<FileDescriptor> failedList = new ArrayList<FileDescriptor>();
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoFileList = Collections.synchronizedList(new ArrayList<FileDescriptor>());

        // Source and destination are attached to the migrator first; the shared client is set on
        // both further down.
        BosRenameMigrator renameMigrator = new BosRenameMigrator();

        BosRenameDataSource ds = new BosRenameDataSource();
        BosRenameDataDestination dd = new BosRenameDataDestination();

        renameMigrator.setDataSource(ds);
        renameMigrator.setDataDestination(dd);

        String ak = request.getSrcAk();
        String sk = request.getSrcSk();
        String endpoint = request.getSrcEndpoint();
        BceCredentials bosCredentials = new DefaultBceCredentials(ak, sk);
        BosClientConfiguration bosClientConfig = new BosClientConfiguration();
        bosClientConfig.setConnectionTimeoutInMillis(100000);
        bosClientConfig.setCredentials(bosCredentials);
        bosClientConfig.setEndpoint(endpoint);
        BosClient bosClient = new BosClient(bosClientConfig);

        // One client serves as both source and destination, so both sides use the same endpoint
        // and credentials.
        ds.setClient(bosClient);
        dd.setClient(bosClient);

        List<FileDescriptor> fileList = Utils.convertRpcFds2Fds(request.getFiles());
        // The whole request list is handed over as is, without heads or splitting.
        ds.setFileList(fileList);

        renameMigrator.setTransferThreadNum(request.getServerThreadNum());

        // Put QPS and bandwidth must be positive. Head QPS from the request is not used for
        // renames.
        RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
        RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());
        renameMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

        // Result lists are collected only after migrate returns.
        renameMigrator.migrate();

        // collect all failed fd in rename
        failedList.addAll(renameMigrator.getFailedFileList());
        // collect all filtered fd which do not exist at source
        srcNotFound.addAll(renameMigrator.getSrcNotFound());
        // collect all fd which will be retried
        redoFileList.addAll(renameMigrator.getRedoList());

        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedList.size());
        // Counting matches copyBosObjects: list entries for failed, redo and source-missing files
        // are all subtracted from the converted list size.
        res.setSuccessNum(fileList.size() - failedList.size() - redoFileList.size() - srcNotFound.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoFileList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        // The reported size is zero for renames.
        res.setTotalSize(0);
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    /**
     * Decides, for one credential group, which files to transfer under the strategy. It heads the
     * source, the destination or both on a bounded pool of threadNumber threads and returns the
     * kept descriptors. Side results go straight into the caller's shared lists: unreadable heads
     * into redoList, source-missing files into srcNotFound, skipped sizes into accumulatedSize.
     * Callers pass their failed list as dstNotFound. It returns null for an unhandled strategy;
     * otherwise it returns after waiting for the head tasks.
     */
    private List<FileDescriptor> fdFilter(
            int threadNumber, final DataSource dataSource, final DataDestination dataDestination,
            MigrationStrategy strategy, List<FileDescriptor> fileList, final List<FileDescriptor> srcNotFound,
            final List<FileDescriptor> dstNotFound,
            final List<FileDescriptor> redoList,
            final AtomicLong accumulatedSize, final RateLimiter headQpsRateLimiter) {
        // filtered filelist, concurrent safe
        final List<FileDescriptor> filteredList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // At most 1000 tasks wait in the queue while threadNumber run. This keeps a long list from
        // queueing every task at once.
        final int queueSize = 1000;

        // when the task queue is full, the rejected task is put into the queue blocking the submitter
        final ThreadPoolExecutor headFileThreadPool = new ThreadPoolExecutor(threadNumber, threadNumber,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueSize), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // After shutdown a rejected task is not run. Before it, put waits for a free queue
                // slot, pausing the submitting loop until a worker takes a task.
                if (!executor.isShutdown()) {
                    try {
                        executor.getQueue().put(r);
                    } catch (Exception e) {
                        logger.error("put task into thread queue exception: {}", e.getMessage());
                    }
                }
            }
        });

        // filter fd according to migrationStrategy
        switch (strategy) {
            // FORCE_OVERWRITE never heads the destination. Files with a size of zero or more are
            // kept on the calling thread without a task; others are headed at the source, outside
            // the head limiter.
            case FORCE_OVERWRITE: {
                for (final FileDescriptor fd : fileList) {
                    // if length of those files are ensured
                    if (fd.getSize() >= 0) {
                        // Such files skip the source check, so a missing object surfaces only in
                        // the migrator's srcNotFound list.
                        filteredList.add(fd);
                        continue;
                    }

                    // else, head src file
                    headFileThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileDescriptor ret = null;
                            try {
                                // The head result replaces the descriptor. null sends the original
                                // to srcNotFound, and an exception sends it to redo.
                                ret = dataSource.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("get file basic info error add it to redoList,{}\n{}",
                                        fd, ExceptionUtils.getStackTrace(e));
                                redoList.add(fd);
                                return;
                            }

                            if (ret == null) {
                                srcNotFound.add(fd);
                            } else {
                                filteredList.add(ret);
                            }
                        }
                    });
                }
                break;
            }
            // KEEP_DESTINATION heads the destination for every file under the head limiter. A
            // present object is skipped and its size counted; a missing one is kept with its known
            // size or after a source head.
            case KEEP_DESTINATION: {
                for (final FileDescriptor fd : fileList) {
                    headFileThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileDescriptor dst = null;

                            try {
                                // acquire blocks this worker until a permit is free, so
                                // destination heads across all workers stay within the head QPS.
                                headQpsRateLimiter.acquire();
                                dst = dataDestination.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("failed to get dst fd {}\n{}", fd, ExceptionUtils.getStackTrace(e));
                                redoList.add(fd);
                                return;
                            }

                            // A null destination descriptor means absent. Only then is the source
                            // consulted.
                            if (dst == null) {
                                // if length of those files are ensured
                                if (fd.getSize() >= 0) {
                                    filteredList.add(fd);
                                } else {
                                    // head src file
                                    FileDescriptor src = null;
                                    try {
                                        // The source head runs without the limiter. Its result
                                        // replaces the descriptor so that a real size is summed
                                        // later.
                                        src = dataSource.getFileDescriptor(fd);
                                    } catch (Exception e) {
                                        logger.warn("get src fd error: {}, {}\n{}",
                                                e.getMessage(), fd, ExceptionUtils.getStackTrace(e));
                                        redoList.add(fd);
                                        return;
                                    }

                                    if (null == src) {
                                        srcNotFound.add(fd);
                                    } else {
                                        filteredList.add(src);
                                    }
                                }
                            } else {
                                // The destination object's size is added, so the reported total
                                // includes data already present. Example: skipping a 300-byte and
                                // a 700-byte object adds 1000.
                                accumulatedSize.addAndGet(dst.getSize());
                                logger.info("dst exists skip {}", fd);
                            }
                        }
                    });
                }
                break;
            }
            // META_FORCE_OVERWRITE keeps a file only when it exists on both sides, checking the
            // source first and then the destination under the head limiter. Files missing at the
            // source go to srcNotFound, and files missing at the destination go to dstNotFound,
            // which callers pass as their failed list.
            case META_FORCE_OVERWRITE: {
                for (final FileDescriptor fd : fileList) {
                    headFileThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileDescriptor src = null;
                            FileDescriptor dst = null;

                            try {
                                // The source head is not throttled by the head limiter. A failure
                                // sends the file to redo before the destination is asked.
                                src = dataSource.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("failed to get src fd {}\n{}", fd, ExceptionUtils.getStackTrace(e));
                                redoList.add(fd);
                                return;
                            }
                            // Returning here saves the destination head for files that cannot be
                            // sent anyway.
                            if (src == null) {
                                srcNotFound.add(fd);
                                return;
                            }

                            try {
                                // Only the destination head waits for a head permit.
                                headQpsRateLimiter.acquire();
                                dst = dataDestination.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("failed to get dst fd {}\n{}", fd, ExceptionUtils.getStackTrace(e));
                                redoList.add(fd);
                                return;
                            }
                            // The headed source descriptor goes to dstNotFound, so the reported
                            // entry carries the source's metadata.
                            if (null == dst) {
                                dstNotFound.add(src);
                                return;
                            }
                            // The source descriptor, not the request's, is kept, so the split and
                            // the transfer use the headed size and metadata.
                            filteredList.add(src);
                        }
                    });
                }
                break;
            }
            // KEEP_NEWER sends a file when the destination is absent, or when the source's
            // lastModified aux value sorts after the destination's. The source is headed first;
            // the destination head uses the head limiter.
            case KEEP_NEWER: {
                for (final FileDescriptor fd : fileList) {
                    headFileThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileDescriptor src = null;
                            FileDescriptor dst = null;

                            // Both the request descriptor and, below, each headed descriptor are
                            // logged at info level for every file, so this strategy writes several
                            // lines per file.
                            logger.info("head: {}", fd.toString());
                            try {
                                src = dataSource.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("failed to get src fd {}\n{}", fd, ExceptionUtils.getStackTrace(e));
                                redoList.add(fd);
                                return;
                            }
                            // A file missing at the source is recorded and not compared.
                            if (src == null) {
                                srcNotFound.add(fd);
                                return;
                            }

                            logger.info("headed src: {}", src);

                            try {
                                headQpsRateLimiter.acquire();
                                dst = dataDestination.getFileDescriptor(fd);
                            } catch (Exception e) {
                                logger.warn("failed to get dst fd {}\n{}", fd, ExceptionUtils.getStackTrace(e));
                                redoList.add(fd);
                                return;
                            }
                            // With no destination object there is nothing to compare, so the
                            // source is kept at once.
                            if (null == dst) {
                                filteredList.add(src);
                                return;
                            }

                            logger.info("headed dst: {}", dst);
                            String srcLastModified = src.getAuxDescription("lastModified");
                            String dstLastModified = dst.getAuxDescription("lastModified");
                            // Without both timestamps the order cannot be decided, so the file
                            // goes to redo rather than being kept or skipped.
                            if (StringUtils.isEmpty(srcLastModified) || StringUtils.isEmpty(dstLastModified)) {
                                logger.warn("{} src or dst last modified time missing, {} {}",
                                        fd.getName(), srcLastModified, dstLastModified);
                                redoList.add(fd);
                                return;
                            }

                            // last modified times are compared as strings
                            if (srcLastModified.compareTo(dstLastModified) > 0) {
                                // String order matches time order only when both sides use one
                                // fixed-width format: "20" sorts after "100" because '2' > '1'.
                                // Equal strings compare to 0, so a destination with the same
                                // timestamp is kept and nothing is sent.
                                filteredList.add(src);
                            } else {
                                // On this path the source size, not the destination's as in
                                // KEEP_DESTINATION, is added to accumulatedSize.
                                accumulatedSize.addAndGet(src.getSize());
                                logger.info("{} dst {} is newer than src {}, keep dest",
                                        fd.getName(), dstLastModified, srcLastModified);
                            }
                        }
                    });
                }
                break;
            }
            // Returning here happens before any task is submitted, so the pool has no work. Every
            // transfer handler passes the result straight on to its loop.
            default: {
                logger.error("not supported strategy {}", strategy);
                return null;
            }
        }

        // All tasks are submitted by now. shutdown lets the queued heads drain, and the wait below
        // with Integer.MAX_VALUE seconds is in effect unbounded.
        headFileThreadPool.shutdown();
        try {
            logger.info("wait for head jobs done");
            headFileThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // If interrupted, the wait ends early and the list is returned as it stands.
            logger.error("error occurs while waiting for all transfer threads end. {}", e.getMessage());
        }
        logger.info("all head jobs done");

        // The caller receives the synchronized wrapper. Its order follows task completion, not
        // input order.
        return filteredList;
    }

    @Override
    public MigrationResponse migrateFromOss2Bos(MigrationRequest request) throws TException {
        // Same grouped pipeline as migrateFromBos2Bos, with an OSS client as the source. Each
        // group's source endpoint, AK and SK go straight into the OSSClient constructor.
        String requestId = request.getRequestId();
        logger.info("begin oss -> bos migration service, {}, request id {}",
                request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(), request.getHeadQps(), request.getBandwidth());

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        // An unmatched or missing strategy name falls back to KEEP_DESTINATION.
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // A thread count of zero or below becomes one, both for fdFilter's head pool and for the
        // migrator.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();
        // Blocks are at least 1,048,576 bytes; for example, a requested 100,000 becomes 1,048,576.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);

        // result containers
        long totalSize = 0;
        // These collectors are shared by all groups and written concurrently by the head threads,
        // hence the AtomicLong and the synchronized lists.
        AtomicLong accumulatedSize = new AtomicLong();
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The key is split back into the six fields that classifyFdByAkSkEndpoint joined,
            // source three first.
            String[] akSkEndpoint = each.getKey().split(" ");

            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];

            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];

            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());

            // A new OSS client is built per group from that group's own source values.
            OSSClient srcOssClient = new OSSClient(srcEndpoint, srcAk, srcSk);

            OssDataSource dataSource = new OssDataSource();
            dataSource.setClient(srcOssClient);

            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);

            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);

            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // Head QPS paces the filter's destination heads; put QPS and bandwidth pace the
            // migrator. All three must be positive.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);

            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();

            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);

            // Whole-file sizes of the kept files are summed before splitting, so each file counts
            // once.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }
            // The migrator reads the split blocks from the OSS source through the list set here.
            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

            // start migrating
            bosMigrator.migrate();

            // Migrator results accumulate across groups; the key sets below remove duplicate
            // entries before counting.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Keys are bucketName, srcBucketName and name joined without separator, exactly as in the
        // BOS handler.
        Set<String> redoFileSet = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }
        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }

        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileSet.size());
        // successNum is the requested file count minus the distinct failed and redo keys.
        // totalSize adds skipped sizes to the sizes of sent files.
        res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setTotalSize(totalSize + accumulatedSize.get());
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse migrateFromCos2Bos(MigrationRequest request) throws TException {
        // Same grouped pipeline as migrateFromBos2Bos, with a COS client as the source for each
        // group.
        String requestId = request.getRequestId();
        logger.info("begin cos -> bos migration service, {}, request id {}",
                request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(),
                request.getHeadQps(), request.getBandwidth());

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        // An unrecognised or missing strategy name selects KEEP_DESTINATION.
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}",
                    request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // A thread count of zero or below is raised to one.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();
        // Block sizes below 1,048,576 bytes are raised to that size.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // rearrage request to per srcAk|srcSk|dstAk|dstsk|srcEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);

        // result containers
        long totalSize = 0;
        // These are shared across groups and filter threads, so they use atomic or synchronized
        // types.
        AtomicLong accumulatedSize = new AtomicLong();
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The six fields come back from the key by position; the order is fixed by
            // classifyFdByAkSkEndpoint.
            String[] akSkEndpoint = each.getKey().split(" ");

            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];

            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];

            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());

            // Source AK and SK become the COS credentials for this group.
            COSCredentials srcCredentials = new BasicCOSCredentials(srcAk, srcSk);
            // The group's source endpoint is passed to new Region, so for this source the endpoint
            // field must carry the region name the COS client expects.
            ClientConfig srcCosClientConfig = new ClientConfig(new Region(srcEndpoint));
            COSClient srcCosClient = new COSClient(srcCredentials, srcCosClientConfig);

            CosDataSource dataSource = new CosDataSource();
            dataSource.setClient(srcCosClient);

            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);

            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);

            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // These are per-group limiters with the request's rates, each required to be positive.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);

            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();

            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);

            // The sizes of kept files are summed before they are split into blocks.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }
            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

            // start migrating
            bosMigrator.migrate();

            // Each group's results are added to the shared lists after its migrate returns.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Failed and redo entries are collapsed by bucketName plus srcBucketName plus name before
        // counting.
        Set<String> redoFileSet = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }
        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }

         MigrationResponse res = new MigrationResponse();
         res.setTotalNum(request.getFilesSize());
         res.setFailureNum(failedFileSet.size());
         // Example: 20 requested files, 2 distinct failed keys and 3 distinct redo keys give
         // successNum 15.
         res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
         res.setRedoList(Utils.convertFds2RpcFds(redoList));
         res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
         res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
         res.setErrorCode(Constants.ErrorCode.SUCCESS);
         res.setTotalSize(totalSize + accumulatedSize.get());
         res.setErrorMsg("success");
         res.setRequestId(requestId);

         logger.info("end migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse migrateFromKodo2Bos(MigrationRequest request) throws TException {
        // Same grouped pipeline as migrateFromBos2Bos, with a Kodo source built from the SDK's
        // Auth, Configuration, Client and BucketManager.
        String requestId = request.getRequestId();

        logger.info("begin qiniu -> bos migration service, {}, request id {}",
                request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(),
                request.getHeadQps(), request.getBandwidth());

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }

        // A null or unmatched name leaves the strategy unset, and KEEP_DESTINATION is used.
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}",
                    request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }

        logger.info("start migration with strategy {}", migrationStrategy);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // Zero or negative thread counts become one.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();

        // The minimum block size is 1,048,576 bytes.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);

        // result containers
        long totalSize = 0;
        // The size counter and result lists are shared by every group and by the filter's worker
        // threads.
        AtomicLong accumulatedSize = new AtomicLong();
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());

        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The key holds the source AK, SK and endpoint at indexes 0 to 2 and the destination's
            // at indexes 3 to 5.
            String[] akSkEndpoint = each.getKey().split(" ");

            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];

            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];

            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());

            // Auth is created from the group's source AK and SK, and the same object is given to
            // both the bucket manager and the data source.
            Auth srcAuth = Auth.create(srcAk, srcSk);
            // Zone.autoZone lets the SDK choose the zone, so the configuration itself carries no
            // endpoint.
            Configuration srcCfg = new Configuration(Zone.autoZone());
            BucketManager bucketManager = new BucketManager(srcAuth, srcCfg);
            Client srcClient = new Client(srcCfg);

            // The source endpoint reaches this source only through setSrcEndpoint, next to the
            // client, auth and bucket manager built from the same configuration.
            KodoDataSource dataSource = new KodoDataSource();
            dataSource.setClient(srcClient);
            dataSource.setAuth(srcAuth);
            dataSource.setSrcEndpoint(srcEndpoint);
            dataSource.setBucketManager(bucketManager);

            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);

            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);

            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // Head QPS throttles the destination heads in fdFilter; every rate must be positive.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);

            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();

            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);

            // Only the files that pass the filter add to totalSize here.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }

            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

            // start migrating
            bosMigrator.migrate();

            // The group's migrator results are appended to the shared lists.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // The failed and redo key sets drop duplicate bucket-plus-name entries before counting.
        Set<String> redoFileSet = new HashSet<>();
        StringBuilder sb = new StringBuilder();

        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }

        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }

        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileSet.size());
        // Success is the requested count minus the distinct failed and redo keys. Source-missing
        // files stay counted as successes.
        res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setTotalSize(totalSize + accumulatedSize.get());
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse migrateFromS32Bos(MigrationRequest request) throws TException {
        // Same grouped pipeline as migrateFromBos2Bos, with an AmazonS3 client aimed at each
        // group's source endpoint.
        String requestId = request.getRequestId();
        logger.info("begin s3 -> bos migration service, {}, request id {}",
                request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(), request.getHeadQps(), request.getBandwidth());

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        // KEEP_DESTINATION is the fallback when no strategy name matches.
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // The thread count is at least one.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();
        // Blocks are never smaller than 1,048,576 bytes.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);

        // result containers
        long totalSize = 0;
        // These are cross-group, thread-shared result holders.
        AtomicLong accumulatedSize = new AtomicLong();
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The group key splits back into six positional fields.
            String[] akSkEndpoint = each.getKey().split(" ");

            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];

            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];

            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());

            // Source AK and SK form the AWS credentials for this group.
            BasicAWSCredentials srcCredentials = new BasicAWSCredentials(srcAk, srcSk);

            // Socket and connection timeouts are 3600000 ms, that is one hour each.
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setSocketTimeout(3600000);
            clientConfiguration.setConnectionTimeout(3600000);

            // The client is built before the endpoint is set on it.
            AmazonS3 s3 = new AmazonS3Client(srcCredentials, clientConfiguration);

            // setEndpoint replaces the SDK's default endpoint with the group's source endpoint.
            s3.setEndpoint(srcEndpoint);
            // Path-style access puts the bucket in the URL path instead of the host name, and
            // chunked encoding is disabled for this client.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).disableChunkedEncoding().build());

            S3DataSource dataSource = new S3DataSource();
            dataSource.setClient(s3);

            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);
            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);

            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // These are per-group limiters; each rate must be positive for RateLimiter.create.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);

            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();

            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);

            // The sizes of whole kept files are summed before splitting.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }
            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

            // start migrating
            bosMigrator.migrate();

            // The migrator's outcome lists are merged into the shared ones after each group.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Duplicate failed and redo entries collapse by bucketName, srcBucketName and name.
        Set<String> redoFileSet   = new HashSet<>();
        StringBuilder sb = new StringBuilder();

        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }
        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }

        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileSet.size());
        // successNum equals the file count minus the distinct failed and redo keys. Example: 4
        // files with 1 failed key and 0 redo keys give 3.
        res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setTotalSize(totalSize + accumulatedSize.get());
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse migrateFromKS32Bos(MigrationRequest request) throws TException {
        // Same grouped pipeline as migrateFromBos2Bos, with a KS3 client as the source for each
        // group.
        String requestId = request.getRequestId();
        logger.info("begin ks3 -> bos migration service, {}, request id {}",
                request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(), request.getHeadQps(), request.getBandwidth());

        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        // An unmatched or missing name defaults to KEEP_DESTINATION.
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);

        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // The thread count is raised to one when not positive.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }

        // fix blocksize value
        long blockSize = request.getBlockSize();
        // Requested block sizes under 1,048,576 bytes become 1,048,576.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }

        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);

        // result containers
        long totalSize = 0;
        // These are shared result holders, safe for concurrent adds from the filter threads.
        AtomicLong accumulatedSize = new AtomicLong();
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The key's fields are read back by position, source first.
            String[] akSkEndpoint = each.getKey().split(" ");

            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];

            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];

            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());

            // The KS3 configuration carries the HTTP settings and the group's source endpoint.
            Ks3ClientConfig clientConfiguration = new Ks3ClientConfig();
            HttpClientConfig httpClientConfig = new HttpClientConfig();
            // Socket and connection timeouts are 3600000 ms, that is one hour each.
            httpClientConfig.setSocketTimeOut(3600000);
            httpClientConfig.setConnectionTimeOut(3600000);

            clientConfiguration.setHttpClientConfig(httpClientConfig);
            // The endpoint is set on the configuration, which is then given to the client
            // constructor below.
            clientConfiguration.setEndpoint(srcEndpoint);

            // The client takes the source AK and SK directly, together with the configuration
            // built above.
            Ks3 ks3 = new Ks3Client(srcAk, srcSk, clientConfiguration);

            KS3DataSource dataSource = new KS3DataSource();
            dataSource.setClient(ks3);

            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);
            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);

            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // Every rate must be positive. Bandwidth is multiplied by 1024 into permits per
            // second.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());

            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);

            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();

            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);

            // Only the files kept by the filter add their sizes here.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }
            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);

            // start migrating
            bosMigrator.migrate();

            // Per-group results are merged after migrate returns.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }

        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Failed and redo entries are deduplicated by bucket names plus object name.
        Set<String> redoFileSet   = new HashSet<>();
        StringBuilder sb = new StringBuilder();

        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }
        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }

        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileSet.size());
        // Success is the requested count minus the distinct failed and redo keys. Source-missing
        // files are not subtracted.
        res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setTotalSize(totalSize + accumulatedSize.get());
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }

    @Override
    public MigrationResponse migrateFromFds2Bos(MigrationRequest request) throws TException {

        // Same grouped pipeline as migrateFromBos2Bos, with an FDS client as each group's source.
        String requestId = request.getRequestId();
        logger.info("begin fds -> bos migration service, {}, request id {}",
                request.getMigrationTaskName(), requestId);
        logger.info("migration thread num {}, putQps {}, headQps {}, bandwidth {}",
                request.getServerThreadNum(), request.getPutQps(), request.getHeadQps(), request.getBandwidth());
        // check for migrationStrategy
        MigrationStrategy migrationStrategy = null;
        for (MigrationStrategy each : MigrationStrategy.values()) {
            if (StringUtils.equals(each.toString(), request.getMigrationStrategy())) {
                migrationStrategy = each;
                break;
            }
        }
        // The fallback strategy when no name matches is KEEP_DESTINATION.
        if (migrationStrategy == null) {
            logger.info("specified migrationStrategy is null or not recognized: {}", request.getMigrationStrategy());
            // use KEEP_DESTINATION default, just in case
            migrationStrategy = MigrationStrategy.KEEP_DESTINATION;
        }
        logger.info("start migration with strategy {}", migrationStrategy);
        // set up migration parameters
        int transferThreadNum = request.getServerThreadNum();
        // A non-positive thread count becomes one.
        if (transferThreadNum <= 0) {
            transferThreadNum = 1;
        }
        // fix blocksize value
        long blockSize = request.getBlockSize();
        // The minimum block size is 1,048,576 bytes.
        if (blockSize < 1024 * 1024L) {
            blockSize = 1024 * 1024L;
        }
        // rearrage request to per srcAk|srcSk|dstAk|dstSk|srcEndpoint
        Map<String, List<FileDescriptor>> fdsMap = classifyFdByAkSkEndpoint(request);
        // result containers
        long totalSize = 0;
        // Shared across groups and written by the filter threads concurrently.
        AtomicLong accumulatedSize = new AtomicLong();
        List<FileDescriptor> failedList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        List<FileDescriptor> redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
        // migrate each credential/endpoint group
        for (Map.Entry<String, List<FileDescriptor>> each : fdsMap.entrySet()) {
            // The six fields are parsed back from the group key by position.
            String[] akSkEndpoint = each.getKey().split(" ");
            String srcAk = akSkEndpoint[0];
            String srcSk = akSkEndpoint[1];
            String srcEndpoint = akSkEndpoint[2];
            String dstAk = akSkEndpoint[3];
            String dstSk = akSkEndpoint[4];
            String dstEndpoint = akSkEndpoint[5];
            logger.debug("{} {} {} {} {}", srcAk, srcEndpoint, dstAk, dstEndpoint, each.getValue().size());
            //initialize fds client
            GalaxyFDSCredential srcCredentials = new BasicFDSCredential(srcAk, srcSk);
            // The group's source endpoint goes into the FDS configuration's constructor.
            FDSClientConfiguration fdsConfig = new FDSClientConfiguration(srcEndpoint);
            // HTTPS and CDN download are turned off, matching the client built in checkFds2Bos.
            fdsConfig.enableHttps(false);
            fdsConfig.enableCdnForDownload(false);
            GalaxyFDS srcFdsClient = new GalaxyFDSClient(srcCredentials, fdsConfig);
            FdsDataSource dataSource = new FdsDataSource();
            dataSource.setClient(srcFdsClient);
            // initialize data destination
            BceCredentials dstCredentials = new DefaultBceCredentials(dstAk, dstSk);
            BosClientConfiguration dstBosClientConfig = new BosClientConfiguration();
            dstBosClientConfig.setConnectionTimeoutInMillis(100000);
            dstBosClientConfig.setCredentials(dstCredentials);
            dstBosClientConfig.setEndpoint(dstEndpoint);
            BosClient dstBosClient = new BosClient(dstBosClientConfig);
            BosDataDestination dataDestination = new BosDataDestination();
            dataDestination.setClient(dstBosClient);
            // initialize flow control
            RateLimiter putQpsRateLimiter = RateLimiter.create(request.getPutQps());
            // Head QPS limits the filter's destination heads; all three rates must be positive.
            RateLimiter headQpsRateLimiter = RateLimiter.create(request.getHeadQps());
            RateLimiter bandwidthRateLimiter = RateLimiter.create(1024.0 * request.getBandwidth());
            // filter
            List<FileDescriptor> files2Migrate = fdFilter(transferThreadNum, dataSource, dataDestination,
                    migrationStrategy, each.getValue(), srcNotFound, failedList, redoList, accumulatedSize, headQpsRateLimiter);
            // initialize migrator
            BosMigrator bosMigrator = new BosMigrator();
            bosMigrator.setTransferThreadNum(transferThreadNum);
            bosMigrator.setDataSource(dataSource);
            bosMigrator.setDataDestination(dataDestination);
            // The sizes of kept files are summed before they are split into blocks.
            for (FileDescriptor i : files2Migrate) {
                totalSize += i.getSize();
            }
            dataSource.setFileList(Utils.splitFile(files2Migrate, blockSize));
            bosMigrator.init(putQpsRateLimiter, bandwidthRateLimiter);
            // start migrating
            bosMigrator.migrate();
            // Each group's failed, source-missing and redo entries are appended to the shared
            // lists.
            failedList.addAll(bosMigrator.getFailedFileList());
            srcNotFound.addAll(bosMigrator.getSrcNotFound());
            redoList.addAll(bosMigrator.getRedoList());
        }
        // calculate failed set for further use
        Set<String> failedFileSet = new HashSet<>();
        // Keys join bucketName, srcBucketName and name, so duplicate entries for one object count
        // once.
        Set<String> redoFileSet   = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (FileDescriptor each : failedList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            failedFileSet.add(sb.toString());
        }
        for (FileDescriptor each : redoList) {
            sb.delete(0, sb.length());
            sb.append(each.getAuxDescriptions().get("bucketName"));
            sb.append(each.getAuxDescriptions().get("srcBucketName"));
            sb.append(each.getName());
            redoFileSet.add(sb.toString());
        }
        MigrationResponse res = new MigrationResponse();
        res.setTotalNum(request.getFilesSize());
        res.setFailureNum(failedFileSet.size());
        // successNum is the requested count minus the distinct failed and redo keys. The reported
        // size includes the bytes skipped by the filter.
        res.setSuccessNum(request.getFilesSize() - failedFileSet.size() - redoFileSet.size());
        res.setRedoList(Utils.convertFds2RpcFds(redoList));
        res.setFailedFileList(Utils.convertFds2RpcFds(failedList));
        res.setSrcNotFoundList(Utils.convertFds2RpcFds(srcNotFound));
        res.setErrorCode(Constants.ErrorCode.SUCCESS);
        res.setTotalSize(totalSize + accumulatedSize.get());
        res.setErrorMsg("success");
        res.setRequestId(requestId);

        logger.info("end migration service, {}", requestId);
        return res;
    }
}
