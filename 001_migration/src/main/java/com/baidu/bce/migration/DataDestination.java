/*
 * Contract for a migration target: store file bytes, then read back files or descriptors.
 */
package com.baidu.bce.migration;

public interface DataDestination {
    FileDescriptor getFileDescriptor(FileDescriptor fd) throws Exception;

    void putFile(byte[] file, FileDescriptor fd) throws Exception;

    byte[] getFile(FileDescriptor fd) throws Exception;
}
