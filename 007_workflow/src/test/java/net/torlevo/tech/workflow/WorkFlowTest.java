/*
 * Tests the vacation process through the service layer and the workflow routes. Each process is
 * started by calling WorkFlowService.taskStart inside a Shiro subject built for the starting user.
 * Approval, listing, suspension, reassignment and jumps then go through the HTTP routes as
 * logged-in clients. Each test uses a random comment as its search text through anyQuery, so only
 * its own processes are counted in a shared database.
 */
package net.torlevo.tech.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthRoleService;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.workflow.service.WorkFlowService;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The vacation process: started through WorkFlowService.taskStart as a business module does,
 * approved through the workflow routes.
 */
class WorkFlowTest extends TestBase {

    private static final String FLOW = "/webresources/login/workflow/WorkFlow";

    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private SecurityManager securityManager;
    @Autowired
    private AuthUserService authUserService;
    @Autowired
    private AuthRoleService authRoleService;
    @Autowired
    private JdbcTemplate jdbc;

    /** Starts a vacation process as the given user, in the user's own Shiro session, as a business module would. */
    private String start(String account, String orgnId, String comment) {
        // Subject.execute binds this new subject to the thread only while the callable runs, so
        // taskStart runs as this subject.
        Subject subject = new Subject.Builder(securityManager).buildSubject();
        return subject.execute(() -> {
            AuthUser user = authUserService.findByAccount(account);
            // Role ids are attached before the user is made current, so the user that taskStart
            // sees carries its roles.
            user.setRoleIdLs(authRoleService.findRoleIdByUserId(user.getUserId()));
            // An explicit orgnId replaces the user's organisation, which lets a test start from
            // organisation "2".
            if (orgnId != null) {
                user.setOrgnId(orgnId);
            }
            HdUtils.setCurUser(user);
            // Each start gets a random business key, and the comment doubles as the text that the
            // to-do queries match.
            return workFlowService.taskStart("vacation", UUID.randomUUID().toString(), comment, null);
        });
    }

    private static Map<String, Object> page(String key, Object value) {
        // Requests the first page of ten rows, filtered by a single query key.
        return Map.of("page", 1, "rows", 10, "query", Map.of(key, value));
    }

    /** The approval task of the process, as user1 (role user, organisation 1) sees it in myTodo. */
    private JsonNode todo(Client approver, String comment) {
        JsonNode grid = approver.post(FLOW + "/myTodo", page("anyQuery", comment));
        // Exactly one match is expected, which holds because each test's comment is unique; on
        // failure the grid body is shown.
        assertEquals(1, grid.get("total").asInt(), grid.toString());
        return grid.get("rows").get(0);
    }

    @Test
    void startOffersApprovalToOrganisationMembersOfRoleAndMessagesThem() {
        String comment = "请假-" + UUID.randomUUID();
        // Counted before the start so the check below measures exactly the one message that the
        // start sends.
        int inbox = jdbc.queryForObject("select count(*) from COM_MSG_REC where USER_ID = 'user1'", Integer.class);
        String procInsId = start("admin", null, comment);

        JsonNode task = todo(login("user1", "user123"), comment);
        assertEquals(procInsId, task.get("procInsId").asText());
        assertEquals("approve", task.get("taskDefKey").asText());
        // createUserName is the starter's display name, here that of the admin account.
        assertEquals("管理员", task.get("createUserName").asText());
        assertEquals("com/comflowdemoform", task.get("formKey").asText());
        assertEquals(inbox + 1, jdbc.queryForObject("select count(*) from COM_MSG_REC where USER_ID = 'user1'", Integer.class));
        // the administrator is not in role "user": nothing to do for him
        assertEquals(0, loginAdmin().post(FLOW + "/myTodo", page("anyQuery", comment)).get("total").asInt());

        // a page of one row still counts every to-do task
        start("admin", null, comment);
        // A page size of 1 limits the rows, but total must still count both started processes.
        JsonNode onePage = login("user1", "user123").post(FLOW + "/myTodo", Map.of("page", 1, "rows", 1, "query", Map.of("anyQuery", comment)));
        assertEquals(1, onePage.get("rows").size());
        assertEquals(2, onePage.get("total").asInt());
    }

    @Test
    void startRefusedWhereNoMemberOfTheRoleIsInTheOrganisation() {
        Exception e = assertThrows(Exception.class, () -> start("admin", "2", "refused"));
        // Any exception type is accepted and only its message is checked. String.valueOf turns a
        // null message into "null", so the check fails cleanly instead of throwing.
        assertTrue(String.valueOf(e.getMessage()).contains("OrgInListener"), e.getMessage());
    }

