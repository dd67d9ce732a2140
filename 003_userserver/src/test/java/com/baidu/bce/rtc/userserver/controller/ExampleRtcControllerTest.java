/*
 * Boots the whole application and drives its /aiagent endpoints through MockMvc, while
 * MockRestServiceServer answers the app's outbound RTC calls. The mock is bound to the same
 * RestTemplate bean the app uses. Each test first records the outbound request it expects and a
 * canned reply. The expected request has a fixed URL, uses POST, carries a bce-auth-v1
 * Authorization header for the right access key, and has app_id app1 in its JSON body. The test
 * then calls an endpoint and checks both the relayed JSON and that every recorded request was
 * made. Routes under /userserver sign with the ak/sk from the request body. The two H5 routes sign
 * with configured keys.
 */
package com.baidu.bce.rtc.userserver.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matcher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.result.JsonPathResultMatchers;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.NestedServletException;

/**
 * brtc.ak and brtc.sk set the keys the H5 routes sign with, which is why their tests expect the
 * h5ak prefix.
 */
@SpringBootTest(properties = {"brtc.ak=h5ak", "brtc.sk=h5sk"})
@AutoConfigureMockMvc
class ExampleRtcControllerTest {
    // Read from the controller so the expected outbound URLs follow its constants.
    private static final String GENERATE = ExampleRtcController.GENERATE_INSTANCE_URL;
    private static final String DESTROY = ExampleRtcController.DESTROY_INSTANCE_URL;
    // Canned RTC reply: assertInstance expects 42, AI_AGENT and tok to come back, and cid 7
    // appears nowhere in the checked output.
    private static final String ANSWER =
            "{\"ai_agent_instance_id\":42,\"instance_type\":\"AI_AGENT\",\"context\":{\"cid\":7,\"token\":\"tok\"}}";
    // Left open after withWebDemoUrl so a test closes the JSON by appending "true}" or "false}".
    private static final String USER = "{\"ak\":\"ak1\",\"sk\":\"sk1\",\"app_id\":\"app1\",\"withWebDemoUrl\":";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private RestTemplate restTemplate;

    private MockRestServiceServer rtc;

    @BeforeEach
    void bindRtc() {
        // bindTo swaps the RestTemplate's request factory, so every app call through this bean
        // hits the mock; rebinding per test starts with no expectations.
        rtc = MockRestServiceServer.bindTo(restTemplate).build();
    }

    // Records one expected call; callers chain extra body checks and the reply, and ak is h5ak for
    // H5 routes or ak1 for body-supplied keys.
    private ResponseActions expectRtc(String url, String ak) {
        return rtc.expect(requestTo(url)).andExpect(method(HttpMethod.POST))
                .andExpect(header("Authorization", startsWith("bce-auth-v1/" + ak + "/")))
                .andExpect(jsonPath("$.app_id").value("app1"));
    }

