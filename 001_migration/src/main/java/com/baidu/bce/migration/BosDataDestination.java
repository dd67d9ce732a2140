/*
 * Stores files in BOS and reads them back through a BosClient, either as one object or as one part
 * of a multipart upload, and describes stored objects or parts (size, md5, last modified) so they
 * can be compared with a source. putFile resolves bucket and object names from the descriptor's
 * aux descriptions, creates the bucket if needed, then does a single put or uploads one part.
 * Parts of the same object share an upload id held in uploadIdCache under an ak/bucket/object key,
 * and the part whose number equals the total tries to complete the upload. Each part's ETag goes
 * into uploadedPartsCache, where getFileDescriptor picks it up and removes it instead of
 * downloading the part again.
 */
package com.baidu.bce.migration;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosObjectInputStream;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.CompleteMultipartUploadRequest;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.baidubce.services.bos.model.InitiateMultipartUploadRequest;
import com.baidubce.services.bos.model.InitiateMultipartUploadResponse;
import com.baidubce.services.bos.model.ListPartsRequest;
import com.baidubce.services.bos.model.ListPartsResponse;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PartETag;
import com.baidubce.services.bos.model.PartSummary;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.UploadPartRequest;
import com.baidubce.services.bos.model.UploadPartResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BosDataDestination implements DataDestination {

	private static final Logger logger = LoggerFactory.getLogger(BosDataDestination.class);
	private BosClient client = null;
	/**
	 * Buckets already known to exist, so doesBucketExist is not called for every put; the map is
	 * cleared once it holds more than 1,000,000 names.
	 */
	private Map<String, Boolean> bucketExisted = new ConcurrentHashMap<String, Boolean>();
	/**
	 * In-progress multipart uploads keyed by genCacheKey; an entry is removed when its upload
	 * completes or is aborted.
	 */
	private Map<String, UploadRecord> uploadIdCache = new ConcurrentHashMap<String, UploadRecord>();
	/**
	 * ETags of parts uploaded here, keyed "uploadId/partNum:N"; getFileDescriptor reads each entry
	 * and removes it.
	 */
	private Map<String, PartSummary> uploadedPartsCache = new ConcurrentHashMap<String, PartSummary>();
	/**
	 * One lock for every key, so only one multipart upload is initiated at a time across all
	 * objects.
	 */
	private Object uploadIdCacheLock = new Object();
	/**
	 * With the defaults the last part waits at most 5 attempts with 20 s sleeps between them,
	 * about 100 s, before aborting.
	 */
	private int retryIntervalInSecond = 20;
	private int finishMultiUploadRetryCount = 5;

	/**
	 * Identity of a multipart upload (ak, bucket, object, upload id); the part list is a Vector,
	 * whose methods are synchronized.
	 */
	class UploadRecord {
		private String ak;
		private String bucketName;
		private String objectName;
		private String uploadId;
		private Vector<Integer> uploadedPartNums = new Vector<Integer>();

		public String getAk() {
			return ak;
		}

		public void setAk(String ak) {
			this.ak = ak;
		}

		public String getBucketName() {
			return bucketName;
		}

		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public String getUploadId() {
			return uploadId;
		}

		public void setUploadId(String uploadId) {
			this.uploadId = uploadId;
		}

		public List<Integer> getUploadedPartNums() {
			return uploadedPartNums;
		}

		public void setUploadedPartNums(Vector<Integer> uploadedPartNums) {
			this.uploadedPartNums = uploadedPartNums;
		}

		public void addUploadedPartNum(int partNum) {
			this.uploadedPartNums.add(partNum);
		}
	}

	/**
	 * The no-argument constructor below leaves client null, so setClient must be called before any
	 * other method.
	 */
	public BosDataDestination(BosDataDestinationConfiguration conf) {
		client = new BosClient(conf.getBosClientConfig());
	}

	public BosDataDestination() {
	}

	/**
	 * Returns a copy of src describing what BOS holds, or null when the object or part cannot be
	 * found; bucket name falls back from dstBucketName to srcBucketName to bucketName.
	 */
	@Override
	public FileDescriptor getFileDescriptor(FileDescriptor src) throws Exception {

		String bucketName = src.getAuxDescription("dstBucketName");
		if (StringUtils.isEmpty(bucketName)) {
			bucketName = src.getAuxDescription("srcBucketName");
		}

		if (StringUtils.isEmpty(bucketName)) {
			bucketName = src.getAuxDescription("bucketName");
		}

		String objectName = src.getAuxDescription("dstObjectName");
		if (StringUtils.isEmpty(objectName)) {
			objectName = src.getName();
		}

		FileDescriptor ret = src.clone();
		// Cleared first so the source's md5 never carries over when BOS reports none.
		ret.setMd5(null);

		// Whole-object path when src is not a valid part: total at most 1, part number below 1, or
		// negative size. For example total 3, part 2, size 100 goes to the part path instead.
		if (src.getTotalPartNum() <= 1 || src.getPartNum() < 1 || src.getSize() < 0) {
			try {
				ObjectMetadata meta = client.getObjectMetadata(bucketName, objectName);
				// no exception thrown, means getObjectMetadata succeeded
				ret.setTotalPartNum(1);
				ret.setPartNum(1);
				ret.setSize(meta.getContentLength());
				if (!StringUtils.isEmpty(meta.getContentMd5())) {
					// Content-MD5 is base64 of the raw digest; it is turned into lowercase hex to
					// match DigestUtils.md5Hex values.
					ret.setMd5(Hex.encodeHexString(Base64.decodeBase64(meta.getContentMd5())));
				} else {
					logger.warn("cannot get md5 with meta info, {}", src);
				}
				// Stored as epoch milliseconds in decimal.
				ret.addAuxDescription("lastModified", String.format("%d", meta.getLastModified().getTime()));
			} catch (BceServiceException e) {
				if (e.getStatusCode() == 404) {
					logger.warn("file not found: {}", src);
				} else {
					logger.error("{}, error occurs when get fd, {}", e.getMessage(), src);
				}
				// Any service error on this path yields null, not only 404.
				return null;
			}

			return ret;
		}

		String uploadId = src.getAuxDescription("uploadId");
		ret.addAuxDescription("uploadId", uploadId);
		// Same key format putFile uses when it caches a part's ETag.
		String partCacheKey = uploadId + "/partNum:" + src.getPartNum();
		if (uploadedPartsCache.get(partCacheKey) != null) {
			PartSummary ps = uploadedPartsCache.get(partCacheKey);
			// The part's ETag is used as its md5, and the entry is dropped so each cached ETag is
			// used once.
			ret.setMd5(ps.getETag());
			// clean the cache
			uploadedPartsCache.remove(partCacheKey);
		} else {
			// download the part and calculate its md5
			try {
				// Ranged GET over the part's inclusive byte range; the stream is hashed in full
				// before closing.
				GetObjectRequest req = new GetObjectRequest(bucketName, objectName);
				req.setRange(src.getRangeStart(), src.getRangeEnd());
				BosObject res = client.getObject(req);
				BosObjectInputStream data = res.getObjectContent();
				String md5 = DigestUtils.md5Hex(data);
				data.close();
				ret.setMd5(md5);
			} catch (BceServiceException e) {
				if (e.getStatusCode() == 404) {
					logger.warn("file not found, {}", src);
					return null;
				} else {
					logger.error("error occurs when get file info {}, {}", e.getStatusCode(), src);
					throw e;
				}
			} catch (IOException e) {
				logger.error("error occurs when open object stream to calculate md5 {}", src);
				throw e;
			}
		}

		return ret;
	}

	@Override
	public void putFile(byte[] file, FileDescriptor fd) throws Exception {

		// Null input is logged and ignored without an exception.
		if (file == null || fd == null) {
			logger.error("no file specified: file content {}, fd {}", file, fd);
			return;
		}

		// Object name falls back to the descriptor's name; bucket name follows the same fallback
		// order as getFileDescriptor.
		String bucketName = fd.getAuxDescription("dstBucketName");
		String objectName = fd.getAuxDescription("dstObjectName");

		if (StringUtils.isEmpty(bucketName)) {
			bucketName = fd.getAuxDescription("srcBucketName");
		}

		if (StringUtils.isEmpty(bucketName)) {
			// for better compatible
			bucketName = fd.getAuxDescription("bucketName");

		}

		if (StringUtils.isEmpty(bucketName)) {
			logger.error("no bucket name specified: {}", bucketName);
			return;
		}

		if (StringUtils.isEmpty(objectName)) {
			objectName = fd.getName();
		}

		if (StringUtils.isEmpty(objectName)) {
			logger.error("no bucket name specified: {}", objectName);
			return;
		}

		//  create bucket if not already exists
		if (bucketExisted.get(bucketName) == null || !bucketExisted.get(bucketName)) {
			if (!client.doesBucketExist(bucketName)) {
				try {
					client.createBucket(bucketName);
				} catch (BceServiceException e) {
					logger.error("error occurs when create bucket {}, {}", bucketName, e.getMessage());
					// unexpected reason, check client config
					throw e;
				}

			}

			bucketExisted.put(bucketName, true);
			// Clearing only bounds memory; the next put to any bucket checks again.
			if (bucketExisted.size() > 1000000) {
				bucketExisted.clear();
			}
		}

		//	normal upload
		if (fd.getTotalPartNum() == 1) {
			InputStream is = new ByteArrayInputStream(file);
			PutObjectRequest putFileReq = new PutObjectRequest(bucketName, objectName, is);

			// Falls back to empty metadata when the descriptor carries no metadata keys.
			ObjectMetadata objMeta = getBosObjectMetadata(fd);
			if (null == objMeta) {
				objMeta = new ObjectMetadata();
			}
			putFileReq.setObjectMetadata(objMeta);
			objMeta.setContentLength(file.length);

			if (StringUtils.equalsIgnoreCase(fd.getAuxDescription("useSrcLastModified"), "true")
					|| StringUtils.equalsIgnoreCase(fd.getAuxDescription("useSrcLastModified"), "useSrcLastModified")) {
				new Date(Long.parseLong(fd.getAuxDescription("lastModified"), 10));
			}

			// The flag matches "true" or "toBosIa", ignoring case; infrequent-access storage
			// applies only at 512 * 1024 = 524288 bytes or more.
			if ((StringUtils.equalsIgnoreCase(fd.getAuxDescription("toBosIa"), "true") || StringUtils
					.equalsIgnoreCase(fd.getAuxDescription("toBosIa"), "toBosIa")) && fd.getSize() >= 512 * 1024) {

				putFileReq.withStorageClass("STANDARD_IA");
			}

			client.putObject(putFileReq);
		} else {

			// Rejects a negative total or a part beyond it, e.g. total 3 with part 4.
			if (fd.getTotalPartNum() < 0 || fd.getTotalPartNum() < fd.getPartNum()) {
				logger.error("error while putting: {}, error total part number: {}, part num {} ", fd,
						fd.getTotalPartNum(),
						fd.getPartNum());
				throw new Exception("file part number not correct");
			}

			// All parts of one object under the same ak share this upload id.
			String uploadId = getUploadId(fd, bucketName, objectName);
			
			UploadPartRequest req = new UploadPartRequest();
			req.setBucketName(bucketName);
			req.setKey(objectName);
			req.setUploadId(uploadId);
			req.setPartNumber(fd.getPartNum());
			req.setPartSize(file.length);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(file);
			req.setInputStream(inputStream);
			UploadPartResponse uploadPartResponse = client.uploadPart(req);
			PartSummary partSummary = new PartSummary();
			partSummary.setETag(uploadPartResponse.getETag());
			// Recorded so a later getFileDescriptor for this part can use the ETag instead of
			// downloading.
			uploadedPartsCache.put(uploadId + "/partNum:" + fd.getPartNum(), partSummary);

			//	finish uploading
			if ((fd.getPartNum() < fd.getTotalPartNum() && fd.getTotalPartNum() > 0)) {
				if (StringUtils.equalsIgnoreCase(fd.getAuxDescription("isRetry"), "true")) {
					finishUpload(fd, bucketName, objectName, uploadId);
				}
			}

			//	check if all file parts are uploaded
			else if (fd.getPartNum() == fd.getTotalPartNum()) {
				logger.info("the last part of the file {}", fd);
				int retryCount = 0;
				int res;
				while (retryCount++ < this.finishMultiUploadRetryCount) {
					logger.debug("{}th try to finish multi upload {}", retryCount, fd);
					res = finishUpload(fd, bucketName, objectName, uploadId);
					if (res == 0) {
						return;
					}

					try {
						Thread.sleep(this.retryIntervalInSecond * 1000);
					} catch (InterruptedException e) {
						logger.error("sleep error while waiting for all parts uploaded: {}", e.getMessage());
						// Restores the interrupt flag, then falls through to the abort.
						Thread.currentThread().interrupt();
						break;
					}
				}

				// abort and notify exception
				String cacheKey = genCacheKey(fd.getAuxDescription("ak"), bucketName, objectName);
				uploadIdCache.remove(cacheKey);
				logger.error("file parts not ready when finish multi-part upload, abort {}", fd);
				client.abortMultipartUpload(bucketName, objectName, uploadId);
				throw new Exception("finish upload timeout, abort");
			}
			
		}
	}

	/**
	 * An upload id already in the descriptor is used as is. Otherwise the cache is checked, then
	 * checked again under the lock so that only one thread initiates the upload for a key; the id
	 * is written back into the descriptor.
	 */
	private String getUploadId(FileDescriptor fd, String bucketName, String objectName) {
		String uploadId = fd.getAuxDescription("uploadId");

		String ak = fd.getAuxDescription("ak");
		String cacheKey = genCacheKey(ak, bucketName, objectName);

		if (StringUtils.isEmpty(uploadId)) {
			logger.debug("empty uploadId, init a new one or get it from cache");
			if (uploadIdCache.get(cacheKey) == null) {
				synchronized (uploadIdCacheLock) {
					if (uploadIdCache.get(cacheKey) == null) {
						InitiateMultipartUploadRequest initMultiPartReq = new InitiateMultipartUploadRequest(bucketName,
								objectName);
						ObjectMetadata objMeta = getBosObjectMetadata(fd);
						if (objMeta != null) {
							initMultiPartReq.setObjectMetadata(objMeta);
						}

						// Storage class is set at initiation for multipart uploads, with no size
						// threshold.
						if (StringUtils.equalsIgnoreCase(fd.getAuxDescription("toBosIa"), "true") || StringUtils
								.equalsIgnoreCase(fd.getAuxDescription("toBosIa"), "toBosIa")) {
							initMultiPartReq.withStorageClass("STANDARD_IA");
						}
						InitiateMultipartUploadResponse res = client.initiateMultipartUpload(initMultiPartReq);
						uploadId = res.getUploadId();

						logger.debug("the first part of the file, init a new multi-upload, {} " + "upload id: {}",
								bucketName + " " + objectName, res.getUploadId());
						UploadRecord record = new UploadRecord();
						record.setAk(ak);
						record.setBucketName(bucketName);
						record.setObjectName(objectName);
						record.setUploadId(uploadId);
						uploadIdCache.put(cacheKey, record);
					}

				}
			}

			// Read from the cache after the lock because another thread may have created the
			// entry.
			uploadId = uploadIdCache.get(cacheKey).getUploadId();
			logger.debug("get upload id from cache, {}", uploadId);
			fd.addAuxDescription("uploadId", uploadId);
		}
		return uploadId;
	}

	/**
	 * Joins ak, bucket and object with "/"; a null ak becomes "null", so the same object under
	 * different aks gets separate uploads.
	 */
	private String genCacheKey(String ak, String bucketName, String objectName) {
		return ak + "/" + bucketName + "/" + objectName;
	}

	/**
	 * Returns 0 after completing, -1 when parts cannot be listed or their count differs from the
	 * total, and throws when the highest part number does not equal the total.
	 */
	private int finishUpload(FileDescriptor fd, String bucketName, String objectName, String uploadId)
			throws Exception {

		logger.debug("begin finish upload, {}", uploadId);
		List<PartSummary> partsSum = listAllParts(bucketName, objectName, uploadId);
		if (partsSum == null) {
			return -1;
		}
		// For example total 4 with 3 listed parts returns -1 so the caller can wait and retry.
		if (partsSum.size() != fd.getTotalPartNum()) {
			logger.warn("not all parts are ready, {}, expect {} parts, actual {} parts", fd.getName(),
					fd.getTotalPartNum(), partsSum.size());
			return -1;
		}

		logger.debug("sort parts for finishing upload, upload id {}", uploadId);
		Collections.sort(partsSum, new PartSummaryComparator());
		logger.debug("sorted parts for finishing upload, upload id {}", uploadId);

		// After the ascending sort the last part number must equal the total; count 3 with numbers
		// 1, 2, 5 throws.
		if (partsSum.get(partsSum.size() - 1).getPartNumber() == fd.getTotalPartNum()) {
			List<PartETag> partETags = new ArrayList<PartETag>();
			for (PartSummary each : partsSum) {
				PartETag partETag = new PartETag();
				partETag.setETag(each.getETag());
				partETag.setPartNumber(each.getPartNumber());
				partETags.add(partETag);

				// for debug
				logger.debug("{} part num: {}, etag: {}, size {}", objectName, each.getPartNumber(), each
						.getETag(), each.getSize());
			}

			CompleteMultipartUploadRequest multiReq = new CompleteMultipartUploadRequest(bucketName, objectName,
					uploadId, partETags);
			if (StringUtils.equalsIgnoreCase(fd.getAuxDescription("useSrcLastModified"), "true") || StringUtils
					.equalsIgnoreCase(fd.getAuxDescription("useSrcLastModified"), "useSrcLastModified")) {
				new Date(Long.parseLong(fd.getAuxDescription("lastModified"), 10));
			}

			client.completeMultipartUpload(multiReq);
			String cacheKey = genCacheKey(fd.getAuxDescription("ak"), bucketName, objectName);
			// Removing the entry makes the next upload of this key initiate a new upload id.
			uploadIdCache.remove(cacheKey);
			return 0;
		} else {
			logger.error("illegal parts sequence, abort upload, upload id {}", uploadId);
			throw new Exception("illegal parts sequence");
		}
	}

	/**
	 * Collects every part by paging 1000 at a time with the next part number marker; returns null
	 * for a null upload id or any service error, where 404 means the upload id no longer exists.
	 */
	private List<PartSummary> listAllParts(String bucketName, String objectName, String uploadId) {
		if (uploadId == null) {
			return null;
		}

		logger.debug("list all parts of the upload, upload id: {}", uploadId);

		ListPartsRequest req = new ListPartsRequest(bucketName, objectName, uploadId);
		req.setMaxParts(1000);

		List<PartSummary> partsList = new ArrayList<PartSummary>();
		while (true) {
			ListPartsResponse res = null;
			try {
				res = client.listParts(req);
			} catch (BceServiceException e) {
				if (e.getStatusCode() == 404) {
					logger.info("{} {} {}, upload id not exists, upload "
							+ "may have completed", bucketName, objectName, uploadId);
				} else {
					logger.error("list parts error, bucket {} object {} uploadId "
							+ "{}, error: {}", bucketName, objectName, uploadId, e.getMessage());
				}
				return null;
			}

			partsList.addAll(res.getParts());

			if (!res.isTruncated()) {
				logger.debug("found {} parts of the upload, upload id: {}", partsList.size(),
						uploadId);
				return partsList;
			} else {
				req.setPartNumberMarker(res.getNextPartNumberMarker());
			}
		}
	}

	/**
	 * Orders parts by ascending part number, as required for the completion list.
	 */
	class PartSummaryComparator implements Comparator<PartSummary> {

		@Override
		public int compare(PartSummary o1, PartSummary o2) {
			if (o1.getPartNumber() < o2.getPartNumber()) {
				return -1;
			} else if (o1.getPartNumber() == o2.getPartNumber()) {
				return 0;
			}
			return 1;
		}

	}

	/**
	 * Bucket falls back only from dstBucketName to bucketName, and the object is always the
	 * descriptor's name; returns null when either is empty.
	 */
	@Override
	public byte[] getFile(FileDescriptor fd) {
		String bucketName = fd.getAuxDescription("dstBucketName");
		if (StringUtils.isEmpty(bucketName)) {
			bucketName = fd.getAuxDescription("bucketName");
		}
		String objectName = fd.getName();
		if (StringUtils.isEmpty(bucketName) || StringUtils.isEmpty(objectName)) {
			logger.error("no file specifed, bucket name: {}, object name: {}", bucketName,
					objectName);
			return null;
		}
		
		if (fd.getTotalPartNum() < 1) {
			logger.error("file total part number({}) not supported.\n{}", fd.getTotalPartNum(), fd);
			return null;
		}

		GetObjectRequest req = new GetObjectRequest(bucketName, objectName);
		// For a part the inclusive range must match the size, e.g. 0-1023 gives 1024; any mismatch
		// returns null.
		if (fd.getTotalPartNum() > 1) {
			long start = fd.getRangeStart();
			long end = fd.getRangeEnd();
			long len = end - start + 1;
			if(len != fd.getSize()) {
				logger.error("file range({}-{}) does not match the size {}\n{}", start, end, fd.getSize(), fd);
				return null;
			}
			
			req.setRange(start, end);
		} 
		
		BosObject obj = client.getObject(req);
		ObjectMetadata meta = obj.getObjectMetadata();
		// For a whole object the size reported by BOS wins and is written back into the
		// descriptor.
		if (fd.getTotalPartNum() == 1 && fd.getSize() != meta.getContentLength()) {
			logger.warn("given file size {} does match that get from bos, use bos' size " + 
					"instead: {}.\n{}", fd.getSize(), meta.getContentLength(), fd);
			fd.setSize(meta.getContentLength());
		}
		// Buffer is sized from the int cast of the size; the loop reads until it is full or the
		// stream ends, so a short stream leaves trailing zero bytes.
		byte[] ret = new byte[(int)fd.getSize()];
		int offset = 0;
		int readLen;
		
		try (BosObjectInputStream objStream = obj.getObjectContent()) {
			while(offset < ret.length) {
				readLen = objStream.read(ret, offset, ret.length - offset);
			
				if(readLen == -1) {
					break;
				}
			
				offset += readLen;
			}
		} catch (IOException e) {
			logger.error("error occurs when read content of object: {}", fd);
			return null;
		}
		
		// Parts, or descriptors without an md5, get a hash of the bytes read; otherwise BOS's
		// Content-MD5 replaces it if present, else the existing md5 stays.
		if (StringUtils.isEmpty(fd.getMd5()) || fd.getTotalPartNum() > 1) {
			fd.setMd5(DigestUtils.md5Hex(ret));
		} else if(!StringUtils.isEmpty(meta.getContentMd5())) {
			fd.setMd5(Hex.encodeHexString(Base64.decodeBase64(meta.getContentMd5())));
		}
		
		return ret;
	}

	public BosClient getClient() {
		return client;
	}

	/**
	 * Needed after the no-argument constructor, which creates no client.
	 */
	public void setClient(BosClient client) {
		this.client = client;
	}

	public int getRetryIntervalInSecond() {
		return retryIntervalInSecond;
	}

	public void setRetryIntervalInSecond(int retryIntervalInSecond) {
		this.retryIntervalInSecond = retryIntervalInSecond;
	}

	public int getFinishMultiUploadRetryCount() {
		return finishMultiUploadRetryCount;
	}

	public void setFinishMultiUploadRetryCount(int finishMultiUploadRetryCount) {
		this.finishMultiUploadRetryCount = finishMultiUploadRetryCount;
	}

	/**
	 * Builds BOS metadata from aux descriptions; returns null when no key was set so callers can
	 * tell there is nothing to apply.
	 */
	private ObjectMetadata getBosObjectMetadata(FileDescriptor fd) {
		ObjectMetadata objMeta = new ObjectMetadata();
		boolean isMetaSet = false;
		String metadataString;

		metadataString = fd.getAuxDescription("contentType");
		if (metadataString != null) {
			objMeta.setContentType(metadataString);
			isMetaSet = true;
		}

		metadataString = fd.getAuxDescription("contentEncoding");
		if (metadataString != null) {
			objMeta.setContentEncoding(metadataString);
			isMetaSet = true;
		}

		metadataString = fd.getAuxDescription("contentDisposition");
		if (metadataString != null) {
			objMeta.setContentDisposition(metadataString);
			isMetaSet = true;
		}

		metadataString = fd.getAuxDescription("bceContentSha256");
		if (metadataString != null) {
			objMeta.setBceContentSha256(metadataString);
			isMetaSet = true;
		}

		// Hex md5 is converted to base64 Content-MD5; a value that fails to decode is logged and
		// skipped.
		metadataString = fd.getAuxDescription("md5");
		if (metadataString != null) {
			try {
				String encodedMd5 = new String(Base64.encodeBase64(Hex.decodeHex(metadataString)));
				objMeta.setContentMd5(encodedMd5);
				isMetaSet = true;
			} catch (Exception e) {
				logger.error("Fail to decode metadataString={}", metadataString);
			}
		}

		// Set after md5, so contentMd5 overrides it when both are present.
		metadataString = fd.getAuxDescription("contentMd5");
		if (metadataString != null) {
			objMeta.setContentMd5(metadataString);
			isMetaSet = true;
		}

		// Aux keys with the user-meta prefix become user metadata with the prefix removed.
		Map<String, String> userMeta = new HashMap<String, String>();
		for (Map.Entry<String, String> each : fd.getAuxDescriptions().entrySet()) {
			if (each.getKey().startsWith(Constants.BOS_USER_META_PREFIX)) {
				userMeta.put(each.getKey().substring(Constants.BOS_USER_META_PREFIX.length()), each.getValue());
			}
		}

		if (userMeta.size() > 0) {
			objMeta.setUserMetadata(userMeta);
			isMetaSet = true;
		}

		if (isMetaSet) {
			return objMeta;
		} else {
			return null;
		}
	}
}
