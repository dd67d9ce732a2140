/*
 * Checks that each file listed by the data source exists at the destination and matches it. Each
 * file goes into one of three synchronized failure lists or is counted as a success. init must run
 * before check: it builds a fixed thread pool, empty result lists and the rate limiters. check
 * submits one FileCheckerThread per source file, and each task runs the comparison picked by
 * CheckMethod. The options are size plus MD5, bytes at sampled offsets, or MD5 with a byte
 * fallback. check shuts the pool down and clears isInitiated, so every run needs a new init.
 */
package com.baidu.bce.migration;

import com.google.common.util.concurrent.RateLimiter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationChecker {
	private static final Logger logger = LoggerFactory.getLogger(MigrationChecker.class);
	private DataSource dataSource = null;
	private DataDestination dataDestination = null;
	ExecutorService checkerThreadPool = null;
	private int checkerThreadNum = 1;
	private boolean isInitiated = false;
	/**
	 * Receives files whose source descriptor or content could not be fetched, and, under
	 * CONTENT_MD5, files where either side has an empty MD5. All three lists are synchronized
	 * because pool workers add to them concurrently.
	 */
	private List<FileDescriptor> srcNotFound;
	private List<FileDescriptor> dstNotFound;
	private List<FileDescriptor> dstNotMatch;
	private RateLimiter headQpsRateLimiter;
	private RateLimiter bandwidthRateLimiter;
	
	/**
	 * Atomic because every worker increments it concurrently; reset to zero by init.
	 */
	private AtomicInteger successNum = new AtomicInteger();

	/**
	 * Rebuilds state only when not yet initiated or when the previous pool was shut down. Because
	 * the first test short-circuits, the null pool is never touched on first use. Calling it twice
	 * before check keeps the first pool and limiters and ignores the new arguments.
	 */
	public void init(RateLimiter headQps, RateLimiter bandwidth) {
		if(!this.isInitiated||
				this.checkerThreadPool.isShutdown()||
				this.checkerThreadPool.isTerminated()){
			// checkerThreadNum is read here, so setCheckerThreadNum must come before init to
			// change the pool size.
			this.checkerThreadPool = Executors.newFixedThreadPool(this.checkerThreadNum);
			this.isInitiated = true;
			this.successNum.set(0);
			this.srcNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
			this.dstNotFound = Collections.synchronizedList(new ArrayList<FileDescriptor>());
			this.dstNotMatch = Collections.synchronizedList(new ArrayList<FileDescriptor>());
			this.headQpsRateLimiter = headQps;
			this.bandwidthRateLimiter = bandwidth;
		}
	}

	/**
	 * check hands it to the pool as a Runnable, so run executes on a pool worker. It routes one
	 * file to the check matching its method.
	 */
	class FileCheckerThread extends Thread {
		private FileDescriptor fd;
		private CheckMethod checkMethod;

		public FileCheckerThread(FileDescriptor fd, CheckMethod checkMethod) {
			this.fd = fd;
			this.checkMethod = checkMethod;
		}

		@Override
		public void run() {
			switch (checkMethod) {
			case PARTIAL_CONTENT:
				MigrationChecker.this.checkByPartialContent(fd);
				break;
			case CONTENT_MD5:
				MigrationChecker.this.checkByMd5(fd);
				break;
			case MD5_OR_PARTIAL_CONTENT:
				MigrationChecker.this.checkByMd5OrPartialContent(fd);
				break;
			// Any CheckMethod constant without a case here is recorded as dstNotFound.
			default:
				logger.error("check method not supported: {}", checkMethod);
				MigrationChecker.this.dstNotFound.add(fd);
				break;
			}
		}
	}


	/**
	 * Byte-compares source and destination. When fd carries no part numbers, it first looks up
	 * both descriptors, fails fast on a missing side or a size difference, and turns the copy into
	 * part 1 of 1 with the source size and MD5. Otherwise fd must already be a single part, and
	 * its own size is used. Files of at most 384 bytes are compared whole; larger ones are
	 * compared in three 128-byte windows.
	 */
	private void checkByPartialContent(FileDescriptor fd) {
		// Works on a clone so the part, size and range edits below never alter the fd that lands
		// in a result list.
		FileDescriptor wholeFd = fd.clone();
		if (fd.getTotalPartNum() < 1 || fd.getPartNum() < 1) {
			wholeFd.setTotalPartNum(-1);
			wholeFd.setPartNum(-1);
			wholeFd.setMd5(null);

			FileDescriptor srcFd = null;
			FileDescriptor dstFd = null;
			try {
				srcFd = this.dataSource.getFileDescriptor(wholeFd);
			} catch (Exception e) {
				logger.error("get fd from src error: {}", e.getMessage());
				e.printStackTrace();
			}
			try {
				dstFd = this.dataDestination.getFileDescriptor(wholeFd);
			} catch (Exception e) {
				logger.error("get fd from dst error: {}", e.getMessage());
				e.printStackTrace();
			}

			// Source is tested first, so a file missing on both sides counts as srcNotFound.
			if (srcFd == null) {
				// source not found
				this.srcNotFound.add(fd);
				return;
			}
			if (dstFd == null) {
				// destination not found
				this.dstNotFound.add(fd);
				return;
			}

			// wholeFd 为全文件
			wholeFd.setSize(srcFd.getSize());
			wholeFd.setTotalPartNum(1);
			wholeFd.setPartNum(1);
			wholeFd.setMd5(srcFd.getMd5());

			if (srcFd.getSize() != dstFd.getSize()) {
				// 文件长度不同
				logger.warn("file length not match: src {}, dst {}, {}", srcFd.getSize(), dstFd.getSize(), fd.toSingleLineString());
				this.dstNotMatch.add(fd);
				return;
			}
		} else {
			// In this branch no descriptor lookup or size comparison happens; wholeFd keeps the
			// size carried by fd.
			if (fd.getTotalPartNum() != 1) {
				logger.error("total part number must be <= 1 when check by partial content, {}", fd.toSingleLineString());
				this.dstNotFound.add(fd);
				return;
			}
		}

		// 384 is three 128-byte windows; at or below it the windows would overlap or run past the
		// end, so the whole file is fetched.
		if (wholeFd.getSize() <= 3 * 128) {
			// 文件较小的时候下载全部进行校验
			byte[] srcFullContent = null;
			byte[] dstFullContent = null;

			try {
				srcFullContent = this.dataSource.getFile(wholeFd);
			} catch (Exception e) {
				logger.error("get content from src error: {}", e.getMessage());
				e.printStackTrace();
			}
			try {
				dstFullContent = this.dataDestination.getFile(wholeFd);
			} catch (Exception e) {
				logger.error("get content from dst error: {}", e.getMessage());
				e.printStackTrace();
			}

			if (srcFullContent == null) {
				// 源文件下载错误
				this.srcNotFound.add(fd);
				return;
			} else if (dstFullContent == null) {
				// 目的文件下载错误
				this.dstNotFound.add(fd);
				return;
			} else {
				// Comparing lengths first keeps the byte loop from indexing past the shorter
				// array.
				if (srcFullContent.length != dstFullContent.length) {
					// 长度不同
					logger.error("file lenght not match, src {}, dst {}, {}", srcFullContent.length, dstFullContent.length, fd.toSingleLineString());
					this.dstNotMatch.add(fd);
					return;
				} else {
					// 长度相同，判断内容是否相同
					for (int i = 0; i < srcFullContent.length; i++) {
						if (srcFullContent[i] != dstFullContent[i]) {
							// 内容不同
							this.dstNotMatch.add(fd);
							return;
						}
					}
				}
			}
		} else {
			// 校验文件头部、中间、尾部各128B
			// 0 (128B)
			// file_size/2-64 (128B)
			// file_size-128 (128B)
			int[] startIndex = new int[3];
			startIndex[0] = 0;
			// Example: size 1000 gives starts 0, 436 (500 - 64) and 872 (1000 - 128), i.e.
			// inclusive ranges 0-127, 436-563 and 872-999.
			startIndex[1] = (int) (wholeFd.getSize() / 2 - 64);
			startIndex[2] = (int) (wholeFd.getSize() - 128);

			// Size divided by 128, rounded to nearest; 1000 gives 7.8125 + 0.5 → 8.
			int totalPartNum = (int) (wholeFd.getSize() / 128.0f + 0.5);

			// One descriptor is reused for all three windows; only the range changes per pass, and
			// size stays 128.
			FileDescriptor newFd = wholeFd.clone();
			newFd.setTotalPartNum(totalPartNum);
			newFd.setSize(128);
			for (int each : startIndex) {
				newFd.setRangeStart(each);
				newFd.setRangeEnd(each + 127);

				byte[] srcBytes = null;
				byte[] dstBytes = null;
				try {
					srcBytes = this.dataSource.getFile(newFd);
				} catch (Exception e) {
					logger.error("get content from src error: {}", e.getMessage());
					e.printStackTrace();
				}
				try {
					dstBytes = this.dataDestination.getFile(newFd);
				} catch (Exception e) {
					logger.error("get content from dst error: {}", e.getMessage());
					e.printStackTrace();
				}

				// The first window that fails decides the outcome; later windows are not fetched.
				if (srcBytes == null) {
					logger.warn("src not found {}", fd.toSingleLineString());
					// 源文件下载错误
					this.srcNotFound.add(fd);
					return;
				} else if (dstBytes == null) {
					logger.warn("dst not found {}", fd.toSingleLineString());
					// 目的文件下载错误
					this.dstNotFound.add(fd);
					return;
				} else {
					if (srcBytes.length != dstBytes.length) {
						// 长度不同
						logger.warn("dst not match, {}",fd.toSingleLineString());
						this.dstNotMatch.add(fd);
						return;
					} else {
						// 长度相同，判断内容是否相同
						for (int i = 0; i < srcBytes.length; i++) {
							if (srcBytes[i] != dstBytes[i]) {
								// 内容不同
								logger.warn("dst not match, {}", fd.toSingleLineString());
								this.dstNotMatch.add(fd);
								return;
							}
						}
					}
				}
			}
		}
		// Reached only when every compared byte matched.
		logger.info("check succeeded, {}", fd.toSingleLineString());
		this.successNum.incrementAndGet();
	}

	/**
	 * Looks up both descriptors for fd as given. It succeeds only when the MD5 strings and sizes
	 * are both equal. An empty MD5 on either side is filed under srcNotFound, not dstNotMatch.
	 */
	private void checkByMd5(FileDescriptor fd) {
		logger.info("check file: {}", fd.toSingleLineString());
		FileDescriptor srcFd = null;
		FileDescriptor dstFd = null;

		try {
			srcFd = this.dataSource.getFileDescriptor(fd);
		} catch (Exception e) {
			logger.error("get fd from src error: {}", e.getMessage());
			e.printStackTrace();
		}
		try {
			dstFd = this.dataDestination.getFileDescriptor(fd);
		} catch (Exception e) {
			logger.error("get fd from dst error: {}", e.getMessage());
			e.printStackTrace();
		}

		if (srcFd == null) {
			logger.warn("src not found {}", fd.toSingleLineString());
			this.srcNotFound.add(fd);
			return;
		}
		if (dstFd == null) {
			logger.warn("dst not found {}", fd.toSingleLineString());
			this.dstNotFound.add(fd);
			return;
		}

		if (StringUtils.isEmpty(srcFd.getMd5()) || StringUtils.isEmpty(dstFd.getMd5())) {
			//md5为空
			logger.warn("src or dst md5 is empty, src md5 {}, dst {}", srcFd.getMd5(), dstFd.getMd5());
			this.srcNotFound.add(fd);
			return;
		} else {
			// md5不为空
			if (srcFd.getMd5().equals(dstFd.getMd5()) && srcFd.getSize() == dstFd.getSize()) {
				logger.info("check succeeded, {}", fd.toSingleLineString());
				this.successNum.incrementAndGet();
				return;
			} else {
				logger.warn("dst not match, {}, src: {} dst: {}", fd.toSingleLineString(), srcFd.toSingleLineString(), dstFd.toSingleLineString());
				this.dstNotMatch.add(fd);
				return;
			}
		}
	}

	/**
	 * Like checkByMd5, but the destination lookup first waits on headQpsRateLimiter. A null
	 * limiter throws inside the try, leaving dstFd null, so the file lands in dstNotFound. A
	 * missing MD5, or an MD5 or size mismatch, falls back to checkByPartialContent, which fetches
	 * its own descriptors again.
	 */
	private void checkByMd5OrPartialContent(FileDescriptor fd) {
		logger.info("check file: {}", fd.toSingleLineString());
		FileDescriptor srcFd = null;
		FileDescriptor dstFd = null;

		try {
			srcFd = this.dataSource.getFileDescriptor(fd);
		} catch (Exception e) {
			logger.error("get fd from src error: {}", e.getMessage());
			e.printStackTrace();
		}
		try {
			this.headQpsRateLimiter.acquire();
			dstFd = this.dataDestination.getFileDescriptor(fd);
		} catch (Exception e) {
			logger.error("get fd from dst error: {}", e.getMessage());
			e.printStackTrace();
		}

		if (srcFd == null) {
			logger.warn("src not found {}", fd.toSingleLineString());
			this.srcNotFound.add(fd);
			return;
		}
		if (dstFd == null) {
			logger.warn("dst not found {}", fd.toSingleLineString());
			this.dstNotFound.add(fd);
			return;
		}

		if (StringUtils.isEmpty(srcFd.getMd5())) {
			//md5为空
			logger.warn("src md5 is empty, check by partial content");
			checkByPartialContent(fd);
			return;
		} else if (StringUtils.isEmpty(dstFd.getMd5())) {
			logger.warn("dst md5 is empty, check by partial content");
			checkByPartialContent(fd);
			return;
		} else {
			// md5不为空
			if (srcFd.getMd5().equals(dstFd.getMd5()) && srcFd.getSize() == dstFd.getSize()) {
				this.successNum.incrementAndGet();
				logger.info("check succeeded, {}", fd.toSingleLineString());
				return;
			} else {
				logger.warn("dst md5 not match, {}, src: {} dst: {}", fd.toSingleLineString(), srcFd.toSingleLineString(), dstFd.toSingleLineString());
				// md5不匹配
				checkByPartialContent(fd);
				return;
			}
		}
	}

	/**
	 * Blocks until every task ends. The wait is Integer.MAX_VALUE seconds; an interrupt is only
	 * logged, and the method returns while tasks may still be running.
	 */
	public void check(CheckMethod checkMethod) {
		if (!this.isInitiated) {
			logger.error("checker not initiated!");
			return;
		}

		for (FileDescriptor each : this.dataSource.getFileList()) {
			FileCheckerThread thread = new FileCheckerThread(each, checkMethod);
			this.checkerThreadPool.execute(thread);
		}
		// Queued tasks still run after shutdown, but the pool accepts no more work, which is why
		// init must build a new one.
		this.checkerThreadPool.shutdown();
		try {
			this.checkerThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			logger.error("error occurs while waiting for all transfer threads end. {}", e.getMessage());
		}
		this.isInitiated = false;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataDestination getDataDestination() {
		return dataDestination;
	}

	public void setDataDestination(DataDestination dataDestination) {
		this.dataDestination = dataDestination;
	}

	public int getCheckerThreadNum() {
		return checkerThreadNum;
	}

	public void setCheckerThreadNum(int checkerThreadNum) {
		this.checkerThreadNum = checkerThreadNum;
	}

	public static enum CheckMethod {
		PARTIAL_CONTENT, CONTENT_MD5, MD5_OR_PARTIAL_CONTENT
	}

	/**
	 * These getters return the live lists the workers fill; results are complete only after check
	 * returns.
	 */
	public List<FileDescriptor> getSrcNotFound() {
		return srcNotFound;
	}

	public List<FileDescriptor> getDstNotFound() {
		return dstNotFound;
	}

	public List<FileDescriptor> getDstNotMatch() {
		return dstNotMatch;
	}

	public int getSuccessNum(){
		return this.successNum.get();
	}
	
	public void setSuccessNum(int successNum){
		this.successNum.set(successNum);
	}
	
	public boolean isInitiated(){
		return this.isInitiated;
	}
	
	public void setInitiated(boolean isInitiated){
		this.isInitiated = isInitiated;
	}
}
