/*
 * Tests the audit log that records ComExField changes in SYS_LOG, and the service that configures
 * it. Changes made through the HTTP route are logged asynchronously, which is why awaitLogs polls,
 * while JpaUtils.save outside a request shows its row at once. An entity's SysLogConfig decides
 * first, and when it has none the menus in SYS_LOG_TREE_CONFIG decide. Tests that change these
 * read the current menu list first and call restoreConfig in finally to put back the seed entity
 * configuration and those menus. The last test checks that an update based on a stale read is
 * refused.
 */
package net.torlevo.tech.privilege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.privilege.entity.SysLog;
import net.torlevo.tech.privilege.entity.SysLogConfig;
import net.torlevo.tech.privilege.service.SysLogConfigVueService;
import net.torlevo.tech.privilege.service.SysLogService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Audit log of entity changes (extension fields, logged by the seed configuration) and its configuration. */
class SysLogTest extends TestBase {

    /**
     * The entity code stored in ENTITY_NAME of each log row and used as entyCode of the
     * configuration.
     */
    static final String FIELD = "net.torlevo.tech.com.entity.ComExField";
    /**
     * The log id of the seed entity configuration, which restoreConfig saves again under the same
     * id.
     */
    static final String SEED_CFG = "LOGCFG_COM_EX_FIELD";
    static final String ROUTE = "/webresources/login/tech/ComExField/";
    /**
     * M112 is the menu the tests save through and expect in MENU_ID. OTHER_MENU (M121) is the menu
     * that is turned off once only MENU is configured.
     */
    static final String MENU = "M112";
    static final String OTHER_MENU = "M121";

    @Autowired
    private DataSource dataSource;
    @Autowired
    private SysLogService logService;
    @Autowired
    private SysLogConfigVueService configService;
    /**
     * Built from the DataSource before each test instead of being injected.
     */
    private JdbcTemplate jdbc;

    @BeforeEach
    void init() {
        jdbc = new JdbcTemplate(dataSource);
    }

    /**
     * Posts a new field with a random gridCode and useFlg "0" under the given main menu. The
     * answer must have code "1", and the generated exFieldId is returned.
     */
    private String saveField(Client c, String menu) {
        Map<String, Object> field = new HashMap<>();
        field.put("gridCode", "G7-" + UUID.randomUUID());
        field.put("useFlg", "0");
        JsonNode r = c.post(ROUTE + "saveone?mainMenuId=" + menu, field);
        assertEquals("1", r.path("code").asText(), r.toString());
        return r.path("data").path("exFieldId").asText();
    }

    private List<Map<String, Object>> logsOf(String id) {
        // Rows are matched by the id appearing anywhere in LOG_CONTENT and sorted by LOG_TYPE. An
        // add, an update and a remove therefore come back as A, D, U, which is the order the index
        // lookups further down rely on.
        return jdbc.queryForList("select * from SYS_LOG where LOG_CONTENT like ? order by LOG_TYPE", "%" + id + "%");
    }

    /** The logs of an id, waiting a little until there are n of them. */
    private List<Map<String, Object>> awaitLogs(String id, int n) throws InterruptedException {
        // Makes at most 100 waits of 100 ms, about 10 seconds. It then returns whatever exists
        // even if there are fewer than n rows, and the callers assert on the result.
        for (int i = 0; i < 100 && logsOf(id).size() < n; i++) {
            Thread.sleep(100);
        }
        return logsOf(id);
    }

    /**
     * Reads the arguments as key/value pairs, so ("anyQuery", "x", "menuId", "M11") gives two
     * conditions. An odd count throws on the last key. It asks for page 1 with up to 1000 rows.
     */
    private static HdQuery query(String... keyValues) {
        HdQuery q = new HdQuery();
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        q.setQuery(m);
        q.setPage(1);
        q.setRows(1000);
        return q;
    }

    private void restoreConfig(List<String> menus) {
        // Rebuilds the seed configuration with logging on, then sets the menus from a comma-joined
        // list, so [M112, M121] becomes "M112,M121".
        SysLogConfig seed = new SysLogConfig();
        seed.setLogId(SEED_CFG);
        seed.setEntyName("ComExField");
        seed.setEntyCode(FIELD);
        seed.setIsLog("1");
        configService.saveone(seed);
        configService.saveMenuConfig(String.join(",", menus));
    }