    // Every path is prefixed, so "/userserver/instance/stop" is posted to
    // /aiagent/userserver/instance/stop.
    private ResultActions call(String path, String body) throws Exception {
        return mvc.perform(post("/aiagent" + path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    // Named jsonPathOf because MockRestRequestMatchers.jsonPath, for outbound bodies, is
    // statically imported under the plain name; these match MockMvc responses.
    private static JsonPathResultMatchers jsonPathOf(String path) {
        return MockMvcResultMatchers.jsonPath(path);
    }

    private static ResultMatcher jsonPathOf(String path, Matcher<String> matcher) {
        return MockMvcResultMatchers.jsonPath(path, matcher);
    }

    // Fails if the reply fields from ANSWER were not relayed, or if any recorded RTC call never
    // happened.
    private void assertInstance(ResultActions result) throws Exception {
        result.andExpect(status().isOk())
                .andExpect(jsonPathOf("$.ai_agent_instance_id").value(42))
                .andExpect(jsonPathOf("$.instance_type").value("AI_AGENT"))
                .andExpect(jsonPathOf("$.context.token").value("tok"));
        rtc.verify();
    }

    @Test
    void generatesH5CallWithConfiguredCredentials() throws Exception {
        // The H5 route forwards the caller's config string unchanged, here "cfg".
        expectRtc(GENERATE, "h5ak").andExpect(jsonPath("$.config").value("cfg"))
                .andRespond(withSuccess(ANSWER, MediaType.APPLICATION_JSON));
        assertInstance(call("/generateAIAgentCall", "{\"app_id\":\"app1\",\"config\":\"cfg\"}"));
    }

    @Test
    void stopsH5Instance() throws Exception {
        // The id arrives as the string "42" and must be forwarded as that string.
        expectRtc(DESTROY, "h5ak").andExpect(jsonPath("$.ai_agent_instance_id").value("42"))
                .andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
        call("/stopAIAgentInstance", "{\"app_id\":\"app1\",\"ai_agent_instance_id\":\"42\"}")
                .andExpect(status().isOk());
        rtc.verify();
    }

    @Test
    void generatesWithQianfanAndDemoUrl() throws Exception {
        // This route builds the config itself, so only fragments of the generated JSON are
        // checked.
        expectRtc(GENERATE, "ak1")
                .andExpect(jsonPath("$.config", containsString("\"llm_url\":\"https://qianfan.baidubce.com/v2\"")))
                .andExpect(jsonPath("$.config", containsString("\"location\":\"北京市海淀区\"")))
                .andRespond(withSuccess(ANSWER, MediaType.APPLICATION_JSON));
        ResultActions result = call("/userserver/instance/baidu", USER + "true}");
        assertInstance(result);
        // withWebDemoUrl true adds testUrl: a is app_id app1, r and u both carry instance id 42
        // (not cid 7), and token is tok.
        result.andExpect(jsonPathOf("$.testUrl")
                .value("https://brtc-sdk.bj.bcebos.com/web/demo/brtc_chat.html?a=app1&r=42&u=42&token=tok"));
    }

    @Test
    void generatesWithQwen() throws Exception {
        // The model from the request body, my-model, must appear as llm_cfg in the generated
        // config.
        expectRtc(GENERATE, "ak1").andExpect(jsonPath("$.config", containsString("\"llm_cfg\":\"my-model\"")))
                .andExpect(jsonPath("$.config", containsString("dashscope")))
                .andRespond(withSuccess(ANSWER, MediaType.APPLICATION_JSON));
        assertInstance(call("/userserver/instance/qianwen",
                "{\"ak\":\"ak1\",\"sk\":\"sk1\",\"app_id\":\"app1\",\"model\":\"my-model\",\"withWebDemoUrl\":false}"));
    }

    @Test
    void configuresVolcTts() throws Exception {
        // Checks the generated config selects VOLC text-to-speech and names that voice.
        expectRtc(GENERATE, "ak1").andExpect(jsonPath("$.config", containsString("\"tts\":\"VOLC\"")))
                .andExpect(jsonPath("$.config", containsString("zh_female_daimengchuanmei_moon_bigtts")))
                .andRespond(withSuccess(ANSWER, MediaType.APPLICATION_JSON));
        assertInstance(call("/userserver/instance/volc", USER + "false}"));
    }

    @Test
    void generatesWithCallersConfig() throws Exception {
        // The generic route passes the caller's escaped config through as the same JSON string.
        expectRtc(GENERATE, "ak1").andExpect(jsonPath("$.config").value("{\"lang\":\"en\"}"))
                .andRespond(withSuccess(ANSWER, MediaType.APPLICATION_JSON));
        assertInstance(call("/userserver/instance/generate",
                "{\"ak\":\"ak1\",\"sk\":\"sk1\",\"app_id\":\"app1\",\"config\":\"{\\\"lang\\\":\\\"en\\\"}\"}"));
    }

    @Test
    void stopsInstanceAndTurnsAnRtcErrorIntoAnErrorResponse() throws Exception {
        String body = "{\"ak\":\"ak1\",\"sk\":\"sk1\",\"app_id\":\"app1\",\"ai_agent_instance_id\":\"42\"}";
        expectRtc(DESTROY, "ak1").andExpect(jsonPath("$.ai_agent_instance_id").value("42"))
                .andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
        call("/userserver/instance/stop", body).andExpect(status().isOk());
        rtc.verify();

        // Clears the consumed expectation and the request log; adding an expectation after
        // requests have been made throws otherwise.
        rtc.reset();
        expectRtc(DESTROY, "ak1").andRespond(withStatus(HttpStatus.NOT_FOUND));
        // The 404 escapes the controller as an exception, so MockMvc rethrows it wrapped and no
        // HTTP status is returned to check.
        NestedServletException error = assertThrows(NestedServletException.class,
                () -> call("/userserver/instance/stop", body));
        assertTrue(error.getCause().getMessage().startsWith("Failed to call Baidu RTC API: 404"));
    }

    @Test
    void generatesAuthorizationAndRefusesBlankAk() throws Exception {
        // No RTC call is made; "/host/" shows host as the signed-headers segment of the
        // bce-auth-v1 string.
        call("/userserver/auth/generate", "{\"url\":\"" + GENERATE + "\",\"ak\":\"ak1\",\"sk\":\"sk1\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPathOf("$.authorization", startsWith("bce-auth-v1/ak1/")))
                .andExpect(jsonPathOf("$.authorization", containsString("/host/")));

        // An empty ak breaks @NotBlank on AuthGenerateRequest, giving 400.
        call("/userserver/auth/generate", "{\"url\":\"" + GENERATE + "\",\"ak\":\"\",\"sk\":\"sk1\"}")
                .andExpect(status().isBadRequest());
    }

    @Test
    void apiDocsListTheControllersTag() throws Exception {
        // Checks the OpenAPI document served at /v3/api-docs lists "RTC Example" as its first tag.
        mvc.perform(get("/v3/api-docs")).andExpect(status().isOk())
                .andExpect(jsonPathOf("$.tags[0].name").value("RTC Example"));
    }
}
