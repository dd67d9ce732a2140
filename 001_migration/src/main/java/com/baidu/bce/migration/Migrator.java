/*
 * Drives a concurrent copy from a DataSource to a DataDestination. migrate hands each descriptor
 * from the source's file list to a fixed-size worker pool, where FileTransferThread reads the
 * bytes, throttles them through two rate limiters, writes them and may verify them. init must run
 * first: it builds the pool and the three outcome lists the workers share, and stores the
 * limiters. Subclasses supply the per-file verify, which runs either right after each upload or
 * once over the whole list after every worker has finished.
 */
package com.baidu.bce.migration;

import com.google.common.util.concurrent.RateLimiter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief 迁移框架
 */
public abstract class Migrator {

    private static final Logger logger = LoggerFactory.getLogger(Migrator.class);

    /**
     * 数据源
     */
    private DataSource dataSource = null;

    /**
     * 目标地
     */
    private DataDestination dataDestination = null;

    /**
     * 迁移线程池
     */
    ExecutorService transferThreadPool = null;

    /**
     * 迁移线程池大小
     */
    private int transferThreadNum = 1;

    /**
     * 是否初始化
     */
    private boolean isInitiated = false;

    /**
     * 是否通过列表进行校验
     */
    private boolean isVerifyByList = false;

    /**
     * 源文件找不到列表
     */
    private List<FileDescriptor> srcNotFound = null;

    /**
     * Descriptors whose source read threw an exception, kept apart from those the source reported
     * missing. Workers fill it concurrently.
     */
    private List<FileDescriptor> redoList = null;

    /**
     * put qps限速
     */
    private RateLimiter putQpsRateLimiter;

    /**
     * 带宽限速
     */
    private RateLimiter bandwidthRateLimiter;

    /**
     * 迁移失败列表
     */
    private List<FileDescriptor> failedFileList = null;

