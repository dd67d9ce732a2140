/*
 * Spring JUnit 4 runner that marks the run as a service application and turns swagger off, by
 * setting JVM system properties before the test context manager is created.
 */
package com.baidu.bce.plat.webframework;

import org.junit.runners.model.InitializationError;
import org.springframework.test.context.TestContextManager;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

public class BceServiceJUnit4ClassRunner extends SpringJUnit4ClassRunner {

    public BceServiceJUnit4ClassRunner(Class<?> clazz) throws InitializationError {
        super(clazz);
    }

    @Override
    protected TestContextManager createTestContextManager(Class<?> clazz) {
        // These properties are never cleared, so they stay set for later test classes run in the
        // same JVM.
        System.setProperty("bce_plat_web_framework.is_service_application", "true");
        System.setProperty("swagger.start", "false");
        return super.createTestContextManager(clazz);
    }
}