    @Test
    void addUpdateAndRemoveThroughTheRouteAreLogged() throws Exception {
        Client c = loginAdmin();
        String id = saveField(c, MENU);
        // Waits for the add log before reading and updating, so the three rows belong to three
        // distinct steps.
        awaitLogs(id, 1);
        ObjectNode field = (ObjectNode) c.get(ROUTE + "findone?exFieldId=" + id);
        field.put("useFlg", "1");
        assertEquals("1", c.post(ROUTE + "saveone?mainMenuId=" + MENU, field).path("code").asText());
        awaitLogs(id, 2);
        c.post(ROUTE + "remove?mainMenuId=" + MENU, Map.of("exFieldId", id));
        List<Map<String, Object>> logs = awaitLogs(id, 3);
        // The extra half second lets any late extra row arrive, so the next check proves there are
        // exactly three.
        Thread.sleep(500);
        assertEquals(List.of("A", "D", "U"), logsOf(id).stream().map(l -> l.get("LOG_TYPE")).collect(Collectors.toList()));
        for (Map<String, Object> log : logs) {
            assertEquals(FIELD, log.get("ENTITY_NAME"));
            assertEquals("admin", log.get("USER_ID"));
            assertEquals(MENU, log.get("MENU_ID"));
            // USER_IP holds the client address followed by the request path, so the remove row
            // ends with "/remove".
            assertTrue(((String) log.get("USER_IP")).startsWith("127.0.0.1" + ROUTE), (String) log.get("USER_IP"));
        }
        assertTrue(((String) logs.get(0).get("LOG_CONTENT")).contains("\"useFlg\":\"0\""));
        assertTrue(((String) logs.get(1).get("USER_IP")).endsWith("/remove"));
        String update = (String) logs.get(2).get("LOG_CONTENT");
        // An update row lists only the changed fields as name:old=>new;, and the update time is
        // left out.
        assertTrue(update.contains("useFlg:0=>1;") && !update.contains("updTim"), update);
    }

    @Test
    void insertOutsideARequestIsLoggedAtOnce() {
        ComExField field = new ComExField();
        field.setExFieldId(UUID.randomUUID().toString().replace("-", ""));
        field.setGridCode("G7-batch");
        JpaUtils.save(field);
        // No waiting here: outside a request the log row is already there after save, and it has
        // no USER_IP.
        List<Map<String, Object>> logs = logsOf(field.getExFieldId());
        assertEquals(1, logs.size());
        assertNull(logs.get(0).get("USER_IP"));
        JpaUtils.remove(ComExField.class, field.getExFieldId());
    }

    @Test
    void entityConfigurationFirstThenTheMenus() throws Exception {
        Client c = loginAdmin();
        // The current menu list is captured so that finally can restore it exactly.
        List<String> menus = jdbc.queryForList("select MENU_ID from SYS_LOG_TREE_CONFIG", String.class);
        try {
            configService.saveMenuConfig(MENU);
            SysLogConfig cfg = configService.findone(SEED_CFG);
            cfg.setIsLog("0");
            configService.saveone(cfg);
            // With isLog "0" the entity configuration turns logging off even though MENU is a
            // logged menu.
            String off = saveField(c, MENU);          // the entity says no, whatever the menu
            // Once the entity configuration is removed, only the menu list counts: MENU is logged
            // and OTHER_MENU is not.
            configService.remove(SEED_CFG);            // no entity configuration: the menu decides
            String inMenu = saveField(c, MENU);
            String otherMenu = saveField(c, OTHER_MENU);
            assertEquals(MENU, awaitLogs(inMenu, 1).get(0).get("MENU_ID"));
            // Waits a second so that missing rows for off and otherMenu are not merely late.
            Thread.sleep(1000);
            assertEquals(0, logsOf(off).size());
            assertEquals(0, logsOf(otherMenu).size());
        } finally {
            restoreConfig(menus);
        }
        assertEquals(1, configService.needLog(FIELD));
    }

    @Test
    void configurationServiceCalls() {
        String code = "net.torlevo.tech.test.Probe" + UUID.randomUUID().toString().replace("-", "");
        // needLog answers 0 when no configuration exists, 1 when logging is on and -1 when it is
        // off. Each saveone or remove changes the next answer, which the following asserts trace
        // as 0, 1, -1, 0.
        assertEquals(0, configService.needLog(code));
        SysLogConfig cfg = new SysLogConfig();
        cfg.setEntyName("probe");
        cfg.setEntyCode(code);
        cfg.setIsLog("1");
        configService.saveone(cfg);
        assertEquals(1, configService.needLog(code));   // the cached 0 was evicted
        cfg.setIsLog("0");
        configService.saveone(cfg);
        assertEquals(-1, configService.needLog(code));
        // The anyQuery condition with the unique code must match exactly the one configuration
        // just saved.
        List<?> rows = configService.find(query("anyQuery", code)).getRows();
        assertEquals(1, rows.size());
        // saveone filled in the logId of cfg, so the row found must carry it.
        assertEquals(cfg.getLogId(), ((SysLogConfig) rows.get(0)).getLogId());
        configService.remove(cfg.getLogId());
        assertEquals(0, configService.needLog(code));

        List<String> menus = jdbc.queryForList("select MENU_ID from SYS_LOG_TREE_CONFIG", String.class);
        try {
            // saveMenuConfig replaces the menu list instead of adding to it: after the next call
            // with MENU alone, OTHER_MENU is no longer logged.
            configService.saveMenuConfig(MENU + "," + OTHER_MENU);
            assertTrue(configService.needMenuLog(MENU));
            configService.saveMenuConfig(MENU);
            assertFalse(configService.needMenuLog(OTHER_MENU));
            Map<String, String> checked = new HashMap<>();
            // In the selection tree, menus that are configured for logging are marked "Y" in
            // checked, and the others have null.
            flatten(configService.findSelTreeForLog(), checked);
            assertEquals("Y", checked.get(MENU));
            assertNull(checked.get(OTHER_MENU));
        } finally {
            restoreConfig(menus);
        }
    }

