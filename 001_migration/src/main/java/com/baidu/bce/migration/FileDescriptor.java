/*
 * Carries one object, or one inclusive byte range of it, through a migration, together with a map
 * of extra string attributes. The numeric fields start at -1 to mean unknown, except the range
 * bounds, which start at 0. clone gives each copy its own attribute map, and both printed forms
 * hide secret-key values.
 */
package com.baidu.bce.migration;

import java.util.HashMap;
import java.util.Map;

/**
 * 迁移中的文件（或文件分片）描述. 分片时 partNum 从 1 计起，rangeStart 与 rangeEnd 均含在分片内.
 */
public class FileDescriptor implements Cloneable {
    private String name;
    private String uri;
    private String md5;
    private long size = -1;
    private int partNum = -1;
    private int totalPartNum = -1;
    /**
     * Both bounds are inclusive offsets: a 25-byte file split by 10 ends with a part from 20 to
     * 24.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * getAuxDescription and addAuxDescription read and write this map directly, so it must not be
     * replaced with null.
     */
    private Map<String, String> auxDescriptions = new HashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getTotalPartNum() {
        return totalPartNum;
    }

    public void setTotalPartNum(int totalPartNum) {
        this.totalPartNum = totalPartNum;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public Map<String, String> getAuxDescriptions() {
        return auxDescriptions;
    }

    /**
     * Keeps the caller's map itself, so later changes made through either reference show in both.
     */
    public void setAuxDescriptions(Map<String, String> auxDescriptions) {
        this.auxDescriptions = auxDescriptions;
    }

    public String getAuxDescription(String key) {
        return auxDescriptions.get(key);
    }

    public void addAuxDescription(String key, String value) {
        auxDescriptions.put(key, value);
    }

    /**
     * Object.clone copies the fields, then a fresh HashMap means attributes added to the clone
     * leave the original unchanged; the String values are shared, and Strings are immutable.
     */
    @Override
    public FileDescriptor clone() {
        try {
            FileDescriptor fd = (FileDescriptor) super.clone();
            fd.auxDescriptions = new HashMap<String, String>(auxDescriptions);
            return fd;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, so it surfaces as an
            // AssertionError rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        Map<String, String> shown = new HashMap<String, String>(auxDescriptions);
        // Masks the value of the key sk and of any key ending in Sk, such as srcSk or dstSk, while
        // ak values print as they are; the masking happens on a copy, so the real map keeps its
        // values.
        shown.replaceAll((key, value) -> key.equals("sk") || key.endsWith("Sk") ? "******" : value);
        return "name: " + name + "\nuri: " + uri + "\nmd5: " + md5 + "\nsize: " + size
                + "\npart: " + partNum + "/" + totalPartNum + "\nrange: " + rangeStart + "-" + rangeEnd
                + "\nauxDescriptions: " + shown;
    }

    public String toSingleLineString() {
        // Turns each line break of toString into " | ", so the whole descriptor fits on one line.
        return toString().replace("\n", " | ");
    }
}
