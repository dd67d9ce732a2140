/*
 * Carries an agent generation request; Lombok generates accessors, equals, hashCode and toString.
 */
package com.baidu.bce.rtc.userserver.model;

import lombok.Data;

@Data
public class AgentGenerateRequest {
    private String config;              // 配置
    private Boolean quick_start;        // 是否快速启动
    private String app_id;              // 应用ID
}
