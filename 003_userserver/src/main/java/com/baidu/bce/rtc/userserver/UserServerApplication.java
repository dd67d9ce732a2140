/*
 * Entry point that boots Spring Boot with auto-configuration and scans components from this
 * class's package downward.
 */
package com.baidu.bce.rtc.userserver;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class UserServerApplication {
    public static void main(String[] args) {
        SpringApplication.run(UserServerApplication.class, args);
    }
}