    /**
     * Walks the tree depth first and records each node's checked mark by id. It expects
     * getChildren to return a list, possibly empty, for every node.
     */
    private static void flatten(List<HdTreeBean> tree, Map<String, String> checked) {
        for (HdTreeBean node : tree) {
            checked.put(node.getId(), node.getChecked());
            flatten(node.getChildren(), checked);
        }
    }

    @Test
    void logServiceCalls() throws Exception {
        Client c = loginAdmin();
        String a = saveField(c, MENU);
        String b = saveField(c, MENU);
        String logA = (String) awaitLogs(a, 1).get(0).get("LOG_ID");
        String logB = (String) awaitLogs(b, 1).get(0).get("LOG_ID");

        // menu filter: the parent menu M11 takes its sub-menus' logs
        List<String> found = new ArrayList<>();
        // Filtering by the parent menu M11 also returns rows logged under its sub-menu M112, and
        // each row carries the menu name resolved for it.
        for (Object row : logService.find(query("anyQuery", "ComExField", "menuId", "M11")).getRows()) {
            SysLog log = (SysLog) row;
            found.add(log.getLogId());
            assertEquals("机构管理", log.getMenuName());
        }
        assertTrue(found.containsAll(List.of(logA, logB)));
        // Filtering by M121 must not return the row logged under M112.
        assertTrue(logService.find(query("anyQuery", "ComExField", "menuId", OTHER_MENU)).getRows().stream()
                .noneMatch(l -> ((SysLog) l).getLogId().equals(logA)));

        SysLog one = logService.findone(logA);
        assertEquals("A", one.getLogType());
        assertEquals("机构管理", one.getMenuName());
        logService.remove(logA);
        assertEquals(0, logsOf(a).size());
        // removeAll takes the log entities, so the row is read again by findone before it is
        // removed.
        logService.removeAll(List.of(logService.findone(logB)));
        assertEquals(0, logsOf(b).size());
    }

    @Test
    void staleUpdateIsRefusedFreshOneGoesThrough() throws Exception {
        Client admin = loginAdmin();
        Client other = login("user1", "user123");
        String id = saveField(admin, MENU);
        ObjectNode stale = (ObjectNode) admin.get(ROUTE + "findone?exFieldId=" + id);
        // The other user's save must land in a later second than the stale read, or the stale
        // record could carry the same UPD_TIM and pass the check.
        Thread.sleep(1100);                             // UPD_TIM keeps whole seconds
        ObjectNode read = (ObjectNode) other.get(ROUTE + "findone?exFieldId=" + id);
        read.put("placeHolder", "other user");
        // Saved without mainMenuId, so this test depends on the stale check and not on logging.
        assertEquals("1", other.post(ROUTE + "saveone", read).path("code").asText());

        stale.put("placeHolder", "stale");
        // The stale record holds an older update time than the row now has, so the save is refused
        // and the other user's value stays.
        JsonNode refused = admin.post(ROUTE + "saveone", stale);
        assertEquals("-1", refused.path("code").asText());
        assertEquals("数据不一致,请重新读取", refused.path("message").asText());
        assertEquals("other user", jdbc.queryForObject("select PLACE_HOLDER from COM_EX_FIELD where EX_FIELD_ID=?", String.class, id));

        ObjectNode fresh = (ObjectNode) admin.get(ROUTE + "findone?exFieldId=" + id);
        fresh.put("placeHolder", "fresh");
        assertEquals("1", admin.post(ROUTE + "saveone", fresh).path("code").asText());
        assertEquals("fresh", jdbc.queryForObject("select PLACE_HOLDER from COM_EX_FIELD where EX_FIELD_ID=?", String.class, id));
    }
}
