/*
 * Exposes POST endpoints under /aiagent that create and stop AI agent instances on the remote RTC
 * agent service, and one that only returns a signed Authorization value. Each endpoint hands its
 * request body to a public build method. A create call builds a JSON body of app_id plus a config
 * string, signs a POST to the generate URL with BCE v1 signing over the host header, posts it
 * through HttpClientUtil, and copies the instance id, instance type and context cid/token out of
 * the JSON reply. Credentials come from the request's ak/sk, except on the H5 endpoints, which use
 * BrtcConfig. The LLM and TTS variants first build the config string from OpenAiConfig settings.
 */
package com.baidu.bce.rtc.userserver.controller;

import com.baidu.bce.rtc.userserver.config.BrtcConfig;
import com.baidu.bce.rtc.userserver.config.OpenAiConfig;
import com.baidu.bce.rtc.userserver.model.AgentGenerateRequest;
import com.baidu.bce.rtc.userserver.model.AgentStopRequest;
import com.baidu.bce.rtc.userserver.model.AiAgentDestroyRequest;
import com.baidu.bce.rtc.userserver.model.AiAgentGenerateRequest;
import com.baidu.bce.rtc.userserver.model.AiAgentGenerateResponse;
import com.baidu.bce.rtc.userserver.model.AuthGenerateRequest;
import com.baidu.bce.rtc.userserver.model.AuthGenerateResponse;
import com.baidu.bce.rtc.userserver.model.InstanceContext;
import com.baidu.bce.rtc.userserver.model.RtcGenerateRequest;
import com.baidu.bce.rtc.userserver.model.RtcGenerateResponse;
import com.baidu.bce.rtc.userserver.util.HttpClientUtil;
import com.baidubce.auth.BceCredentials;
import com.baidubce.auth.BceV1Signer;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.auth.SignOptions;
import com.baidubce.http.HttpMethodName;
import com.baidubce.internal.InternalRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/aiagent")
@Tag(name = "RTC Example", description = "RTC示例接口 - 演示不同LLM配置")
public class ExampleRtcController {

    /**
     * Both service URLs are parsed into URIs for signing and also used as the post targets.
     * RTC_HOST is the value sent as the host header, so it has to agree with the host of these
     * URLs that the signature was computed over.
     */
    public static final String DESTROY_INSTANCE_URL = "https://rtc-aiagent.baidubce.com/api/v1/aiagent/stopAIAgentInstance";
    public static final String GENERATE_INSTANCE_URL = "https://rtc-aiagent.baidubce.com/api/v1/aiagent/generateAIAgentCall";
    public static final String RTC_HOST = "rtc-aiagent.baidubce.com";

    /**
     * The four placeholders are filled in order with the app id, the instance id twice and the
     * token. For example, app "a1", instance 42 and token "t" give ...?a=a1&r=42&u=42&token=t.
     */
    public static final String RTC_TEST_URL = "https://brtc-sdk.bj.bcebos.com/web/demo/brtc_chat.html?a=%s&r=%s&u=%s&token=%s";

    /**
     * Both values are copied verbatim into the config JSON. The Qianfan config writes both, the
     * Qwen and VOLC configs write only lang.
     */
    public static final String LOCATION = "北京市海淀区";
    public static final String LANG = "zh";


    /**
     * The prefix is used twice: as the value of the "tts" key, and as literal text placed directly
     * before the serialized TTS settings in "tts_url".
     */
    public static final String VOLC_PREFIX = "VOLC";

    public static final String VOLC_VCN = "zh_female_daimengchuanmei_moon_bigtts";

    /**
     * These are doubles, so they serialize as JSON numbers (1.0), not strings, inside the TTS
     * settings.
     */
    public static final double VOLC_VOL = 1.0; // 音量

    public static final double VOLC_SPD = 1.0; // 语速

    /**
     * Shared injected beans. The controller keeps no per-request state of its own, so concurrent
     * requests touch only these.
     */
    @Resource
    private HttpClientUtil httpClientUtil;

    @Resource
    private ObjectMapper objectMapper;

    /**
     * openAiConfig provides base URL, default model and key per provider plus the VOLC app id and
     * key. brtcConfig provides the server-side ak/sk used only by the two H5 endpoints.
     */
    @Resource
    private OpenAiConfig openAiConfig;