    /**
     * 初始化
     * @param putQps
     * @param bandwidth
     */
    public void init(RateLimiter putQps, RateLimiter bandwidth) {
        // The first clause short-circuits, so the null pool is never touched on a first call.
        // After migrate shuts the pool down, calling init again builds a fresh pool and fresh,
        // empty outcome lists. A new transferThreadNum only takes effect when the pool is rebuilt
        // here.
        if (!this.isInitiated
                || this.transferThreadPool.isShutdown()
                || this.transferThreadPool.isTerminated()) {
            final int queueSize = 1000;
            // Fixed-size pool, since core equals max, so the zero keep-alive never applies. Its
            // queue holds at most 1000 waiting tasks.
            transferThreadPool = new ThreadPoolExecutor(transferThreadNum, transferThreadNum, 0L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(queueSize), new RejectedExecutionHandler() {

                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // When the queue is full, the submitting thread blocks in put until a
                            // worker frees a slot, so migrate slows down instead of dropping
                            // files. Once the pool is shut down, rejected tasks are discarded
                            // without a log line.
                            if (!executor.isShutdown()) {
                                try {
                                    executor.getQueue().put(r);
                                } catch (Exception e) {
                                    logger.error("put task into thread queue exception: {}", e.getMessage());
                                }
                            }
                        }

                    });
            this.isInitiated = true;
            // Synchronized wrappers, because several workers add to these lists at the same time.
            this.srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
            this.failedFileList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
            this.redoList = Collections.synchronizedList(new ArrayList<FileDescriptor>());
            this.putQpsRateLimiter = putQps;
            this.bandwidthRateLimiter = bandwidth;
        }
    }

    /**
     * 迁移线程
     */
    class FileTransferThread extends Thread {
        /**
         * Each task carries one descriptor. migrate passes the object to the pool's execute, so
         * run happens on a pool worker.
         */
        private FileDescriptor fd = null;

        public FileTransferThread(FileDescriptor fd) {
            this.fd = fd;
        }

        @Override
        public void run() {
            logger.info("get file: {} {}/{}, {}", fd.getName(), fd.getPartNum(), fd.getTotalPartNum(), fd);
            byte[] file = null;
            try {
                // Each file ends in one outcome. A read exception sends it to redoList, a null
                // result to srcNotFound and a write exception to failedFileList. Success leads to
                // the upload log and possibly verification.
                file = dataSource.getFile(fd);
            } catch (Exception e) {
                logger.error("get file error:{}\n{}", fd, ExceptionUtils.getStackTrace(e));
                redoList.add(fd);
                return;
            }

            if (file == null) {
                srcNotFound.add(fd);
                logger.warn("src not found, {}", fd);
                return;
            }
            logger.info("put file: {} {}/{}, {}", fd.getName(), fd.getPartNum(), fd.getTotalPartNum(), fd);
            try {
                // Takes one put permit per file, then bandwidth permits in KiB plus one. A
                // 5000-byte file takes 5000/1024+1 = 5 permits and an empty file takes 1. Both
                // acquires block, so throttling slows workers rather than failing them.
                putQpsRateLimiter.acquire();
                bandwidthRateLimiter.acquire(file.length / 1024 + 1);
                dataDestination.putFile(file, fd);
            } catch (Exception e) {
                logger.error("put file error: {}, {}", e.getMessage(), fd);
                failedFileList.add(fd);
                return;
            }
            logger.info("uploaded {} {}/{}, {}", fd.getName(), fd.getPartNum(), fd.getTotalPartNum(), fd);
            // With list verification off, each file is checked as soon as its upload succeeds.
            // Otherwise migrate checks the whole list after the pool drains.
            if (!isVerifyByList) {
                logger.info("verify {} {}/{}, {}", fd.getName(), fd.getPartNum(), fd.getTotalPartNum(), fd);
                verify(fd);
            }
        }
    }

    /**
     * 进行迁移
     */
    public void migrate() {
        // Without init there is no pool and there are no outcome lists, so nothing is attempted.
        if (!this.isInitiated) {
            logger.error("migrator not initiated!");
            return;
        }
        for (FileDescriptor each : this.dataSource.getFileList()) {
            FileTransferThread thread = new FileTransferThread(each);
            this.transferThreadPool.execute(thread);
        }

        // shutdown lets queued tasks finish while refusing new ones, and awaitTermination then
        // blocks the caller until the last worker ends. If that wait is interrupted, migrate still
        // goes on to list verification.
        transferThreadPool.shutdown();
        try {
            // 等待所有迁移线程结束
            transferThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("error occurs while waiting for all transfer threads end. {}", e.getMessage());
        }
        if (this.isVerifyByList) {
            // The source's list is fetched again here, so it includes descriptors that ended up in
            // the failure or not-found lists.
            verify(this.dataSource.getFileList());
        }
    }

    /**
     * 进行校验，子类实现，依次校验文件
     * @param fd
     */
    public abstract void verify(FileDescriptor fd);

    /**
     * 校验文件
     * @param srcFiles
     */
    public void verify(List<FileDescriptor> srcFiles) {
        // Calls the per-file verify in list order on the calling thread.
        for (FileDescriptor each : srcFiles) {
            verify(each);
        }
    }

    /**
     * 获取数据源
     * @return
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * 设置数据源
     * @param dataSource
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 获取目标地
     * @return
     */
    public DataDestination getDataDestination() {
        return dataDestination;
    }

    /**
     * 设置目标地
     * @param dataDestination
     */
    public void setDataDestination(DataDestination dataDestination) {
        this.dataDestination = dataDestination;
    }

    /**
     * 线程数
     * @return
     */
    public int getTransferThreadNum() {
        return transferThreadNum;
    }
    /**
     * 设置线程数
     * @param transferThreadNum
     */
    public void setTransferThreadNum(int transferThreadNum) {
        this.transferThreadNum = transferThreadNum;
    }

    /**
     * 是否列表检验
     * @return
     */
    public boolean isVerifyByList() {
        return isVerifyByList;
    }

    /**
     * 列表检验
     * @param isVerifyByList
     */
    public void setVerifyByList(boolean isVerifyByList) {
        this.isVerifyByList = isVerifyByList;
    }

    /**
     * 源文件找不到列表
     * @return
     */
    public List<FileDescriptor> getSrcNotFound() {
        return srcNotFound;
    }

    /**
     * 设置源文件找不到列表
     * @param srcNotFound
     */
    public void setSrcNotFound(List<FileDescriptor> srcNotFound) {
        this.srcNotFound = srcNotFound;
    }

    /**
     * 失败文件列表
     * @return
     */
    public List<FileDescriptor> getFailedFileList() {
        return failedFileList;
    }

    /**
     * 设置失败文件列表
     * @param failedFileList
     */
    public void setFailedFileList(List<FileDescriptor> failedFileList) {
        this.failedFileList = failedFileList;
    }

    /**
     * 重传列表
     * @return
     */
    public List<FileDescriptor> getRedoList() {
        return redoList;
    }

    /**
     * 设置重传列表
     * @param redoList
     */
    public void setRedoList(List<FileDescriptor> redoList) {
        this.redoList = redoList;
    }
}
