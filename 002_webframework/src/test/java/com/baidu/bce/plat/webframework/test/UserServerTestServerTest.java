/*
 * Declares a TestServer for the userserver artifact as a Spring bean, which is injected into the
 * test. By the time the test runs, setTestServerInfo has given it the port. The test fetches the
 * API docs on that port, then stops the server and waits until the docs path no longer answers.
 */
package com.baidu.bce.plat.webframework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.bce.plat.webframework.BceWebJUnit4ClassRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ContextConfiguration;

/**
 * The library's example: a TestServer for 003_userserver's jar, which it starts (its version comes from the
 * property "version", which surefire sets to the project's), reached through the port it was given.
 */
@RunWith(BceWebJUnit4ClassRunner.class)
@ContextConfiguration(classes = UserServerTestServerTest.Config.class)
public class UserServerTestServerTest {

    /**
     * Only the request and a holder for the info are defined here; destroy and testConnection come
     * from TestServer.
     */
    static class UserServer extends TestServer {
        private TestServerInfo testServerInfo;

        @Override
        public TestServerRequest getTestServerRequest() {
            TestServerRequest request = new TestServerRequest();
            request.setArtifactId("userserver");
            request.setRelativePath("../003_userserver");
            // The path that is probed to tell whether the server is up; the test probes the same
            // path.
            request.setTestConnectionPath("/v3/api-docs");
            return request;
        }

        @Override
        public void setTestServerInfo(TestServerInfo testServerInfo) {
            this.testServerInfo = testServerInfo;
        }
    }

    @Configuration
    static class Config {
        @Bean
        public UserServer userServer() {
            // This bean is the instance injected into userServer below.
            return new UserServer();
        }
    }

    @Autowired
    private UserServer userServer;

    @Test
    public void startsReachesAndStopsTheServer() throws Exception {
        int port = userServer.testServerInfo.getPort();
        ResponseEntity<String> docs =
                new TestRestTemplate().getForEntity("http://localhost:" + port + "/v3/api-docs", String.class);
        assertEquals(200, docs.getStatusCodeValue());
        assertTrue(docs.getBody().contains("RTC Example"));

        userServer.destroy();
        // Polls up to 100 times, 300 ms apart, so the final assertion sees the stopped server
        // rather than one still shutting down.
        for (int i = 0; i < 100 && userServer.testConnection(port, "/v3/api-docs"); ++i) {
            Thread.sleep(300);
        }
        assertFalse(userServer.testConnection(port, "/v3/api-docs"));
    }
}
