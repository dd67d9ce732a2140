/*
 * RTC generate-request body; blank required fields fail validation with the listed messages.
 */
package com.baidu.bce.rtc.userserver.model;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class RtcGenerateRequest {
    @NotBlank(message = "Access key cannot be empty")
    private String ak;
    @NotBlank(message = "Secret key cannot be empty")
    private String sk;
    private String config;
    @NotBlank(message = "App ID cannot be empty")
    private String app_id;
    private String model;
    /**
     * Boxed, so an absent value stays null rather than false.
     */
    private Boolean withWebDemoUrl;
}
