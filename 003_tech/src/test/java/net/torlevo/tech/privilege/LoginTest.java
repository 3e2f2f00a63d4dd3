/*
 * Runs the shared login tests with the default stores, where storedUserId reads the Ehcache
 * element under "token:" plus the token. newUser inserts throwaway AUTH_USER rows and records
 * their ids in created, and removeUsers deletes those rows after each test. The tests check the
 * refusal messages and the failed-login history of the login route, the 401 guard for a client
 * without a session, and the exceptions HdRealm throws when called directly.
 */
package net.torlevo.tech.privilege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Element;
import net.torlevo.tech.privilege.filter.HdRealm;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.Password;

import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Log in with the default stores (tokens in Ehcache, Shiro sessions in memory), the refusals and
 * the route guard.
 */
class LoginTest extends LoginJobsBase {

    @Override
    String storedUserId(String token) {
        Element e = context.getBean("tokenEhCacheManager", net.sf.ehcache.CacheManager.class).getCache("HdTokenCache").get("token:" + token);
        // A missing element gives null. Otherwise the stored object is turned into a string and
        // cut at the first underscore, as in the Redis variant.
        return e == null ? null : e.getObjectValue().toString().split("_")[0];
    }

    /**
     * JUnit 5 creates a new test instance for each test method by default, so this list starts
     * empty in every test.
     */
    final List<String> created = new ArrayList<>();

    @AfterEach
    void removeUsers() {
        // Deletes only the AUTH_USER rows that newUser added during the current test.
        created.forEach(id -> jdbc.update("delete from AUTH_USER where USER_ID = ?", id));
    }

    /** A fresh user without roles, with password pw123, locked when lockId is "1"; answers its account. */
    String newUser(String lockId) {
        // The account is "t" followed by this id, so account.substring(1) recovers the user id, as
        // the history query does.
        String id = HdUtils.genUuid();
        // The user belongs to organisation 2 and unit 1, is not deleted, and its password is
        // stored in the form Password.hash gives. No role rows are added.
        jdbc.update("insert into AUTH_USER (USER_ID, ACCOUNT, PASSWORD, NAME, ORGN_ID, UNIT_ID, DEL_FLG, LOCK_ID) values (?,?,?,?,?,?,?,?)",
                id, "t" + id, Password.hash("pw123"), "测试用户", "2", "1", "0", lockId);
        created.add(id);
        return "t" + id;
    }

    @Test
    void wrongPasswordUnknownAccountAndLockedAreRefused() {
        String account = newUser("0");
        Client c = login(account, "wrong");
        assertEquals("-1", c.lastLogin.path("code").asText());
        assertEquals("账号或密码错误", c.lastLogin.path("message").asText());
        // Exactly one failed login row ('-1') must exist, keyed by the user id rather than the
        // account.
        assertEquals(1, jdbc.queryForObject("select count(*) from SYS_LOGIN_HIST where USER_ID = ? and SUCCESS_ID = '-1' and INOUT_ID = '1'",
                Integer.class, account.substring(1)));
        c.post(ROUTE, "{}");
        assertEquals(401, c.status);

        // A random account so that no seed user can match it.
        JsonNode unknown = login("nobody" + HdUtils.genUuid(), "x").lastLogin;
        assertEquals("-1", unknown.path("code").asText());
        assertEquals("用户不存在", unknown.path("message").asText());

        JsonNode locked = login(newUser("1"), "pw123").lastLogin;
        assertEquals("账号已锁定", locked.path("message").asText());

        // a stopped account with the right password is refused, and its session stays outside
        String stopped = newUser("0");
        // newUser leaves STOP_ID unset, so the stop flag is set afterwards by account.
        jdbc.update("update AUTH_USER set STOP_ID = '1' where ACCOUNT = ?", stopped);
        Client s = login(stopped, "pw123");
        assertEquals("账号已停用", s.lastLogin.path("message").asText());
        s.post(ROUTE, "{}");
        assertEquals(401, s.status);
    }

    @Test
    void routeUnderLoginIsRefusedWithoutSession() {
        Client anonymous = client();
        JsonNode refused = anonymous.post(ROUTE, "{}");
        assertEquals(401, anonymous.status);
        assertEquals("-1", refused.path("code").asText());
    }

    @Test
    void realmRefusesUnknownAccountWrongPasswordAndLockedAccount() {
        HdRealm realm = context.getBean(HdRealm.class);
        // This calls the realm without the login route, so the Shiro exceptions reach the test
        // instead of coded JSON answers.
        assertThrows(UnknownAccountException.class, () -> realm.getAuthenticationInfo(new UsernamePasswordToken("nobody" + HdUtils.genUuid(), "x")));
        assertThrows(IncorrectCredentialsException.class, () -> realm.getAuthenticationInfo(new UsernamePasswordToken(ADMIN, "wrong")));
        String locked = newUser("1");
        assertThrows(LockedAccountException.class, () -> realm.getAuthenticationInfo(new UsernamePasswordToken(locked, "pw123")));
        // On success the primary principal is the account string itself.
        assertEquals(ADMIN, realm.getAuthenticationInfo(new UsernamePasswordToken(ADMIN, ADMIN_PASSWORD)).getPrincipals().getPrimaryPrincipal());
    }
}
