/*
 * Provides the shared setup for HTTP-level tests. It starts the MainApplication context on a
 * random port, points SpringUtils at that context before each test, and hands out Client objects.
 * A Client sends JSON, form, multipart and GET requests to 127.0.0.1. It keeps the session cookies
 * the server sets and sends them back, so a client made by login stays logged in across calls. It
 * never throws on error statuses: the status code lands in `status` and the body is parsed as
 * JSON, falling back to a text node.
 */
package net.torlevo.tech;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.torlevo.tech.fileupload.MainApplication;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the tests that drive the program as users do: the context MainApplication builds,
 * real HTTP on a random port, a client that keeps its session cookies.
 */
@SpringBootTest(classes = MainApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class TestBase {

    /**
     * These are the admin credentials loginAdmin submits. The database must hold this account with
     * this password.
     */
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin123";

    protected static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    protected int port;

    @Autowired
    protected org.springframework.context.ApplicationContext context;

    /**
     * SpringUtils keeps the context built last; with several contexts in one test run (classes with
     * other settings) each test points it back at its own context.
     */
    @org.junit.jupiter.api.BeforeEach
    void useOwnContextInSpringUtils() {
        // A fresh holder instance writes to the same static deque. Calling setApplicationContext
        // moves this test's context to its front, so static lookups in the program reach this
        // context.
        new net.torlevo.tech.util.SpringContextHolder().setApplicationContext(context);
    }

    /** A new client with no session. */
    protected Client client() {
        return new Client("http://127.0.0.1:" + port);
    }

    /** A new client logged in through the login route with account and password. */
    protected Client login(String account, String password) {
        Client c = client();
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("account", account);
        form.add("password", password);
        // The login answer is kept on the client so tests can inspect it after the call.
        c.lastLogin = c.form("/login/doLogin", form);
        return c;
    }

    protected Client loginAdmin() {
        return login(ADMIN, ADMIN_PASSWORD);
    }

    public static class Client {
        private final String base;
        /**
         * Each entry is a bare "name=value" pair taken from Set-Cookie. The pairs are joined into
         * one Cookie header on later requests.
         */
        private final List<String> cookies = new ArrayList<>();
        private final RestTemplate rest = new RestTemplate();
        public JsonNode lastLogin;
        public int status;

        Client(String base) {
            this.base = base;
            // without output streaming HttpURLConnection hands a 401 answer back instead of throwing
            org.springframework.http.client.SimpleClientHttpRequestFactory factory = new org.springframework.http.client.SimpleClientHttpRequestFactory();
            factory.setOutputStreaming(false);
            rest.setRequestFactory(factory);
            // Reporting no error means 4xx and 5xx answers come back as ordinary responses. Tests
            // check `status` and the body instead of catching exceptions.
            rest.setErrorHandler(new DefaultResponseErrorHandler() {
                @Override
                public boolean hasError(org.springframework.http.client.ClientHttpResponse response) {
                    return false;
                }
            });
        }

        public ResponseEntity<byte[]> exchange(String path, HttpMethod method, Object body, MediaType type) {
            HttpHeaders headers = new HttpHeaders();
            if (type != null) {
                headers.setContentType(type);
            }
            // Cookies are joined with "; ", the separator the Cookie header uses, for example
            // "JSESSIONID=x; other=y".
            if (!cookies.isEmpty()) {
                headers.add(HttpHeaders.COOKIE, String.join("; ", cookies));
            }
            ResponseEntity<byte[]> res = rest.exchange(base + path, method, new HttpEntity<>(body, headers), byte[].class);
            List<String> set = res.getHeaders().get(HttpHeaders.SET_COOKIE);
            if (set != null) {
                for (String c : set) {
                    // Attributes such as Path and HttpOnly follow the first ";" and are dropped.
                    // Only the name=value pair is kept.
                    String pair = c.split(";", 2)[0];
                    String name = pair.split("=", 2)[0];
                    // A cookie set again replaces the stored one of the same name, so a renewed
                    // session id does not pile up next to the old one.
                    cookies.removeIf(old -> old.startsWith(name + "="));
                    cookies.add(pair);
                }
            }
            // `status` always reflects the last exchange made by this client.
            status = res.getStatusCodeValue();
            return res;
        }

        /** POST a JSON body (a String is sent as it is). */
        public JsonNode post(String path, Object body) {
            try {
                // A String body is sent unchanged, so tests can post hand-written JSON such as
                // arrays. Any other value is serialized with Jackson.
                String text = body instanceof String ? (String) body : JSON.writeValueAsString(body);
                return read(exchange(path, HttpMethod.POST, text, MediaType.APPLICATION_JSON));
            } catch (Exception e) {
                // A serialization failure is wrapped unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }

        /** POST a form; values may be Resources for a multipart upload. */
        public JsonNode form(String path, MultiValueMap<String, Object> form) {
            // A single Resource value anywhere in the form switches the whole request to
            // multipart. Otherwise it is sent URL-encoded.
            boolean multipart = form.values().stream().flatMap(List::stream)
                    .anyMatch(v -> v instanceof org.springframework.core.io.Resource);
            return read(exchange(path, HttpMethod.POST, form,
                    multipart ? MediaType.MULTIPART_FORM_DATA : MediaType.APPLICATION_FORM_URLENCODED));
        }

        public JsonNode form(String path, Map<String, ?> values) {
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            // Each map entry becomes a single form value under its key.
            values.forEach((k, v) -> form.add(k, v));
            return form(path, form);
        }

        public JsonNode get(String path) {
            return read(exchange(path, HttpMethod.GET, null, null));
        }

        public byte[] getBytes(String path) {
            // Returns the raw body without parsing, for downloads and other non-JSON answers.
            return exchange(path, HttpMethod.GET, null, null).getBody();
        }

        private static JsonNode read(ResponseEntity<byte[]> res) {
            try {
                byte[] body = res.getBody();
                if (body == null || body.length == 0) {
                    // An empty answer becomes a JSON null node. Calls such as path("code") on it
                    // still work instead of failing on null.
                    return JSON.nullNode();
                }
                return JSON.readTree(body);
            } catch (Exception e) {
                // A body that is not JSON, such as an HTML page, is returned as a text node.
                // Callers read it with asText().
                return JSON.getNodeFactory().textNode(new String(res.getBody(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }
}
