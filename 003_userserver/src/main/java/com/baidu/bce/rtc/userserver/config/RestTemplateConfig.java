/*
 * Registers one shared RestTemplate bean, built from Spring Boot's RestTemplateBuilder so
 * auto-configured converters and customizers apply.
 */
package com.baidu.bce.rtc.userserver.config;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder.build();
    }
}
