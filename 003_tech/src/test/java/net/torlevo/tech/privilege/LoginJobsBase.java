/*
 * Shared login tests that run once for each token store, where each subclass supplies storedUserId
 * to read its store. A test logs in, then checks the JSON answer, the user id the store keeps
 * under the token, the SYS_LOGIN_HIST row, and the menu list held in the matching Shiro session.
 * Last, it probes ROUTE, which must answer 200 with a session and 401 without one. menusOfSession
 * finds its session through sessionOf, which scans the active sessions.
 */
package net.torlevo.tech.privilege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.com.entity.VocWordSigleBean;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.util.HdUtils;

import org.apache.shiro.session.Session;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The login jobs that must work with either token store; each subclass runs them with its store.
 */
abstract class LoginJobsBase extends TestBase {

    /**
     * A route under /login that serves as the guard probe: the tests expect status 200 when the
     * client holds a logged-in session and 401 when it does not.
     */
    static final String ROUTE = "/webresources/login/websocket/CusWebSocket/getOnlineUsers";

    @Autowired
    JdbcTemplate jdbc;

    /** The user id the store keeps under this token, null when absent. */
    abstract String storedUserId(String token);

    /** The Shiro session whose user holds this token. */
    Session sessionOf(String token) {
        // This is a linear scan over every active session of the session DAO, and the first
        // session whose "user" attribute carries this token wins. Sessions that are null or have
        // no user are skipped, and null is returned when nothing matches.
        for (Session s : context.getBean(DefaultWebSessionManager.class).getSessionDAO().getActiveSessions()) {
            // The "user" attribute must be an AuthUser; any other type throws ClassCastException
            // here.
            AuthUser user = s == null ? null : (AuthUser) s.getAttribute("user");
            if (user != null && token.equals(user.getToken())) {
                return s;
            }
        }
        return null;
    }

    List<String> menusOfSession(String token) {
        Session s = sessionOf(token);
        if (s == null) {
            return Collections.emptyList();
        }
        // This reads the three-level menu list kept under MENU_3_LEVEL and reduces each entry to
        // its menu id, so the callers compare plain id strings.
        List<VocWordSigleBean> menus = (List<VocWordSigleBean>) s.getAttribute("MENU_3_LEVEL");
        return menus.stream().map(VocWordSigleBean::getMenuId).collect(Collectors.toList());
    }

    @Test
    void loginAnswersUserRolesTokenAndWritesHistory() {
        // The start time is set two seconds back so that the history row written by the login
        // below still satisfies LOGIN_TIM >= start.
        Timestamp start = new Timestamp(System.currentTimeMillis() - 2000);
        Client c = loginAdmin();
        JsonNode admin = c.lastLogin;
        assertEquals("admin", admin.path("userId").asText(), admin.toString());
        assertTrue(admin.path("admin").asBoolean());
        assertTrue(admin.path("roleIdLs").toString().contains("\"admin\""));
        assertFalse(admin.has("password"));
        String token = admin.path("token").asText();
        assertEquals("admin", storedUserId(token));
        // At least one login row ('1') that succeeded ('1') from terminal 'P' must exist for admin
        // since start.
        assertTrue(jdbc.queryForObject("select count(*) from SYS_LOGIN_HIST where USER_ID = 'admin' and INOUT_ID = '1' and SUCCESS_ID = '1'"
                + " and TERMINAL = 'P' and LOGIN_TIM >= ?", Integer.class, start) > 0);
        // Admin gets all three menus. Further down, user1 must get M111 and M121 but not M112.
        assertTrue(menusOfSession(token).containsAll(List.of("M111", "M112", "M121")));
        c.post(ROUTE, "{}");
        assertEquals(200, c.status);

        JsonNode user1 = login("user1", "user123").lastLogin;
        assertFalse(user1.path("admin").asBoolean());
        assertEquals("[\"user\"]", user1.path("roleIdLs").toString());
        List<String> menus = menusOfSession(user1.path("token").asText());
        assertTrue(menus.containsAll(List.of("M111", "M121")) && !menus.contains("M112"), menus.toString());
    }

    @Test
    void tokenLoginInANewSession() {
        String token = loginAdmin().lastLogin.path("token").asText();
        Client fresh = client();
        JsonNode user = fresh.form("/login/loginByToken", Map.of("token", token));
        assertEquals("admin", user.path("userId").asText(), user.toString());
        // A token login issues a fresh token rather than reusing the one it was given, and the
        // store maps that new token to admin.
        assertNotEquals(token, user.path("token").asText());
        assertEquals("admin", storedUserId(user.path("token").asText()));
        fresh.post(ROUTE, "{}");
        assertEquals(200, fresh.status);

        Client other = client();
        // A random uuid that no store holds is refused with code -1 and opens no session, so the
        // guard answers 401.
        JsonNode refused = other.form("/login/loginByToken", Map.of("token", HdUtils.genUuid()));
        assertEquals("-1", refused.path("code").asText());
        other.post(ROUTE, "{}");
        assertEquals(401, other.status);
    }
}
