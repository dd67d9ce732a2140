/*
 * Binds properties under the openai prefix into three nested groups. Two groups hold a model, a
 * base URL and an API key, and one holds apid and apikey. Each group is created up front, so its
 * getter returns an object even when no property is set.
 */
package com.baidu.bce.rtc.userserver.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "openai")
public class OpenAiConfig {
    private LlmConfig qianfan = new LlmConfig();
    private LlmConfig qwen = new LlmConfig();
    private VolcConfig volc = new VolcConfig();

    @Data
    public static class LlmConfig {
        private String model;
        private String baseUrl;
        private String apiKey;
    }

    @Data
    public static class VolcConfig {
        private String apid;
        private String apikey;
    }
}
