/*
 * JSON response of an AI-agent generate call. Jackson maps ai_agent_instance_id and instance_type
 * onto camel-case fields and maps context by its name.
 */
package com.baidu.bce.rtc.userserver.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class AiAgentGenerateResponse {

    @JsonProperty("ai_agent_instance_id")
    private Long instanceId;

    @JsonProperty("instance_type")
    private String instanceType;

    private InstanceContext context;
}