    @Resource
    private BrtcConfig brtcConfig;

    @PostMapping(value = "/generateAIAgentCall")
    @Operation(summary = "与H5前端交互，创建aigent实例", description = "与H5前端交互，生成AI智能体互动实例")
    public AiAgentGenerateResponse generateH5AiAgentCall(@RequestBody AgentGenerateRequest generateRequest) {
        return this.buildGenerateH5AgentCall(generateRequest);
    }

    /**
     * Returns nothing, so the caller sees success as an empty 200 and failure only as the
     * RuntimeException thrown by buildStopH5AgentCall.
     */
    @PostMapping(value = "/stopAIAgentInstance")
    @Operation(summary = "与H5前端交互，停止aiagent实例", description = "停止H5前端交互，销毁AI智能体互动实例")
    public void stopH5AiAgentCall(@RequestBody AgentStopRequest destroyRequest) {
        this.buildStopH5AgentCall(destroyRequest);
    }

    /**
     * Fills the config with the Qianfan model settings before creating the instance. The Qwen
     * endpoint below does the same with Qwen settings.
     */
    @PostMapping(value = "/userserver/instance/baidu")
    @Operation(summary = "使用千帆大模型创建RTC实例", description = "使用千帆大模型配置创建RTC实例")
    public RtcGenerateResponse generateWithQianfan(@Valid @RequestBody RtcGenerateRequest generateRequest) {
        return this.buildGenerateWithQianfan(generateRequest);
    }

    @PostMapping(value = "/userserver/instance/qianwen")
    @Operation(summary = "使用千问大模型创建RTC实例", description = "使用千问大模型配置创建RTC实例")
    public RtcGenerateResponse generateWithQwen(@Valid @RequestBody RtcGenerateRequest generateRequest) {
        return this.buildGenerateWithQwen(generateRequest);
    }

    @PostMapping(value = "/userserver/instance/volc")
    @Operation(summary = "配置VOLC TTS", description = "配置火山引擎VOLC TTS")
    public RtcGenerateResponse configureVolcTts(@Valid @RequestBody RtcGenerateRequest generateRequest) {

        return this.buildConfigureVolcTts(generateRequest);
    }

    @PostMapping(value = "/userserver/instance/generate")
    @Operation(summary = "创建AI智能体互动实例", description = "创建AI智能体互动实例，返回token和实例上下文")
    public AiAgentGenerateResponse generateAIAgentCall(@Valid @RequestBody AiAgentGenerateRequest generateRequest) {
        return this.buildGenerateAIAgentCall(generateRequest);
    }

    @PostMapping(value = "/userserver/instance/stop")
    @Operation(summary = "销毁AI智能体互动实例", description = "销毁指定的AI智能体互动实例")
    public void stopAIAgentInstance(@Valid @RequestBody AiAgentDestroyRequest destroyRequest) {
        this.buildStopAIAgentInstance(destroyRequest);
    }

    /**
     * Performs no remote call: it signs a POST for the caller's URL and returns just the
     * Authorization value.
     */
    @PostMapping(value = "/userserver/auth/generate")
    @Operation(summary = "获取Token", description = "获取RTC服务的Token")
    public AuthGenerateResponse authGenerate(@Valid @RequestBody AuthGenerateRequest authGenerateRequest) {

        return this.generateAuthorization(authGenerateRequest);
    }


