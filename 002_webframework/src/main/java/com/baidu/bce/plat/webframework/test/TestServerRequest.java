/*
 * Mutable request bean that names an artifact by group, artifact id and version, plus a port, a
 * relative path and a path to probe for a connection. toString lists all six fields.
 */
package com.baidu.bce.plat.webframework.test;

public class TestServerRequest {
    private String artifactId;
    private String groupId;
    /**
     * Holds the literal text "version" until setVersion replaces it.
     */
    private String version = "version";
    private int port;
    private String relativePath;
    /**
     * Defaults to the root path "/" unless it is set.
     */
    private String testConnectionPath = "/";

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getTestConnectionPath() {
        return testConnectionPath;
    }

    public void setTestConnectionPath(String testConnectionPath) {
        this.testConnectionPath = testConnectionPath;
    }

    @Override
    public String toString() {
        return "TestServerRequest{artifactId=" + artifactId + ", groupId=" + groupId + ", version=" + version
                + ", port=" + port + ", relativePath=" + relativePath
                + ", testConnectionPath=" + testConnectionPath + "}";
    }
}
