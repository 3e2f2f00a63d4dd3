/*
 * Covers the message module over HTTP and a real websocket: composing messages for users, roles or
 * organisations, sending them, reading inboxes, and listing and kicking online connections. Login
 * signs a new client in with a form post and keeps the user's id, name and token, plus the session
 * id from its cookie. connect opens /ws with that token and a device id ending in the session id,
 * then waits until the server lists the session. compose saves a message and recovers its id
 * through a find on its title, which carries a random tag; the same tag narrows inbox queries to
 * this run. The tests sign in as the admin and user1 and rely on user1 having role user and
 * organisation 1.
 */
package net.torlevo.tech.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Messages: compose, send through RabbitMQ to a websocket client, the inbox, online users.
 */
class MsgTest extends TestBase {

    /**
     * Prefix of the message routes; operations such as /saveone or /find/rec are appended.
     */
    private static final String MSG = "/webresources/login/com/ComMsg";
    /**
     * Prefix of the routes that list and disconnect websocket users.
     */
    private static final String WS_USERS = "/webresources/login/websocket/CusWebSocket";

    /** A login: its client, the user's id and token, and the session id from the session cookie. */
    private class Login {
        /**
         * Each Login owns a client, so two logins never share cookies or a session.
         */
        Client c = client();
        String userId, name, token, sessionId;

        Login(String account, String password) throws Exception {
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            form.add("account", account);
            form.add("password", password);
            // Goes through exchange so the Set-Cookie headers of the answer stay readable.
            ResponseEntity<byte[]> res = c.exchange("/login/doLogin", HttpMethod.POST, form, MediaType.APPLICATION_FORM_URLENCODED);
            JsonNode body = JSON.readTree(res.getBody());
            // The user may sit under data or be the body itself; both shapes are accepted.
            JsonNode user = body.has("data") ? body.get("data") : body;
            userId = user.get("userId").asText();
            name = user.get("name").asText();
            token = user.get("token").asText();
            for (String cookie : res.getHeaders().getOrEmpty(HttpHeaders.SET_COOKIE)) {
                // Only the name=value part before the first semicolon counts; a limit of 2 keeps
                // any further = inside the value.
                String[] pair = cookie.split(";", 2)[0].split("=", 2);
                // rememberMe cookies and deleteMe clearing values are skipped; the last other
                // cookie gives the session id.
                if (!pair[0].equalsIgnoreCase("rememberMe") && !"deleteMe".equals(pair[1])) {
                    sessionId = pair[1];
                }
            }
            assertNotNull(sessionId, "login sets a session cookie");
        }