    /**
     * Sends the caller's app_id and config with the caller's ak/sk, then maps the reply by field
     * presence. Every exception on the way (URI, signing, HTTP, JSON) is rethrown as a
     * RuntimeException carrying only the original message.
     */
    public AiAgentGenerateResponse buildGenerateAIAgentCall(AiAgentGenerateRequest request) {
        log.info("Start generating AI agent call, request: {}", request);

        try {
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("app_id", request.getAppId());
            requestBody.put("config", request.getConfig());

            // This string is only logged. The post sends the ObjectNode itself.
            String requestBodyJson = objectMapper.writeValueAsString(requestBody);

            URI uri = new URI(GENERATE_INSTANCE_URL);
            String ak = request.getAk();
            String sk = request.getSk();
            Map<String, String> headers = buildHeadersInternal(uri, ak, sk);

            // Only header names are logged, so the Authorization value is not written to the log.
            log.info("Generate AiAgent Instance, Request headers: {}, request body: {}", headers.keySet(),
                    requestBodyJson);


            String response = httpClientUtil.postJson(GENERATE_INSTANCE_URL, requestBody, headers);
            log.debug("Generate AiAgent Instance, Response: {}", response);

            JsonNode responseJson = objectMapper.readTree(response);
            log.debug("Generate AiAgent Instance, Parsed response: {}", responseJson);

            AiAgentGenerateResponse result = new AiAgentGenerateResponse();

            // 成功响应
            if (responseJson.has("ai_agent_instance_id")) {
                result.setInstanceId(responseJson.get("ai_agent_instance_id").asLong());
            }
            if (responseJson.has("instance_type")) {
                result.setInstanceType(responseJson.get("instance_type").asText());
            }
            // The context object is attached even when the reply has no "context", so callers get
            // a non-null, possibly empty context.
            InstanceContext context = new InstanceContext();
            if (responseJson.has("context")) {
                JsonNode contextNode = responseJson.get("context");
                if (contextNode.has("cid")) {
                    context.setCid(contextNode.get("cid").asLong());
                }
                if (contextNode.has("token")) {
                    context.setToken(contextNode.get("token").asText());
                }
            }
            result.setContext(context);

            log.info("Successfully generated AI agent call, instanceId: {}", result.getInstanceId());
            return result;

        } catch (Exception e) {
            log.info("Unexpected error occurred while generating AI agent call", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The reply body is discarded. Only an exception raised while building, signing or posting
     * marks the stop as failed, and it is rewrapped with a fixed message prefix.
     */
    public void buildStopAIAgentInstance(AiAgentDestroyRequest request) {
        log.info("UserServer stopping aiagent instance, instanceId: {}", request.getInstanceId());

        try {
            // 构建请求体
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("app_id", request.getAppId());
            requestBody.put("ai_agent_instance_id", request.getInstanceId());

            // 获取认证头
            URI uri = new URI(DESTROY_INSTANCE_URL);
            String ak = request.getAk();
            String sk = request.getSk();
            Map<String, String> headers = buildHeadersInternal(uri, ak, sk);
            log.info("Destroy aiagent instance, Request headers: {}, request body: {}", headers.keySet(), requestBody);

            // 调用百度RTC停止实例API
            httpClientUtil.postJson(DESTROY_INSTANCE_URL, requestBody, headers);

            log.info("Successfully stopped AI agent instance: {}", request.getInstanceId());

        } catch (Exception e) {
            log.warn("Failed to stop AI agent instance: {}", request.getInstanceId(), e);
            throw new RuntimeException("Failed to call Baidu RTC API: " + e.getMessage());
        }
    }


    /**
     * The URL comes from the caller, so a malformed one surfaces as a RuntimeException wrapping
     * URISyntaxException. Otherwise only the Authorization entry of the signed header map is
     * returned; the other headers are dropped.
     */
    public AuthGenerateResponse generateAuthorization(AuthGenerateRequest request) {
        log.info("Call Baidu RTC API to generate aiagent Authorization");
        URI uri = null;
        try {
            uri = new URI(request.getUrl());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        String ak = request.getAk();
        String sk = request.getSk();

        Map<String, String> headers = buildHeadersInternal(uri, ak, sk);

        log.info("Generated Authorization");

        AuthGenerateResponse authGenerateResponse = new AuthGenerateResponse();
        authGenerateResponse.setAuthorization(headers.get("Authorization"));

        return authGenerateResponse;
    }


    /**
     * The request model wins if it is non-null and non-empty, otherwise the configured Qianfan
     * default is used. The flat string map is serialized to JSON and stored back into the request
     * as its config, which getRtcGenerateResponse then sends as the string value of "config". For
     * example, with model null: llm_cfg is the configured model and llm_url is the configured base
     * URL.
     */
    public RtcGenerateResponse buildGenerateWithQianfan(RtcGenerateRequest request) {
        String model = StringUtils.isNoneEmpty(request.getModel()) ? request.getModel()
                : openAiConfig.getQianfan().getModel();

        Map<String, String> config = new HashMap<>();
        config.put("lang", LANG);
        config.put("location", LOCATION);
        config.put("llm", "OPENAI");
        config.put("llm_url", openAiConfig.getQianfan().getBaseUrl());
        config.put("llm_cfg", model);
        config.put("llm_token", openAiConfig.getQianfan().getApiKey());
        String configJson = null;
        try {
            // A serialization failure is wrapped unchecked, so the endpoint fails before any
            // remote call.
            configJson = objectMapper.writeValueAsString(config);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        // This mutates the incoming request object. It must precede getRtcGenerateResponse, which
        // reads the config back from the request.
        request.setConfig(configJson);

        log.info("Start Qianfan generating AI agent call, request: {}", request);

        return this.getRtcGenerateResponse(request);
    }


    /**
     * Same flow as the Qianfan method with the Qwen settings, except that no "location" key is
     * written.
     */
    public RtcGenerateResponse buildGenerateWithQwen(RtcGenerateRequest request) {
        String model = StringUtils.isNoneEmpty(request.getModel()) ? request.getModel()
                : openAiConfig.getQwen().getModel();

        Map<String, Object> config = new HashMap<>();
        config.put("lang", LANG);
        config.put("llm", "OPENAI");
        config.put("llm_url", openAiConfig.getQwen().getBaseUrl());
        config.put("llm_cfg", model);
        config.put("llm_token", openAiConfig.getQwen().getApiKey());
        String configJson = null;
        try {
            configJson = objectMapper.writeValueAsString(config);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        request.setConfig(configJson);

        log.info("Start Qwen generating AI agent call, request: {}", request);

        return this.getRtcGenerateResponse(request);
    }

    /**
     * Builds a two-level config. The TTS settings map is serialized and prefixed with VOLC_PREFIX
     * to form the string "tts_url". The outer map is then serialized again, so tts_url ends up as
     * an escaped JSON string inside config, which is itself a string inside the request body. For
     * example, tts_url is "VOLC" followed by {"vcn":...,"vol":1.0,"spd":1.0,...}. Key order
     * follows HashMap iteration.
     */
    public RtcGenerateResponse buildConfigureVolcTts(RtcGenerateRequest request) {
        Map<String, Object> ttsConfigMap = new HashMap<>();
        ttsConfigMap.put("vcn", VOLC_VCN);
        ttsConfigMap.put("vol", VOLC_VOL);
        ttsConfigMap.put("spd", VOLC_SPD);

        ttsConfigMap.put("apid", openAiConfig.getVolc().getApid());
        ttsConfigMap.put("apikey", openAiConfig.getVolc().getApikey());

        Map<String, Object> config = new HashMap<>();
        config.put("lang", LANG);
        config.put("tts", VOLC_PREFIX);

        String ttsUrl = null;
        try {
            ttsUrl = VOLC_PREFIX + objectMapper.writeValueAsString(ttsConfigMap);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        config.put("tts_url", ttsUrl);
        String configJson = null;
        try {
            configJson = objectMapper.writeValueAsString(config);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        request.setConfig(configJson);

        log.info("Configuring VOLC TTS, ak: {}, app_id: {}, vcn: {}", request.getAk(), request.getApp_id(),
                VOLC_VCN);

        // The body carries app_id and the config string just stored on the request.
        ObjectNode requestBody = objectMapper.createObjectNode();
        requestBody.put("app_id", request.getApp_id());
        requestBody.put("config", request.getConfig());

        // The headers are built inline with the same three values buildHeadersInternal produces,
        // but with the key "Host" in place of "host".
        Map<String, String> headers = new HashMap<>();
        String authorization = generateBceAuthorization(GENERATE_INSTANCE_URL,
                request.getAk(), request.getSk());

        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json");
        headers.put("Host", RTC_HOST);

        log.info("Calling RTC API, app_id: {}", request.getApp_id());

        // Call RTC API
        String responseBody = httpClientUtil.postJson(GENERATE_INSTANCE_URL, requestBody, headers);

        RtcGenerateResponse response = null;
        try {
            // Unlike getRtcGenerateResponse, the reply is mapped straight onto
            // RtcGenerateResponse, so its JSON field names have to match that class's properties.
            response = objectMapper.readValue(responseBody, RtcGenerateResponse.class);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        log.info("RTC instance generated successfully, ai_agent_instance_id: {}",
                response.getAi_agent_instance_id());

        // 检查是否需要生成测试网页
        if (request.getWithWebDemoUrl()) {
            String instanceId = String.valueOf(response.getAi_agent_instance_id());
            String token = response.getContext() != null ? response.getContext().getToken() : "";

            // 使用 RTC_TEST_URL 模板生成 URL
            String formatted = String.format(RTC_TEST_URL, request.getApp_id(), instanceId, instanceId, token);
            response.setTestUrl(formatted);
        }

        return response;
    }


    /**
     * Signs with the server's BrtcConfig keys, so the H5 caller sends no ak/sk. Its config string
     * is forwarded unchanged. A JSON parse failure is rethrown with its message only, while
     * exceptions from postJson propagate as they are.
     */
    public AiAgentGenerateResponse buildGenerateH5AgentCall(AgentGenerateRequest request) {
        log.info("Start generating AI agent call for H5, request: {}", request);

        ObjectNode requestBody = objectMapper.createObjectNode();
        requestBody.put("app_id", request.getApp_id());
        requestBody.put("config", request.getConfig());

        Map<String, String> headers = new HashMap<>();
        String authorization = generateBceAuthorization(GENERATE_INSTANCE_URL,
                brtcConfig.getAk(), brtcConfig.getSk());

        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json");
        headers.put("Host", RTC_HOST);

        log.info("Generate AiAgent Instance for H5, Request headers: {}, request body: {}", headers.keySet(),
                requestBody);

        String response = httpClientUtil.postJson(GENERATE_INSTANCE_URL, requestBody, headers);
        log.debug("Generate AiAgent Instance for H5, Response: {}", response);

        JsonNode responseJson = null;
        try {
            responseJson = objectMapper.readTree(response);
            log.debug("Generate AiAgent Instance for H5, Parsed response: {}", responseJson);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e.getMessage());
        }


        AiAgentGenerateResponse result = new AiAgentGenerateResponse();

        // 成功响应
        if (responseJson.has("ai_agent_instance_id")) {
            result.setInstanceId(responseJson.get("ai_agent_instance_id").asLong());
        }
        if (responseJson.has("instance_type")) {
            result.setInstanceType(responseJson.get("instance_type").asText());
        }
        InstanceContext context = new InstanceContext();
        if (responseJson.has("context")) {
            JsonNode contextNode = responseJson.get("context");
            if (contextNode.has("cid")) {
                context.setCid(contextNode.get("cid").asLong());
            }
            if (contextNode.has("token")) {
                context.setToken(contextNode.get("token").asText());
            }
        }
        result.setContext(context);

        log.info("Successfully generated AI agent call for H5, instanceId: {}", result.getInstanceId());
        return result;
    }

    /**
     * Same stop call as buildStopAIAgentInstance, but the signature uses the BrtcConfig ak/sk
     * instead of keys from the request.
     */
    public void buildStopH5AgentCall(AgentStopRequest request) {
        log.info("UserServer stopping aiagent instance, instanceId: {}", request.getAi_agent_instance_id());

        try {
            // 构建请求体
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("app_id", request.getApp_id());
            requestBody.put("ai_agent_instance_id", request.getAi_agent_instance_id());

            // 获取认证头
            URI uri = new URI(DESTROY_INSTANCE_URL);
            Map<String, String> headers = buildHeadersInternal(uri, brtcConfig.getAk(), brtcConfig.getSk());
            log.info("Destroy aiagent instance, Request headers: {}, request body: {}", headers.keySet(), requestBody);

            // 调用百度RTC停止实例API
            httpClientUtil.postJson(DESTROY_INSTANCE_URL, requestBody, headers);

            log.info("Successfully stopped AI agent instance: {}", request.getAi_agent_instance_id());

        } catch (Exception e) {
            log.warn("Failed to stop AI agent instance: {}", request.getAi_agent_instance_id(), e);
            throw new RuntimeException("Failed to call Baidu RTC API: " + e.getMessage());
        }
    }

    /**
     * Shared tail of the Qianfan and Qwen paths. It requires request.config to be set already,
     * posts it, and maps the reply by field presence. It adds the test URL when asked, and wraps
     * any exception with a fixed message prefix.
     */
    @NotNull
    private RtcGenerateResponse getRtcGenerateResponse(RtcGenerateRequest request) {
        try {
            // 构建请求体
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("app_id", request.getApp_id());
            requestBody.put("config", request.getConfig());

            Map<String, String> headers = new HashMap<>();
            String authorization = generateBceAuthorization(GENERATE_INSTANCE_URL,
                    request.getAk(), request.getSk());

            headers.put("Authorization", authorization);
            headers.put("Content-Type", "application/json");
            headers.put("Host", RTC_HOST);

            log.info("Generate AiAgent Instance, Request headers: {}, app_id: {}", headers.keySet(),
                    request.getApp_id());

            String response = httpClientUtil.postJson(GENERATE_INSTANCE_URL, requestBody, headers);
            log.debug("Generate AiAgent Instance, Response: {}", response);

            JsonNode responseJson = objectMapper.readTree(response);
            log.debug("Generate AiAgent Instance, Parsed response: {}", responseJson);

            RtcGenerateResponse result = new RtcGenerateResponse();

            // 成功响应
            if (responseJson.has("ai_agent_instance_id")) {
                result.setAi_agent_instance_id(responseJson.get("ai_agent_instance_id").asLong());
            }
            if (responseJson.has("instance_type")) {
                result.setInstance_type(responseJson.get("instance_type").asText());
            }
            InstanceContext context = new InstanceContext();
            if (responseJson.has("context")) {
                JsonNode contextNode = responseJson.get("context");
                if (contextNode.has("cid")) {
                    context.setCid(contextNode.get("cid").asLong());
                }
                if (contextNode.has("token")) {
                    context.setToken(contextNode.get("token").asText());
                }
            }
            result.setContext(context);

            // 如果需要生成测试URL
            if (request.getWithWebDemoUrl()) {
                String instanceId = String.valueOf(result.getAi_agent_instance_id());
                String token = result.getContext() != null ? result.getContext().getToken() : "";
                String formatted = String.format(RTC_TEST_URL, request.getApp_id(), instanceId, instanceId, token);
                result.setTestUrl(formatted);
            }

            log.info("Successfully generated AI agent call, instanceId: {}", result.getAi_agent_instance_id());
            return result;

        } catch (Exception e) {
            log.error("Unexpected error occurred while generating AI agent call", e);
            throw new RuntimeException("Failed to call Baidu RTC API: " + e.getMessage());
        }
    }


    /**
     * Signs a throwaway POST request for the URL with BceV1Signer, listing only "host" as a header
     * to sign, and returns the Authorization header the signer sets. The canonical request of BCE
     * v1 signing covers the method, path, query and signed headers, not the body. Each call signs
     * anew with the current time.
     */
    public static String generateBceAuthorization(String url, String ak, String sk) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        InternalRequest request = new InternalRequest(HttpMethodName.POST, uri);
        BceCredentials bceCredentials = new DefaultBceCredentials(ak, sk);
        Set<String> headers = new HashSet<>();
        headers.add("host");
        SignOptions signOptions = new SignOptions();
        signOptions.setHeadersToSign(headers);
        BceV1Signer bceV1Signer = new BceV1Signer();
        bceV1Signer.sign(request, bceCredentials, signOptions);

        return request.getHeaders().get("Authorization");
    }


    /**
     * Performs the same signing as generateBceAuthorization from an already parsed URI and returns
     * a ready header map: the Authorization value, a JSON content type, and host set to RTC_HOST.
     * For the sent host header to match the one signed, the URI's host should be RTC_HOST, which
     * is the case for both service URLs.
     */
    public Map<String, String> buildHeadersInternal(URI uri, String ak, String sk) {
        InternalRequest internalRequest = new InternalRequest(HttpMethodName.POST, uri);
        BceCredentials bceCredentials = new DefaultBceCredentials(ak, sk);
        Set<String> headers = new HashSet<>();
        headers.add("host");
        SignOptions signOptions = new SignOptions();
        signOptions.setHeadersToSign(headers);
        BceV1Signer bceV1Signer = new BceV1Signer();
        bceV1Signer.sign(internalRequest, bceCredentials, signOptions);
        String authorization = internalRequest.getHeaders().get("Authorization");

        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", authorization);
        headersMap.put("Content-Type", "application/json");
        headersMap.put("host", RTC_HOST);

        return headersMap;
    }
}
