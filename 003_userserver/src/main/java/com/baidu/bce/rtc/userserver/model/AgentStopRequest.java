/*
 * Identifies which agent instance of which app to stop; Lombok generates the accessors.
 */
package com.baidu.bce.rtc.userserver.model;

import lombok.Data;

@Data
public class AgentStopRequest {
    private String app_id;
    private String ai_agent_instance_id;
    
}
