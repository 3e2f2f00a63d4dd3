/*
 * Checks privilege services against the seed data. It covers the organisation tree below "1", the
 * user lookup by role with and without sub-organisations, the admin check, menu subtree ids and
 * the menu tree. It also checks that an admin login leaves a recent successful login. The role
 * test adds a temporary user in organisation 2 with role "user" and removes it in a finally block.
 */
package net.torlevo.tech.privilege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.base.bean.HdTreeBean;
import net.torlevo.tech.privilege.service.AuthOrgnService;
import net.torlevo.tech.privilege.service.AuthPrivilegeService;
import net.torlevo.tech.privilege.service.AuthRoleService;
import net.torlevo.tech.privilege.service.SysLoginHistService;
import net.torlevo.tech.util.HdUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rules of the privilege services that other routes rest on, on the seed.
 */
class PrivilegeServicesTest extends TestBase {

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void organisationTreeAndUsersByRoleAndOrganisation() {
        // The tree from "1" has one root, "1" itself, and "2" is among its children.
        List<HdTreeBean> tree = context.getBean(AuthOrgnService.class).findTree("1");
        assertEquals(1, tree.size());
        assertEquals("1", tree.get(0).getId());
        assertTrue(tree.get(0).getChildren().stream().anyMatch(n -> "2".equals(n.getId())));

        String id = HdUtils.genUuid();
        // No password is set, because this user serves only the role lookup.
        jdbc.update("insert into AUTH_USER (USER_ID, ACCOUNT, NAME, ORGN_ID, UNIT_ID, DEL_FLG) values (?,?,?,?,?,?)", id, "t" + id, "分部用户", "2", "1", "0");
        jdbc.update("insert into AUTH_USER_ROLE (USER_ID, ROLE_ID) values (?, 'user')", id);
        AuthRoleService roles = context.getBean("authRoleServiceImpl", AuthRoleService.class);
        try {
            // With false, only users placed directly in organisation 1 come back, so the new user
            // in organisation 2 is absent. With true, as in the next line, sub-organisations are
            // included and the user appears.
            List<String> direct = roles.findUserIdByRoleAndOrg("user", "1", false);
            assertTrue(direct.contains("user1") && !direct.contains(id) && !direct.contains("admin"));
            assertTrue(roles.findUserIdByRoleAndOrg("user", "1", true).containsAll(List.of("user1", id)));
            assertTrue(roles.isAdmin("admin"));
            assertFalse(roles.isAdmin(id));
        } finally {
            // The role link is deleted before the user row it refers to.
            jdbc.update("delete from AUTH_USER_ROLE where USER_ID = ?", id);
            jdbc.update("delete from AUTH_USER where USER_ID = ?", id);
        }
    }

    @Test
    void menuTreeSubMenusAndRecentLogin() {
        AuthPrivilegeService menus = context.getBean(AuthPrivilegeService.class);
        // The subtree of a menu includes the menu itself, so a leaf such as M121 yields just
        // [M121].
        assertTrue(menus.findAllSubMenuId("M1").containsAll(List.of("M1", "M11", "M12", "M111", "M112", "M121")));
        assertEquals(List.of("M121"), menus.findAllSubMenuId("M121"));
        // get() throws when the tree has no M1 node, which fails the test just as a failed
        // assertion would.
        HdTreeBean root = menus.authPrivilegeFindAllForTree(1).stream().filter(n -> "M1".equals(n.getId())).findFirst().get();
        assertTrue(root.getChildren().stream().anyMatch(n -> "M11".equals(n.getId()) && n.getChildren().size() >= 2));

        String token = loginAdmin().lastLogin.path("token").asText();
        assertTrue(token.length() > 0);
        // The login just made must be the most recent row findRecentLogin returns for admin, and
        // it must be a success ("1").
        assertEquals("1", context.getBean(SysLoginHistService.class).findRecentLogin("1", "admin").getSuccessId());
    }
}
