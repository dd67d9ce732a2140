/*
 * Reads files from local disk, using the descriptor's URI as the path. A file is read whole, or as
 * one part starting at rangeStart, into a byte array of the descriptor's size. getFileDescriptor
 * sizes the file from disk, except when the descriptor already names a part and is not flagged
 * isInit. In that case it reads the part to set the descriptor's own MD5. Read errors are logged
 * and give null instead of an exception.
 */
package com.baidu.bce.migration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDataSource implements DataSource {
    private static final Logger logger = LoggerFactory.getLogger(LocalDataSource.class);
    private List<FileDescriptor> fileList = null;

    public void setFileList(List<FileDescriptor> fileList) {
        this.fileList = fileList;
    }

    @Override
    public List<FileDescriptor> getFileList() {
        return this.fileList;
    }

    @Override
    public byte[] getFile(FileDescriptor fd) {
        // A null descriptor or an empty name gives null before any file is opened.
        if (fd == null || StringUtils.isEmpty(fd.getName())) {
            logger.warn("not file specified {}", fd);
            return null;
        }

        File file = new File(fd.getUri());
        try (RandomAccessFile fis = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[(int) fd.getSize()];

            // A whole file is read from offset 0 up to the file's length. A part seeks to
            // rangeStart and reads size bytes, so rangeStart 4096 with size 1024 covers bytes 4096
            // to 5119.
            if (fd.getTotalPartNum() == 1) {
                fis.read(b, 0, (int) file.length());
            } else if (fd.getTotalPartNum() > 1) {
                fis.seek(fd.getRangeStart());
                fis.read(b, 0, (int) fd.getSize());
            }

            // A part always gets a fresh MD5 of its bytes; a whole file gets one only when none is
            // set.
            if (fd.getTotalPartNum() > 1 || StringUtils.isEmpty(fd.getMd5())) {
                fd.setMd5(DigestUtils.md5Hex(b));
            }

            return b;
        } catch (FileNotFoundException e) {
            logger.error("{}", e.getMessage());
        } catch (IOException e) {
            logger.error("read file {} error: {}", fd.getName(), e.getMessage());
        }

        return null;
    }

    @Override
    public void deleteTempFile(byte[] file, FileDescriptor fd) {
        logger.debug("delete file: {}, this is local file source, no tmp file to delete", fd.toSingleLineString());
    }

    @Override
    public FileDescriptor getFileDescriptor(FileDescriptor fd) {
        if (StringUtils.isEmpty(fd.getUri())) {
            logger.error("no file specified {}", fd);
            return null;
        }

        // This branch updates and returns fd itself, not a clone. An isInit value of "true" forces
        // a fresh whole-file descriptor.
        if (fd.getTotalPartNum() >= 1 && fd.getPartNum() >= 1 && !StringUtils.equals(fd.getAuxDescription("isInit"), "true")) {
            getFile(fd);
            return fd;
        } else {
            File file = new File(fd.getUri());
            FileDescriptor ret = fd.clone();
            // File.length gives 0 for a missing file, so a missing path here produces size 0
            // rather than null.
            ret.setSize(file.length());
            ret.setPartNum(1);
            ret.setTotalPartNum(1);

            return ret;
        }
    }
}
