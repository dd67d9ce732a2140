/*
 * Plain data carrier whose Lombok-generated getters and setters let Jackson map JSON onto these
 * four fields.
 */
package com.baidu.bce.rtc.userserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RtcGenerateResponse {
    private Long ai_agent_instance_id;
    private String instance_type;
    private InstanceContext context;
    private String testUrl;
}
