/*
 * Bean holding a numeric cid and a token string, with Lombok accessors.
 */
package com.baidu.bce.rtc.userserver.model;

import lombok.Data;

@Data
public class InstanceContext {
    private Long cid;
    private String token;
}
