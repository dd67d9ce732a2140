/*
 * Generate-request body: credentials and app id are required, while config may be absent or blank.
 */
package com.baidu.bce.rtc.userserver.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class AiAgentGenerateRequest {
    
    @NotBlank
    private String ak;
    
    @NotBlank
    private String sk;
    
    private String config;
    
    /**
     * Bound from JSON key app_id.
     */
    @NotBlank
    @JsonProperty("app_id")
    private String appId;
    

}
