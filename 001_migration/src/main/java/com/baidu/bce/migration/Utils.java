/*
 * Static helpers for file descriptors: they convert between the RPC and local forms, split large
 * files into byte ranges for part-wise transfer, percent-encode strings and copy one descriptor
 * onto another. The three field-copying helpers each put the aux entries into a new HashMap, so
 * the two descriptors do not share that map afterwards.
 */
package com.baidu.bce.migration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Utils {

    /**
     * Copies the six scalar fields but not rangeStart or rangeEnd. A null aux map is skipped,
     * which leaves whatever the new descriptor holds.
     */
    public static FileDescriptor convertRpcFd2Fd(RpcFileDescriptor rpcFd) {
        FileDescriptor fd = new FileDescriptor();
        fd.setName(rpcFd.getName());
        fd.setUri(rpcFd.getUri());
        fd.setMd5(rpcFd.getMd5());
        fd.setSize(rpcFd.getSize());
        fd.setPartNum(rpcFd.getPartNum());
        fd.setTotalPartNum(rpcFd.getTotalPartNum());
        if (rpcFd.getAuxDescriptions() != null) {
            fd.setAuxDescriptions(new HashMap<String, String>(rpcFd.getAuxDescriptions()));
        }
        return fd;
    }

    public static List<FileDescriptor> convertRpcFds2Fds(List<RpcFileDescriptor> rpcFds) {
        List<FileDescriptor> fds = new ArrayList<FileDescriptor>();
        for (RpcFileDescriptor each : rpcFds) {
            fds.add(convertRpcFd2Fd(each));
        }
        return fds;
    }

    public static List<RpcFileDescriptor> convertFds2RpcFds(List<FileDescriptor> fds) {
        List<RpcFileDescriptor> rpcFds = new ArrayList<RpcFileDescriptor>();
        for (FileDescriptor fd : fds) {
            // The aux map goes into new HashMap with no null check, so a descriptor whose aux map
            // is null makes this throw NullPointerException.
            rpcFds.add(new RpcFileDescriptor(fd.getName(), fd.getUri(), fd.getMd5(), fd.getSize(), fd.getPartNum(),
                    fd.getTotalPartNum(), new HashMap<String, String>(fd.getAuxDescriptions())));
        }
        return rpcFds;
    }

    /**
     * 大于 blockSize 的文件切成分片 1..n，其余文件为分片 1/1.
     */
    public static List<FileDescriptor> splitFile(List<FileDescriptor> files, long blockSize) {
        // Files that fit in one block are changed in place and returned as themselves, and an
        // empty one gets rangeEnd -1. Larger files stay untouched and are replaced in the result
        // by clones. blockSize must be positive whenever a file exceeds it.
        List<FileDescriptor> ret = new ArrayList<FileDescriptor>();
        for (FileDescriptor file : files) {
            if (file.getSize() <= blockSize) {
                file.setPartNum(1);
                file.setTotalPartNum(1);
                file.setRangeStart(0);
                file.setRangeEnd(file.getSize() - 1);
                ret.add(file);
                continue;
            }
            // Ceiling division: size 10 with blockSize 4 gives (10 + 3) / 4 = 3 parts, covering
            // bytes 0-3, 4-7 and 8-9 with sizes 4, 4 and 2.
            int totalPartNum = (int) ((file.getSize() + blockSize - 1) / blockSize);
            for (int i = 1; i <= totalPartNum; ++i) {
                FileDescriptor part = file.clone();
                part.setPartNum(i);
                part.setTotalPartNum(totalPartNum);
                part.setRangeStart((i - 1) * blockSize);
                part.setRangeEnd(Math.min(i * blockSize, file.getSize()) - 1);
                part.setSize(part.getRangeEnd() - part.getRangeStart() + 1);
                ret.add(part);
            }
        }
        return ret;
    }

    /**
     * 对 url 做百分号编码，字母、数字、"_.-~" 与 safe 中的字符保留.
     */
    public static String urlEncode(String url, String safe, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(charset)) {
            // Each byte becomes a char from 0 to 255. The c < 128 test stops non-ASCII bytes from
            // matching safe, so they are always escaped. Example with safe "/": "a b/c" becomes
            // "a%20b/c".
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "_.-~".indexOf(c) >= 0 || (c < 128 && safe.indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * 将第二个文件描述的内容复制到第一个.
     */
    public static void copyObjectFrom2nd(FileDescriptor dst, FileDescriptor src) {
        dst.setName(src.getName());
        dst.setUri(src.getUri());
        dst.setMd5(src.getMd5());
        dst.setSize(src.getSize());
        dst.setPartNum(src.getPartNum());
        dst.setTotalPartNum(src.getTotalPartNum());
        dst.setRangeStart(src.getRangeStart());
        dst.setRangeEnd(src.getRangeEnd());
        // Unlike the RPC conversion, this also copies the range, and it needs a non-null aux map
        // on src.
        dst.setAuxDescriptions(new HashMap<String, String>(src.getAuxDescriptions()));
    }
}