        /** Opens /ws as the browser page does (token and userDeviceId "<x>_<y>_<sessionId>"). */
        WebSocketSession connect(BlockingQueue<JsonNode> received) throws Exception {
            // The handler parses each text frame as JSON into the queue the test polls.
            WebSocketSession ws = new StandardWebSocketClient().doHandshake(new TextWebSocketHandler() {
                @Override
                protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
                    received.add(JSON.readTree(message.getPayload()));
                }
            }, "ws://127.0.0.1:" + port + "/ws?token={t}&userDeviceId={d}", token, "web_test_" + sessionId).get(10, TimeUnit.SECONDS);
            // the server side registers the connection just after the handshake answer
            for (int i = 0; i < 100 && WebSocketVueBean.webSocketSet.stream().noneMatch(b -> sessionId.equals(b.getUserSessionId())); i++) {
                // Checks every 50 ms, up to 100 times (about five seconds); the method returns
                // either way.
                Thread.sleep(50);
            }
            return ws;
        }
    }

    /**
     * Builds a grid request: the arguments alternate key and value and go under query, with page 1
     * and 50 rows.
     */
    private static Map<String, Object> query(Object... kv) {
        Map<String, Object> q = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            q.put((String) kv[i], kv[i + 1]);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("query", q);
        body.put("page", 1);
        body.put("rows", 50);
        return body;
    }

    /**
     * Body for saveone. A null msgId adds a message; sendIds is a comma-separated list read as
     * user, role or organisation ids depending on msgWayCode.
     */
    private static Map<String, Object> msg(String msgId, String title, String way, String sendIds) {
        Map<String, Object> m = new HashMap<>();
        m.put("msgId", msgId);
        m.put("title", title);
        m.put("content", title + " content");
        m.put("url", "/msg/test");
        m.put("msgTypeCode", "SYS");
        m.put("msgWayCode", way);
        m.put("sendIds", sendIds);
        return m;
    }

    /** Saves a new message and finds its id through /find filtered on the (unique) title. */
    private String compose(Client admin, String title, String way, String sendIds) {
        // saveone answers only a code, so the id is found by a title equality filter; the tag in
        // the title makes exactly one row match.
        assertEquals("1", admin.post(MSG + "/saveone", msg(null, title, way, sendIds)).get("code").asText());
        Map<String, Object> q = query();
        Map<String, Object> cond = new HashMap<>();
        cond.put("key", "title");
        cond.put("rel", "=");
        cond.put("value", title);
        // vueGroupRel and vueleftQueryLs sit beside query in the body, not inside it.
        q.put("vueGroupRel", "and");
        q.put("vueleftQueryLs", List.of(cond));
        JsonNode grid = admin.post(MSG + "/find", q);
        assertEquals(1, grid.get("rows").size());
        return grid.get("rows").get(0).get("msgId").asText();
    }

    private JsonNode inbox(Client c, Object... kv) {
        // /find/rec lists the inbox of whoever is logged in on the given client.
        return c.post(MSG + "/find/rec", query(kv));
    }

    /**
     * Collects one text field from each row, in row order.
     */
    private static List<String> ids(JsonNode rows, String field) {
        List<String> ls = new ArrayList<>();
        rows.forEach(r -> ls.add(r.get(field).asText()));
        return ls;
    }

    @Test
    void composeToUsersRolesAndOrgns() throws Exception {
        Login admin = new Login(ADMIN, ADMIN_PASSWORD);
        Login user1 = new Login("user1", "user123");
        String tag = UUID.randomUUID().toString();
        Client c = admin.c;

        String byUser = compose(c, "to users " + tag, "BY_USER", user1.userId + "," + admin.userId);
        assertEquals("BY_USER", c.form(MSG + "/findone", Map.of("msgId", byUser)).get("msgWayCode").asText());
        // Both recipient lists are sorted before comparing, so the answer's order does not matter.
        assertEquals(List.of(admin.userId, user1.userId).stream().sorted().toList(),
                ids(c.post(MSG + "/findUserByMsgId/" + byUser, ""), "userId").stream().sorted().toList());
        // findone without msgId gives an empty message whose msgId is null.
        assertTrue(c.form(MSG + "/findone", Map.of()).get("msgId").isNull(), "no id: an empty message");

        // an update replaces the recipients
        Map<String, Object> toRole = msg(byUser, "to role " + tag, "BY_ROLE", "user");
        assertEquals("1", c.post(MSG + "/saveone", toRole).get("code").asText());
        assertEquals(List.of("user"), ids(c.post(MSG + "/findRoleByMsgId/" + byUser, ""), "roleId"));
        assertEquals(0, c.post(MSG + "/findUserByMsgId/" + byUser, "").size());
        // no recipients chosen: no recipient rows
        String toNobody = compose(c, "to nobody " + tag, "BY_USER", null);
        // Counts COM_MSG_TO rows directly through the application's DataSource, since no route
        // reports an empty recipient list.
        assertEquals(0, new JdbcTemplate(context.getBean(DataSource.class))
                .queryForObject("select count(*) from COM_MSG_TO where MSG_ID = ?", Integer.class, toNobody));

        String byOrgn = compose(c, "to orgn " + tag, "BY_ORGN", "1");
        // The organisation tree for a BY_ORGN message marks node 1 as checked with Y.
        JsonNode tree = c.post(MSG + "/findOrgnByMsgId/" + byOrgn, "");
        assertEquals("1", tree.get(0).get("id").asText());
        assertEquals("Y", tree.get(0).get("checked").asText());
        assertFalse("Y".equals(c.post(MSG + "/findOrgnByMsgId/" + byUser, "").get(0).get("checked").asText()),
                "only BY_ORGN messages mark the tree");

        // the pickers
        assertTrue(ids(c.post(MSG + "/find/user", query()).get("rows"), "userId").contains(user1.userId));
        assertTrue(ids(c.post(MSG + "/role/find", query()).get("rows"), "roleId").contains("user"));
        assertTrue(ids(c.post(MSG + "/orgn/find", query()).get("rows"), "orgnId").contains("1"));
        // /find/role lists the roles of organisation 1; excIds leaves out the listed ids.
        assertTrue(ids(c.post(MSG + "/find/role", query("orgnId", "1")).get("rows"), "roleId").contains("user"));
        assertFalse(ids(c.post(MSG + "/find/role", query("orgnId", "1", "excIds", "user")).get("rows"), "roleId").contains("user"));

        // an unknown send way is refused
        String badWay = compose(c, "bad way " + tag, "BY_MOON", user1.userId);
        // saveone accepts any way code; only /send refuses an unknown one, with code -1 and a
        // fixed message.
        JsonNode refused = c.form(MSG + "/send", Map.of("msgId", badWay));
        assertEquals("-1", refused.get("code").asText());
        assertEquals("消息发送方式错误", refused.get("message").asText());

        // remove one, then the others at once; their recipients go with them
        assertEquals("1", c.post(MSG + "/remove", Map.of("msgId", badWay)).get("code").asText());
        // removeAll takes a list of objects with msgId and also removes the message that had no
        // recipients.
        assertEquals("1", c.post(MSG + "/removeAll", List.of(Map.of("msgId", byUser), Map.of("msgId", byOrgn), Map.of("msgId", toNobody))).get("code").asText());
        for (String id : List.of(badWay, byUser, byOrgn)) {
            assertFalse(c.form(MSG + "/findone", Map.of("msgId", id)).has("msgId"));
        }
        assertEquals(0, c.post(MSG + "/findRoleByMsgId/" + byUser, "").size());
    }

    @Test
    void sendReachesTheWebsocketThroughRabbitAndTheInboxes() throws Exception {
        Login admin = new Login(ADMIN, ADMIN_PASSWORD);
        Login user1 = new Login("user1", "user123");
        String tag = UUID.randomUUID().toString();
        BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
        // Connected before sending, so the pushed frame cannot arrive before anyone listens.
        WebSocketSession ws = user1.connect(received);
        try {
            String msgId = compose(admin.c, "hello " + tag, "BY_USER", user1.userId + "," + admin.userId);
            assertEquals("1", admin.c.form(MSG + "/send", Map.of("msgId", msgId)).get("code").asText());

            JsonNode pushed = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(pushed, "the websocket client got the message");
            // In the pushed frame, the msgId field carries the recipient's user id and msgRecId
            // the inbox row id.
            assertEquals(user1.userId, pushed.get("msgId").asText());
            assertEquals("hello " + tag, pushed.get("title").asText());
            assertEquals("1", pushed.get("msgType").asText());
            // Nothing more arrives within a second; the admin is also a recipient but has no
            // socket open here.
            assertEquals(null, received.poll(1, TimeUnit.SECONDS), "delivered once");

            JsonNode mine = inbox(user1.c, "anyQuery", tag);
            assertEquals(1, mine.get("total").asInt());
            // The inbox row id matches the msgRecId that was pushed.
            assertEquals(pushed.get("msgRecId").asText(), mine.get("rows").get(0).get("recId").asText());
            assertEquals(1, inbox(admin.c, "anyQuery", tag).get("total").asInt());

            // by role and by organisation: user1 (role "user", organisation "1") gets one row each
            for (String[] way : new String[][] { { "BY_ROLE", "user" }, { "BY_ORGN", "1" } }) {
                String t = way[0] + " " + UUID.randomUUID();
                // The send answer is not checked here; a count of 1 in user1's inbox proves
                // delivery for each way.
                admin.c.form(MSG + "/send", Map.of("msgId", compose(admin.c, t, way[0], way[1])));
                assertEquals(1, inbox(user1.c, "anyQuery", t).get("total").asInt(), way[0]);
            }
        } finally {
            ws.close();
        }
    }

    @Test
    void inboxFindReadAndBatchRead() throws Exception {
        Login admin = new Login(ADMIN, ADMIN_PASSWORD);
        Login user1 = new Login("user1", "user123");
        String tag = UUID.randomUUID().toString();
        // Sent without any socket open; the inbox rows are written anyway.
        admin.c.form(MSG + "/send", Map.of("msgId", compose(admin.c, "first " + tag, "BY_USER", user1.userId)));
        admin.c.form(MSG + "/send", Map.of("msgId", compose(admin.c, "second " + tag, "BY_USER", user1.userId)));
        Client c = user1.c;

        // Both new messages start unread.
        assertEquals(2, inbox(c, "anyQuery", tag, "readFlg", "0").get("total").asInt());
        assertEquals(0, inbox(c, "anyQuery", tag, "readFlg", "1").get("total").asInt());
        // msgType filters on the type code, and msg() always sets SYS.
        assertEquals(2, inbox(c, "anyQuery", tag, "msgType", "SYS").get("total").asInt());
        assertEquals(0, inbox(c, "anyQuery", tag, "msgType", "NOTICE").get("total").asInt());
        // a window typed from the shown time (GMT+8) finds the message, whatever the machine's zone
        String shown = inbox(c, "anyQuery", "first " + tag).get("rows").get(0).get("sendTim").asText();
        DateTimeFormatter minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        // The shown time has minute precision, so the window runs from it to one minute later,
        // e.g. 10:05 to 10:06.
        String end = LocalDateTime.parse(shown, minutes).plusMinutes(1).format(minutes);
        assertEquals(1, inbox(c, "anyQuery", "first " + tag, "recTime", List.of(shown, end)).get("total").asInt());
        // A window long before the send finds nothing.
        assertEquals(0, inbox(c, "anyQuery", tag, "recTime", List.of("2000-01-01 00:00", "2000-01-02 00:00")).get("total").asInt());
        // The admin sent these messages but is not a recipient, so the admin's inbox has none.
        assertEquals(0, inbox(admin.c, "anyQuery", tag).get("total").asInt(), "only the current user's inbox");

        String recId = inbox(c, "anyQuery", "first " + tag).get("rows").get(0).get("recId").asText();
        // /findone/rec takes the inbox row id under the name msgId.
        JsonNode rec = c.form(MSG + "/findone/rec", Map.of("msgId", recId));
        assertEquals("first " + tag, rec.get("title").asText());
        // The answer adds the display name of the type and the sender's name.
        assertEquals("系统消息", rec.get("msgTypeName").asText());
        assertEquals(admin.name, rec.get("sendNam").asText(), "the sender's name");

        // A user who does not own the row gets -1 and a fixed message, and the row stays unread.
        JsonNode notYours = admin.c.post(MSG + "/read", Map.of("recId", recId));
        assertEquals("-1", notYours.get("code").asText());
        assertEquals("消息不存在", notYours.get("message").asText());
        assertEquals("1", c.post(MSG + "/read", Map.of("recId", recId)).get("code").asText());
        assertEquals(1, inbox(c, "anyQuery", tag, "readFlg", "1").get("total").asInt());

        String second = inbox(c, "anyQuery", tag, "readFlg", "0").get("rows").get(0).get("recId").asText();
        // /batch/read takes a list of recId objects; data answers the user's total unread count,
        // which is why it is compared with a readFlg 0 find that has no tag.
        JsonNode batch = c.post(MSG + "/batch/read", List.of(Map.of("recId", second)));
        assertEquals("1", batch.get("code").asText());
        assertEquals(inbox(c, "readFlg", "0").get("total").asLong(), batch.get("data").asLong(), "answers the unread count");
        // Both tagged rows are now read.
        assertEquals(2, inbox(c, "anyQuery", tag, "readFlg", "1").get("total").asInt());
    }

    @Test
    void onlineUsersAndKick() throws Exception {
        Login admin = new Login(ADMIN, ADMIN_PASSWORD);
        Login user1 = new Login("user1", "user123");
        BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
        WebSocketSession ws = user1.connect(received);
        try {
            JsonNode online = null;
            // getOnlineUsers lists every connection; user1's row is picked by its cookie session
            // id, which connect waited for.
            for (JsonNode row : admin.c.post(WS_USERS + "/getOnlineUsers", "").get("rows")) {
                if (user1.sessionId.equals(row.get("userSessionId").asText())) {
                    online = row;
                }
            }
            assertNotNull(online, "user1's connection is listed");
            // Each online row carries both the user and the login history entry of that user.
            assertEquals(user1.userId, online.get("authUser").get("userId").asText());
            assertEquals(user1.userId, online.get("sysLoginHist").get("userId").asText());

            // offlineUser answers with a notice for the admin and pushes a frame with msgType -2
            // to the kicked connection.
            JsonNode kicked = admin.c.form(WS_USERS + "/offlineUser", Map.of("userSessionId", user1.sessionId));
            assertEquals("您已被强制下线，5秒后回到登录页", kicked.get("message").asText());
            JsonNode pushed = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(pushed);
            assertEquals("-2", pushed.get("msgType").asText());
        } finally {
            // Closed in finally so a failed assertion does not leave the socket open.
            ws.close();
        }
    }
}
