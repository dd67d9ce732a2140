/*
 * Contract for a migration origin that lists file descriptors, reads file bytes, removes temporary
 * files and looks up descriptors.
 */
package com.baidu.bce.migration;

import java.util.List;

public interface DataSource {
    List<FileDescriptor> getFileList();

    byte[] getFile(FileDescriptor fd) throws Exception;

    void deleteTempFile(byte[] file, FileDescriptor fd) throws Exception;

    FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception;
}
