/*
 * Starts the program's own context against real services and checks three of them: the database
 * holds the admin user, Redis answers a ping, and a RabbitMQ channel opens. It then drives
 * /test/testBysql over HTTP with an anonymous client. It seeds four users under a unique tag and
 * pages through them. It reads the page sizes the route prints to standard output, captured by
 * OutputCaptureExtension. It also checks that a service exception reaches the caller as code "-1"
 * with its message. The seeded users are deleted in a finally block, so a failed assertion leaves
 * no rows behind.
 */
package net.torlevo.tech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.util.HdUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/** The program's own context against MariaDB, Redis and RabbitMQ; the paged native query route; the -1 answer. */
@ExtendWith(OutputCaptureExtension.class)
class StartAndQueryRoutesTest extends TestBase {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private RedisConnectionFactory redis;
    @Autowired
    private RabbitTemplate rabbit;

    @Test
    void contextStartsAgainstTheRealServices() {
        // This relies on the admin user, whose account is "admin", existing in AUTH_USER before
        // the test runs.
        assertEquals("admin", jdbc.queryForObject("select ACCOUNT from AUTH_USER where USER_ID = 'admin'", String.class));
        assertEquals("PONG", redis.getConnection().ping());
        // execute opens a channel on the broker connection and runs the callback on it, so a true
        // result means the connection is up.
        Boolean open = rabbit.execute(channel -> channel.isOpen());
        assertTrue(open);
    }

    /**
     * Builds the HdQuery-shaped body: page and rows for paging, plus one advanced condition on the
     * NAME column with the given relation, value and type.
     */
    private static Map<String, Object> query(int page, int rows, String rel, String value, String type) {
        Map<String, Object> cond = new HashMap<>();
        cond.put("key", "NAME");
        cond.put("rel", rel);
        cond.put("value", value);
        cond.put("type", type);
        Map<String, Object> q = new HashMap<>();
        q.put("page", page);
        q.put("rows", rows);
        q.put("adQueryLs", Arrays.asList(cond));
        return q;
    }

    @Test
    void testBysqlPagesTheNativeQueryAndServiceErrorsAnswerMinusOne(CapturedOutput output) {
        // The tag is "Q" plus 12 hex digits. It is used as the account prefix, the name prefix and
        // the ORGN_ID, so the cleanup below deletes exactly these four users.
        String tag = "Q" + HdUtils.genUuid().substring(0, 12);
        for (int i = 1; i <= 4; i++) {
            AuthUser u = new AuthUser();
            u.setUserId(HdUtils.genUuid());
            u.setAccount(tag + i);
            u.setName(tag + "-" + i);
            // Users 1 to 3 are BOY and user 4 is GIRL, which is where the three expected matches
            // come from.
            u.setSex(i <= 3 ? "BOY" : "GIRL");
            u.setOrgnId(tag);
            JpaUtils.save(u);
        }
        try {
            // /test/** is open: no login needed
            Client c = client();
            // three BOY rows match; page 2 of 2 rows holds the last one (the route prints the page size)
            int from = output.getOut().length();
            c.post("/test/testBysql", query(2, 2, "%like%", tag, null));
            assertEquals(200, c.status);
            // Only output printed after `from` is searched, so page sizes printed by earlier
            // requests cannot satisfy the check. With 3 matches and 2 rows per page, page 2 holds
            // 3 − 2 = 1 row.
            assertTrue(output.getOut().substring(from).lines().anyMatch("1"::equals), "page 2 holds one row");
            from = output.getOut().length();
            c.post("/test/testBysql", query(1, 10, "%like%", tag, null));
            assertTrue(output.getOut().substring(from).lines().anyMatch("3"::equals), "one page holds all three");

            // an exception thrown in the service reaches the caller as code -1 with its message
            JsonNode answer = c.post("/test/testBysql", query(1, 10, "=", "not-a-date", "datebox"));
            // The message expected below is the one HdUtils' date parsing throws for the input
            // "not-a-date".
            assertEquals("-1", answer.path("code").asText());
            assertEquals("日期格式错误:not-a-date", answer.path("message").asText());
        } finally {
            // The positional parameter 1 fills the single "?" in the native delete.
            QueryParamLs p = new QueryParamLs();
            p.addParam(1, tag);
            JpaUtils.execNativeUpdate("delete from AUTH_USER where ORGN_ID = ?", p);
        }
    }
}
