/*
 * Abstract Spring bean that, once its properties are injected, makes sure a separate server
 * process is reachable for tests. afterPropertiesSet fills defaults into the subclass's request
 * and first probes the requested port, reusing a server that already answers. Otherwise it finds
 * the jar on disk and launches it with java -jar on a random port, polling until it answers. The
 * outcome is handed back through setTestServerInfo, and the launched process is kept so destroy
 * can stop it when the context closes.
 */
package com.baidu.bce.plat.webframework.test;

import java.io.File;
import java.util.Random;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.client.TestRestTemplate;

public abstract class TestServer implements InitializingBean, DisposableBean {
    Logger log = LoggerFactory.getLogger(this.getClass());

    private TestServerRequest testServerRequest;

    /**
     * The fallback "version" is the same sentinel that afterPropertiesSet tests for, so with no
     * property set the request keeps the literal value.
     */
    @Value(value = "${version:version}")
    private String version;

    @Value("${test-server.port:8088}")
    protected int port;
    /**
     * Set only when startTestServer launches a server, and left null when an existing server is
     * reused, so destroy stops only processes this bean started.
     */
    private Process process = null;

    public abstract TestServerRequest getTestServerRequest();

    public abstract void setTestServerInfo(TestServerInfo testServerInfo);

    @Override
    public void afterPropertiesSet() throws Exception {
        // Defaults are applied to this object before the probe, because the probe uses its port
        // and connection path.
        testServerRequest = getTestServerRequest();
        // TestServer 中指定的 maven version 来自: 属性文件中的 version变量。
        if ("version".equals(testServerRequest.getVersion())) {
            testServerRequest.setVersion(version);
        }
        // TestServer 中指定的 port 来自：属性文件中的 test-server.port or 默认值8088。
        if (testServerRequest.getPort() == 0) {
            testServerRequest.setPort(port);
        }
        // 未配置 groupId 和 relativePath 时，relativePath 默认为 artifactId
        if (testServerRequest.getGroupId() == null && testServerRequest.getRelativePath() == null) {
            testServerRequest.setRelativePath(testServerRequest.getArtifactId());
        }

        log.info("TestServer '{}' starting... TestServerRequest={}", testServerRequest.getArtifactId(), testServerRequest.toString());

        // 检查连接是否成功
        if (testConnection(testServerRequest.getPort(), testServerRequest.getTestConnectionPath())) {
            // Reused server: only the port is reported, the path stays unset and no process is
            // owned.
            TestServerInfo testServerInfo = new TestServerInfo();
            testServerInfo.setPort(testServerRequest.getPort());
            setTestServerInfo(testServerInfo);
            log.info("TestServer '{}' already started at port '{}'", testServerRequest.getArtifactId(), testServerRequest.getPort());
            return;
        }

        // 检查jar包文件路径
        String path = findJarPath(testServerRequest);
        // Null means neither candidate jar path exists on disk.
        if (path == null) {
            String errorMessage = "TestServer '" + testServerRequest.getArtifactId() + "' start failed, can't find jar path";
            log.error(errorMessage);
            throw new RuntimeException(errorMessage);
        }

        // 开始启动test_server
        int port = startTestServer(path, testServerRequest.getTestConnectionPath());

        // 返回及重置启动的端口，路径等配置信息
        TestServerInfo testServerInfo = new TestServerInfo();
        // The reported port is the random one chosen at launch, not the port from the request.
        testServerInfo.setPath(path);
        testServerInfo.setPort(port);
        log.info("TestServer '{}' started TestServerInfo={}", testServerRequest.getArtifactId(), testServerInfo.toString());
        setTestServerInfo(testServerInfo);
    }

    @Override
    public void destroy() throws Exception {
        System.out.println("TestServer: destroy");
        if (process != null) {
            process.destroy();
            log.info("stop test-server");
        }
    }

