/*
 * Mutable holder for a port and a path, with getters, setters and a toString that prints both
 * fields.
 */
package com.baidu.bce.plat.webframework.test;

public class TestServerInfo {
    private int port;
    private String path;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "TestServerInfo{port=" + port + ", path=" + path + "}";
    }
}
