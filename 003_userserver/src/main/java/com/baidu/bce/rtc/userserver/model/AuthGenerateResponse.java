/*
 * Response bean carrying a single authorization string, with Lombok-generated accessors.
 */
package com.baidu.bce.rtc.userserver.model;

import lombok.Data;

@Data
public class AuthGenerateResponse {
    private String authorization;
}