    @Test
    void approveSendMyApproveAndMyApply() {
        String comment = "审批-" + UUID.randomUUID();
        String procInsId = start("admin", null, comment);
        Client admin = loginAdmin();
        // myApply lists the processes admin has started, so the loop picks the row whose instance
        // id matches this one. currentTaskName then names the step that is waiting.
        JsonNode apply = admin.post(FLOW + "/myApply", page("x", ""));
        JsonNode mine = null;
        for (JsonNode row : apply.get("rows")) {
            if (procInsId.equals(row.get("instance").get("id").asText())) {
                mine = row;
            }
        }
        assertEquals("审批", mine.get("currentTaskName").asText(), apply.toString());

        Client approver = login("user1", "user123");
        JsonNode task = todo(approver, comment);
        // Sending the approval task ends its single approval step, so user1's to-do count for this
        // comment drops to 0.
        JsonNode sent = approver.form("/webresources/login/workflow/WorkFlow/send",
                Map.of("taskId", task.get("taskId").asText(), "procInsId", procInsId));
        assertEquals("1", sent.get("code").asText());
        assertEquals(0, approver.post(FLOW + "/myTodo", page("anyQuery", comment)).get("total").asInt());

        // A beginDate far in the past keeps the finished task. An endDate that early, or a
        // procDefKey of "test", filters it out.
        JsonNode done = approver.post(FLOW + "/myApprove", Map.of("page", 1, "rows", 10,
                "query", Map.of("anyQuery", comment, "procDefKey", "vacation", "beginDate", "2000-01-01")));
        assertEquals(1, done.get("total").asInt(), done.toString());
        assertEquals("finish", done.get("rows").get(0).get("status").asText());
        assertEquals(0, approver.post(FLOW + "/myApprove", Map.of("page", 1, "rows", 10,
                "query", Map.of("anyQuery", comment, "endDate", "2000-01-01"))).get("total").asInt());
        assertEquals(0, approver.post(FLOW + "/myApprove", Map.of("page", 1, "rows", 10,
                "query", Map.of("anyQuery", comment, "procDefKey", "test"))).get("total").asInt());

        // History steps come in order: the start step by 管理员, the step carrying the start comment,
        // the approval by 普通用户, and the end step last.
        JsonNode steps = approver.post(FLOW + "/findHisFlow", Map.of("query", Map.of("procInsId", procInsId))).get("rows");
        assertEquals("启动", steps.get(0).get("taskName").asText());
        assertEquals("管理员", steps.get(0).get("assigneeName").asText());
        assertEquals(comment, steps.get(1).get("comment").asText());
        assertEquals("普通用户", steps.get(2).get("assigneeName").asText());
        assertEquals("结束", steps.get(steps.size() - 1).get("taskName").asText());
    }

    @Test
    void graphSuspendActivateAssignAndJump() {
        String comment = "管理-" + UUID.randomUUID();
        String procInsId = start("zhangwei", null, comment);
        Client approver = login("user1", "user123");

        // The first two bytes of the PNG signature, 0x89 then 'P', show that the graph route
        // returns a PNG image.
        byte[] png = approver.getBytes(FLOW + "/graph?processId=" + procInsId);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);

        // Suspending hides the task from myTodo, but allTask still lists it with suspendFlg "1".
        // Activating brings it back into the to-do list.
        approver.form(FLOW + "/suspend", Map.of("procInsId", procInsId));
        assertEquals(0, approver.post(FLOW + "/myTodo", page("anyQuery", comment)).get("total").asInt());
        JsonNode all = approver.post(FLOW + "/allTask", page("anyQuery", comment));
        assertEquals("1", all.get("rows").get(0).get("suspendFlg").asText());
        approver.form(FLOW + "/activate", Map.of("procInsId", procInsId));
        JsonNode task = todo(approver, comment);

        // Reassigning to admin shows up as the assignee in allTask.
        approver.form(FLOW + "/assignUser", Map.of("taskId", task.get("taskId").asText(), "userId", "admin"));
        JsonNode assigned = approver.post(FLOW + "/allTask", page("anyQuery", comment)).get("rows").get(0);
        assertEquals("admin", assigned.get("assignee").asText());

        // Jumping to the apply node replaces the approval task with a task at apply.
        approver.form(FLOW + "/jumpTask", Map.of("procInsId", procInsId, "targetTaskDefKey", "apply"));
        JsonNode jumped = approver.post(FLOW + "/allTask", page("anyQuery", comment)).get("rows").get(0);
        assertEquals("apply", jumped.get("taskDefKey").asText());
        // sent back to its starter, an S8U user of role staff: the task is in his own to-do list
        assertEquals("apply", todo(login("zhangwei", "user123"), comment).get("taskDefKey").asText());
    }

    @Test
    void deployedDefinitionsAndTheirUserTasks() {
        Client admin = loginAdmin();
        // The deployed vacation definition is found by the "vacation:" prefix of its id, and the
        // test fails with the whole list if none matches.
        JsonNode procs = admin.post("/webresources/login/workflow/WorkFlowDefine/findProc", page("x", ""));
        String vacation = null;
        for (JsonNode p : procs.get("rows")) {
            if (p.get("id").asText().startsWith("vacation:")) {
                vacation = p.get("id").asText();
            }
        }
        assertFalse(vacation == null, procs.toString());
        JsonNode nodes = admin.post("/webresources/login/workflow/WorkFlowDefine/findProcAllUserTask",
                page("procDefId", vacation)).get("rows");
        // The vacation definition yields three nodes here, the third having the id "end".
        assertEquals(3, nodes.size(), nodes.toString());
        assertEquals("end", nodes.get(2).get("id").asText());
    }
}
