/*
 * Stand-in for Baidu's BCE Java SDK (com.baidubce), which is not fetched here: only the members this project calls.
 * It keeps BOS on local disk: the endpoint (a leading http:// or https:// dropped) names a folder, each bucket is a
 * folder in it, each object a file, with its metadata beside it in a file ending in ".bcemeta". Multipart uploads
 * wait in the folder ".uploads". Processes that name the same endpoint see the same objects.
 */
package com.baidubce.services.bos;

import com.baidubce.BceServiceException;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.CompleteMultipartUploadRequest;
import com.baidubce.services.bos.model.CopyObjectRequest;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BosClient {
    private static final String META_SUFFIX = ".bcemeta";
    private static final String USER_META_PREFIX = "x-bce-meta-";

    private final Path root;

    public BosClient(BosClientConfiguration config) {
        this.root = Paths.get(config.getEndpoint().replaceFirst("^https?://", ""));
    }

    public boolean doesBucketExist(String bucketName) {
        return Files.isDirectory(root.resolve(bucketName));
    }

    /**
     * Returns nothing here, while the SDK's createBucket returns a CreateBucketResponse.
     */
    public void createBucket(String bucketName) {
        try {
            Files.createDirectories(root.resolve(bucketName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * No ETag is set on the returned metadata, unlike the SDK, which fills it from the object's
     * ETag header.
     */
    public ObjectMetadata getObjectMetadata(String bucketName, String key) {
        Path object = existingObject(bucketName, key);
        try {
            byte[] md5 = md5(Files.readAllBytes(object));
            ObjectMetadata meta = toMetadata(readProperties(metaPath(object)));
            meta.setContentLength(Files.size(object));
            meta.setContentMd5(Base64.getEncoder().encodeToString(md5));
            meta.setLastModified(new Date(Files.getLastModifiedTime(object).toMillis()));
            return meta;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public BosObject getObject(GetObjectRequest request) {
        ObjectMetadata meta = getObjectMetadata(request.getBucketName(), request.getKey());
        long start = 0;
        long length = meta.getContentLength();
        if (request.getRange() != null) {
            start = request.getRange()[0];
            length = Math.min(request.getRange()[1], length - 1) - start + 1;
            meta.setContentLength(length);
        }
        try {
            InputStream in = Files.newInputStream(objectPath(request.getBucketName(), request.getKey()));
            in.skipNBytes(start);
            return new BosObject(meta, new BosObjectInputStream(in, length));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns nothing, while the SDK returns a PutObjectResponse carrying the new ETag.
     */
    public void putObject(PutObjectRequest request) {
        try {
            writeObject(request.getBucketName(), request.getKey(), request.getInputStream().readAllBytes(),
                    toProperties(request.getObjectMetadata()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns nothing, while the SDK returns a CopyObjectResponse.
     */
    public void copyObject(CopyObjectRequest request) {
        Path source = existingObject(request.getSourceBucketName(), request.getSourceKey());
        try {
            Properties meta = request.getNewObjectMetadata() == null
                    ? readProperties(metaPath(source)) : toProperties(request.getNewObjectMetadata());
            writeObject(request.getBucketName(), request.getKey(), Files.readAllBytes(source), meta);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void renameObject(String bucketName, String sourceKey, String destinationKey) {
        Path source = existingObject(bucketName, sourceKey);
        Path destination = objectPath(bucketName, destinationKey);
        try {
            Files.createDirectories(destination.getParent());
            if (Files.exists(metaPath(source))) {
                Files.move(metaPath(source), metaPath(destination), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InitiateMultipartUploadResponse initiateMultipartUpload(InitiateMultipartUploadRequest request) {
        bucket(request.getBucketName());
        String uploadId = UUID.randomUUID().toString();
        Properties upload = toProperties(request.getObjectMetadata());
        upload.setProperty("bucket", request.getBucketName());
        upload.setProperty("key", request.getKey());
        try {
            Files.createDirectories(uploadDir(uploadId));
            writeProperties(uploadDir(uploadId).resolve("upload" + META_SUFFIX), upload);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new InitiateMultipartUploadResponse(uploadId);
    }

    /**
     * Only the upload id and part number are used here. The bucket and key in the request are
     * ignored, although the SDK sends both to BOS.
     */
    public UploadPartResponse uploadPart(UploadPartRequest request) {
        Path dir = existingUpload(request.getUploadId());
        try {
            byte[] data = request.getInputStream().readAllBytes();
            Path tmp = Files.write(dir.resolve(UUID.randomUUID() + ".tmp"), data);
            Files.move(tmp, dir.resolve(String.valueOf(request.getPartNumber())), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            return new UploadPartResponse(md5Hex(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ListPartsResponse listParts(ListPartsRequest request) {
        List<PartSummary> all = new ArrayList<>();
        try (Stream<Path> files = Files.list(existingUpload(request.getUploadId()))) {
            for (Path part : files.filter(p -> p.getFileName().toString().matches("\\d+")).collect(Collectors.toList())) {
                PartSummary summary = new PartSummary();
                summary.setPartNumber(Integer.parseInt(part.getFileName().toString()));
                byte[] data = Files.readAllBytes(part);
                summary.setETag(md5Hex(data));
                summary.setSize(data.length);
                if (summary.getPartNumber() > request.getPartNumberMarker()) {
                    all.add(summary);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        all.sort(Comparator.comparingInt(PartSummary::getPartNumber));
        boolean truncated = all.size() > request.getMaxParts();
        List<PartSummary> page = truncated ? all.subList(0, request.getMaxParts()) : all;
        return new ListPartsResponse(new ArrayList<>(page), truncated,
                page.isEmpty() ? 0 : page.get(page.size() - 1).getPartNumber());
    }

    /**
     * Returns nothing, while the SDK returns a CompleteMultipartUploadResponse.
     */
    public void completeMultipartUpload(CompleteMultipartUploadRequest request) {
        Path dir = existingUpload(request.getUploadId());
        try {
            Properties upload = readProperties(dir.resolve("upload" + META_SUFFIX));
            upload.remove("bucket");
            upload.remove("key");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (PartETag partETag : request.getPartETags()) {
                Path part = dir.resolve(String.valueOf(partETag.getPartNumber()));
                byte[] data = Files.exists(part) ? Files.readAllBytes(part) : null;
                if (data == null || !md5Hex(data).equals(partETag.getETag())) {
                    throw new BceServiceException("InvalidPart: " + partETag.getPartNumber(), 400);
                }
                content.write(data);
            }
            writeObject(request.getBucketName(), request.getKey(), content.toByteArray(), upload);
            deleteUpload(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * bucketName and key are ignored, and only the upload id picks what is deleted, while the SDK
     * sends all three to BOS.
     */
    public void abortMultipartUpload(String bucketName, String key, String uploadId) {
        try {
            deleteUpload(existingUpload(uploadId));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path bucket(String bucketName) {
        Path bucket = root.resolve(bucketName);
        if (!Files.isDirectory(bucket)) {
            throw new BceServiceException("NoSuchBucket: " + bucketName, 404);
        }
        return bucket;
    }

    private Path objectPath(String bucketName, String key) {
        return bucket(bucketName).resolve(key.replaceFirst("^/+", ""));
    }

    private Path existingObject(String bucketName, String key) {
        Path object = objectPath(bucketName, key);
        if (!Files.isRegularFile(object)) {
            throw new BceServiceException("NoSuchKey: " + bucketName + "/" + key, 404);
        }
        return object;
    }

    private Path uploadDir(String uploadId) {
        return root.resolve(".uploads").resolve(uploadId);
    }

    private Path existingUpload(String uploadId) {
        Path dir = uploadDir(uploadId);
        if (!Files.isDirectory(dir)) {
            throw new BceServiceException("NoSuchUpload: " + uploadId, 404);
        }
        return dir;
    }

    private static Path metaPath(Path object) {
        return object.resolveSibling(object.getFileName() + META_SUFFIX);
    }

    private void writeObject(String bucketName, String key, byte[] data, Properties meta) throws IOException {
        Path object = objectPath(bucketName, key);
        Files.createDirectories(object.getParent());
        Path tmp = Files.write(object.resolveSibling("." + UUID.randomUUID() + ".tmp"), data);
        writeProperties(metaPath(object), meta);
        Files.move(tmp, object, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void deleteUpload(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
        Files.delete(dir);
    }

    private static Properties toProperties(ObjectMetadata meta) {
        Properties props = new Properties();
        putIfSet(props, "Content-Type", meta.getContentType());
        putIfSet(props, "Content-Disposition", meta.getContentDisposition());
        putIfSet(props, "Cache-Control", meta.getCacheControl());
        putIfSet(props, "Content-Encoding", meta.getContentEncoding());
        for (Map.Entry<String, String> each : meta.getUserMetadata().entrySet()) {
            putIfSet(props, USER_META_PREFIX + each.getKey(), each.getValue());
        }
        return props;
    }

    private static ObjectMetadata toMetadata(Properties props) {
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType(props.getProperty("Content-Type"));
        meta.setContentDisposition(props.getProperty("Content-Disposition"));
        meta.setCacheControl(props.getProperty("Cache-Control"));
        meta.setContentEncoding(props.getProperty("Content-Encoding"));
        Map<String, String> userMeta = new HashMap<>();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(USER_META_PREFIX)) {
                userMeta.put(name.substring(USER_META_PREFIX.length()), props.getProperty(name));
            }
        }
        meta.setUserMetadata(userMeta);
        return meta;
    }

    private static void putIfSet(Properties props, String name, String value) {
        if (value != null) {
            props.setProperty(name, value);
        }
    }

    private static Properties readProperties(Path path) throws IOException {
        Properties props = new Properties();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                props.load(reader);
            }
        }
        return props;
    }

    private static void writeProperties(Path path, Properties props) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            props.store(writer, null);
        }
    }

    private static String md5Hex(byte[] data) {
        return HexFormat.of().formatHex(md5(data));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
