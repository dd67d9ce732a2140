/*
 * Destroy-request body naming an app and agent instance plus credentials, with all four fields
 * required.
 */
package com.baidu.bce.rtc.userserver.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class AiAgentDestroyRequest {
    
    @NotBlank
    @JsonProperty("app_id")
    private String appId;
    
    /**
     * Bound from JSON key ai_agent_instance_id, not instanceId.
     */
    @NotBlank
    @JsonProperty("ai_agent_instance_id")
    private String instanceId;
    
    @NotBlank
    private String ak;
    
    @NotBlank
    private String sk;
    

}
