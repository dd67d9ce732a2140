/*
 * Request body with a target URL and an access/secret key pair, each required to be non-blank.
 */
package com.baidu.bce.rtc.userserver.model;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class AuthGenerateRequest {

    @NotBlank
    private String url;

    @NotBlank
    private String ak;

    @NotBlank
    private String sk;
}