    public boolean testConnection(int port, String testConnectionPath) {
        String url = "http://localhost:" + port + testConnectionPath;
        try {
            TestRestTemplate testRestTemplate = new TestRestTemplate();
            // Any exception, such as a refused connection, counts as failure; completing without
            // an exception counts as success.
            testRestTemplate.getForEntity(url, String.class);
            log.debug("try connect {} success", url);
            return true;
        } catch (Exception ex) {
            log.debug("try connect {} fail", url);
            return false;
        }
    }

    public boolean testConnectionWithRetry(int port, String testConnectionPath, int retry, int sleepSeconds) throws Exception {
        // A retry count of zero or less returns false without probing.
        for (int i = 0; i < retry; ++i) {
            log.info("try connection i = " + i);
            if (testConnection(port, testConnectionPath)) {
                log.info("testConnection success");
                return true;
            }
            log.info("begin sleep sleepSeconds:" + sleepSeconds);
            // Seconds are converted to milliseconds; the sleep also runs after the last failed
            // probe, before false is returned.
            Thread.sleep(sleepSeconds * 1000);
        }
        log.info("testConnection fail, times={}", retry);
        return false;
    }

    public String findJarPath(TestServerRequest testServerRequest) {
        if (testServerRequest.getArtifactId() == null) {
            throw new RuntimeException("testServerRequest.artifactId must not be null");
        }
        // When both are null, afterPropertiesSet has already copied artifactId into relativePath,
        // so this check affects only direct callers.
        if (testServerRequest.getRelativePath() == null && testServerRequest.getGroupId() == null) {
            throw new RuntimeException("testServerRequest.relativePath && .groupId can not be null at same time");
        }
        // 检查jar包文件路径
        if (testServerRequest.getRelativePath() != null) {
            // E.g. relativePath "svc", artifactId "svc" and version "1.0" give
            // "svc/target/svc-1.0.jar".
            String path = testServerRequest.getRelativePath() + "/target/" + testServerRequest.getArtifactId()
                    + "-" + testServerRequest.getVersion() + ".jar";
            if (new File(path).exists()) {
                return path;
            } else {
                log.debug("can't find jar in path {}", path);
            }

            // try extra path
            if (path.startsWith("../")) {
                // Toggles a leading "../", so the second lookup covers running from a parent or a
                // sibling directory: "svc/target/svc-1.0.jar" becomes "../svc/target/svc-1.0.jar",
                // and the reverse.
                path = path.substring("../".length());
            } else {
                path = "../" + path;
            }
            if (new File(path).exists()) {
                return path;
            } else {
                log.debug("can't find jar in path {}", path);
            }
            return null;
        }
        // 如果 relativePath为空，表示需要从Maven导入jar包，尚未支持。

        throw new NotImplementedException("NotImplementedException");
    }

    /** 
     * @param path jar包完整路径
     * @param testConnectionPath 测试连接路径
     * @return test进程使用的端口
     * @throws Exception 多次尝试后仍启动超时
     */ 
    public int startTestServer(String path, String testConnectionPath) throws Exception {
        log.info("test-server starting ...");

        for (int i = 0; i < 3; ++i) {
            // Each attempt picks a new port in 10000 to 14999.
            int port = 10000 + new Random().nextInt(5000);
            ProcessBuilder pb = new ProcessBuilder("java",
                    "-jar",
                    "-Dswagger.start=false",
                    "-Dserver.port=" + port,
                    "-Dtestserver.start=true",
                    path);
            // The child shares this JVM's console, so its output appears in the test log.
            pb.inheritIO();
            Process process = pb.start();
            // Up to 60 probes one second apart, about a minute for each attempt and about three
            // minutes over all three attempts.
            if (testConnectionWithRetry(port, testConnectionPath, 60, 1)) {
                // Only the first process that answers is kept for destroy.
                this.process = process;
                return port;
            }
            // The unreachable process is stopped before the next attempt.
            process.destroy(); // 失败时记得 停止进程
        }
        log.error("[Error] test-server start timeout");
        // Reached only after three attempts in which no launched server answered.
        throw new Exception("test-server start timeout");
    }
}
