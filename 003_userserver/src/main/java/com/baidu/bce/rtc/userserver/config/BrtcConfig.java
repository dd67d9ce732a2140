/*
 * Spring bean bound to properties under the brtc prefix, holding ak and sk, with accessors
 * generated by Lombok.
 */
package com.baidu.bce.rtc.userserver.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "brtc")
public class BrtcConfig {
    private String ak;
    private String sk;
}
