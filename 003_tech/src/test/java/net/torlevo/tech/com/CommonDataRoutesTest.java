/*
 * Drives the common data routes over HTTP with a logged-in admin client and checks their JSON
 * answers. Some tests also check the database directly through a JdbcTemplate on the program's
 * DataSource. The routes covered are extension columns and fields, grid column settings, menu
 * history, PDF print settings, saved queries and custom grids. Each test builds its own table,
 * menu, grid or URL names from fresh(), so rows left over from other runs do not change the counts
 * it asserts. Several cases check that a refused request answers code "-1" with a specific
 * message. Some also check that a failed save changes nothing.
 */
package net.torlevo.tech.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The common data routes of 003 com/ (extension columns and fields, grid settings, menu
 * history, PDF print settings, saved queries, custom grids), driven over HTTP as admin.
 */
class CommonDataRoutesTest extends TestBase {

	/**
	 * These are the route prefixes under test. Each test appends an action such as "saveone",
	 * "find", "findone" or "remove".
	 */
	private static final String COL = "/webresources/login/tech/ComExColumn/";
	private static final String FIELD = "/webresources/login/tech/ComExField/";
	private static final String CUSTOM = "/webresources/login/tech/ComExFieldCustom/";
	private static final String PDF = "/webresources/login/tech/ComPdfPrintSetting/";
	private static final String QUERY = "/webresources/login/com/ComQuery/";
	private static final String GRID = "/webresources/login/com/SysCusGrid/";

	/**
	 * fresh() returns 12 hex digits from a random UUID, enough to keep names from different runs
	 * apart.
	 */
	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	private JdbcTemplate jdbc() {
		// A new JdbcTemplate on the program's own DataSource reads and writes the same database
		// the routes use.
		return new JdbcTemplate(context.getBean(DataSource.class));
	}

	/** A paged HdQuery with one "=" condition. */
	private static String eq(String key, String value, int rows) {
		// For example, eq("tableName", "T_1", 1) gives
		// {"page":1,"rows":1,"query":{},"adQueryLs":[{"key":"tableName","rel":"=","value":"T_1"}]}.
		return "{\"page\":1,\"rows\":" + rows + ",\"query\":{},\"adQueryLs\":[{\"key\":\"" + key
				+ "\",\"rel\":\"=\",\"value\":\"" + value + "\"}]}";
	}

	private static List<String> texts(JsonNode array, String name) {
		List<String> out = new ArrayList<>();
		array.forEach(n -> out.add(n.path(name).asText()));
		return out;
	}

	/**
	 * Saves a 20-character VARCHAR column and asserts success. It returns the new exColumnId from
	 * the answer's data.
	 */
	private String saveColumn(Client c, String table, String name) {
		JsonNode r = c.post(COL + "saveone", Map.of("tableName", table, "columnName", name, "columnComment", name,
				"columnType", "VARCHAR", "columnLen", 20));
		assertEquals("1", r.path("code").asText());
		return r.path("data").path("exColumnId").asText();
	}

	@Test
	void extensionColumns() {
		Client c = loginAdmin();
		String table = "T_" + fresh();
		String first = saveColumn(c, table, "c1");
		String second = saveColumn(c, table, "c2");

		JsonNode page = c.post(COL + "find", eq("tableName", table, 1));
		// With rows set to 1, the total still counts both matching columns while the page holds
		// only one. This shows that total is independent of page size.
		assertEquals(2, page.path("total").asInt());
		assertEquals(1, page.path("rows").size());
		assertEquals("c2", c.get(COL + "findone?exColumnId=" + second).path("columnName").asText());

		assertEquals("1", c.post(COL + "remove", Map.of("exColumnId", first)).path("code").asText());
		// After the first column is removed, 2 − 1 = 1 column remains under the table name.
		assertEquals(1, c.post(COL + "find", eq("tableName", table, 10)).path("total").asInt());

		// a column used by an extension field cannot be removed
		c.post(FIELD + "saveone", Map.of("gridCode", "G_" + fresh(), "columnId", second));
		// The second column is now referenced by the field saved just above, so removing it is
		// refused.
		JsonNode refused = c.post(COL + "remove", Map.of("exColumnId", second));
		assertEquals("-1", refused.path("code").asText());
		assertEquals("扩展字段被使用无法删除", refused.path("message").asText());
	}

	@Test
	void extensionFields() {
		Client c = loginAdmin();
		String table = "T_" + fresh();
		String grid = "G_" + fresh();
		String column = saveColumn(c, table, "amount");

		// formSpan 12 is the span whose display name is checked in the detail below.
		JsonNode saved = c.post(FIELD + "saveone",
				Map.of("gridCode", grid, "useFlg", "1", "formSpan", 12, "columnId", column));
		String fieldId = saved.path("data").path("exFieldId").asText();
		assertEquals(1, c.post(FIELD + "find", "{\"page\":1,\"rows\":10,\"query\":{\"exColumnId\":\"" + column + "\"}}").path("total").asInt());

		// detail/find folds the column's attributes and the span's name into each field
		JsonNode detail = c.post(FIELD + "detail/find", "{\"page\":1,\"rows\":10,\"query\":{\"gridCode\":\"" + grid + "\"}}").path("rows").get(0);
		assertEquals("amount", detail.path("columnName").asText());
		assertEquals(table, detail.path("tableName").asText());
		assertEquals("一行两列", detail.path("formSpanStr").asText());

		assertEquals(grid, c.get(FIELD + "findone?exFieldId=" + fieldId).path("gridCode").asText());
		c.post(FIELD + "remove", Map.of("exFieldId", fieldId));
		// A removed field's findone answer has no exFieldId property at all.
		assertTrue(c.get(FIELD + "findone?exFieldId=" + fieldId).path("exFieldId").isMissingNode());

		// the custom save stores a field with a new column; the custom find lists one row per column
		JsonNode custom = c.post(CUSTOM + "saveone", Map.of("gridCode", grid, "useFlg", "1", "tableName", table,
				"columnName", "remark", "columnType", "VARCHAR", "columnComment", "备注", "columnLen", 200));
		assertEquals("1", custom.path("code").asText());
		String customId = custom.path("data").path("exFieldId").asText();
		JsonNode rows = c.post(CUSTOM + "find", "{\"page\":1,\"rows\":10,\"query\":{\"gridCode\":\"" + grid + "\",\"tableName\":\"" + table + "\"}}")
				.path("rows");
		// The table now has two columns, amount and remark, so two rows come back. This holds even
		// though the field on amount was removed above.
		assertEquals(2, rows.size());
		assertTrue(texts(rows, "exFieldId").contains(customId));
		assertEquals("remark", c.get(CUSTOM + "findone?exFieldId=" + customId).path("columnName").asText());

		// a required column attribute (columnLen) missing
		JsonNode refused = c.post(CUSTOM + "saveone", Map.of("gridCode", grid, "tableName", table,
				"columnName", "x", "columnType", "VARCHAR", "columnComment", "x"));
		assertEquals("-1", refused.path("code").asText());
		assertEquals("必填参数不完整", refused.path("message").asText());

		// saveAll is one transaction: a later field without columnLen keeps the first one out too
		String batch = "[{\"gridCode\":\"" + grid + "\",\"tableName\":\"" + table + "\",\"columnName\":\"b1\",\"columnType\":\"VARCHAR\",\"columnComment\":\"b1\",\"columnLen\":20},"
				+ "{\"gridCode\":\"" + grid + "\",\"tableName\":\"" + table + "\",\"columnName\":\"b2\",\"columnType\":\"VARCHAR\",\"columnComment\":\"b2\"}]";
		assertEquals("-1", c.post(CUSTOM + "saveAll", batch).path("code").asText());
		// Zero rows for b1 shows that the first element of the batch was rolled back along with
		// the failing second.
		assertEquals(0, jdbc().queryForObject("select count(*) from COM_EX_COLUMN where TABLE_NAME = ? and COLUMN_NAME = 'b1'", Integer.class, table));
	}

	@Test
	void gridColumnSettings() {
		String menu = "M_" + fresh();
		String path = "/webresources/login/com/ComGridShow/";
		// admin's role may not see column "secret" of this menu
		String role = jdbc().queryForObject("select ROLE_ID from AUTH_USER_ROLE where USER_ID = 'admin' limit 1", String.class);
		// The privilege row's URL is the menu id, so the rule applies only to this test's menu.
		jdbc().update("insert into AUTH_ROLE_COLUMN_PRIVILEGE (ID, ROLE_ID, URL, COLUMN_PROP) values (?, ?, ?, 'secret')",
				fresh(), role, menu);
		Client c = loginAdmin();

		c.post(path + "save?menuId=" + menu + "&gridId=g1",
				"[{\"property\":\"b\",\"showFlg\":\"1\"},{\"property\":\"secret\",\"showFlg\":\"1\"},{\"property\":\"a\",\"showFlg\":\"1\"}]");
		JsonNode rows = c.get(path + "find?menuId=" + menu + "&gridId=g1");
		// Columns come back in the order they were posted.
		assertEquals(List.of("b", "secret", "a"), texts(rows, "property"));
		// Sorters are numbered in steps of 10 by position: 10, 20, 30.
		assertEquals(List.of("10", "20", "30"), texts(rows, "sorter"));
		// Only "secret", hidden by the role rule, is flagged authHide "1".
		assertEquals(List.of("0", "1", "0"), texts(rows, "authHide"));
		// Although it was posted with showFlg "1", the hidden column is stored and returned with
		// showFlg "0".
		assertEquals("0", rows.get(1).path("showFlg").asText());

		c.get(path + "reset?menuId=" + menu + "&gridId=g1");
		rows = c.get(path + "find?menuId=" + menu + "&gridId=g1");
		// After reset, the saved columns are gone and only the role-hidden "secret" remains, with
		// sorter -999.
		assertEquals(1, rows.size());
		assertEquals("secret", rows.get(0).path("property").asText());
		assertEquals(-999, rows.get(0).path("sorter").asInt());
	}

	@Test
	void menuHistory() throws Exception {
		Client c = loginAdmin();
		String path = "/webresources/login/com/ComMenuHistory/";
		// Clearing admin's history first makes the click counts below start from zero.
		jdbc().update("delete from COM_MENU_HISTORY where USER_ID = 'admin'");
		String a = "A_" + fresh(), b = "B_" + fresh();
		c.post(path + "menuClick", Map.of("menuId", a, "title", "甲", "path", "/a"));
		c.post(path + "menuClick", Map.of("menuId", b, "title", "乙", "path", "/b"));
		c.post(path + "menuClick", Map.of("menuId", a, "title", "甲", "path", "/a"));

		JsonNode common = c.get(path + "menuCommonUse").path("data");
		// a was clicked twice and b once, so common use lists a (count 2) before b (count 1).
		assertEquals(List.of(a, b), texts(common, "menuId"));
		assertEquals(List.of("2", "1"), texts(common, "count"));
		c.post(path + "menuClick", Map.of("menuId", b, "title", "乙", "path", "/b"));
		// Sleeping over a second gives the last click on b a clearly later time than the earlier
		// clicks.
		Thread.sleep(1100);
		c.post(path + "menuClick", Map.of("menuId", b, "title", "乙", "path", "/b"));
		assertEquals(List.of(b, a), texts(c.get(path + "menuRecentUse").path("data"), "menuId"));
		// b now has 3 clicks against a's 2, so b leads both the recent and the common lists.
		assertEquals(List.of(b, a), texts(c.get(path + "menuCommonUse").path("data"), "menuId"));
	}

	@Test
	void pdfPrintSettings() {
		Client c = loginAdmin();
		String url = "/page/" + fresh();
		JsonNode saved = c.post(PDF + "saveone", Map.of("url", url, "columnKey", "k1", "columnName", "列一"));
		String id = saved.path("data").path("id").asText();
		assertEquals(1, c.post(PDF + "find", eq("url", url, 10)).path("total").asInt());
		assertEquals("k1", c.get(PDF + "findone?id=" + id).path("columnKey").asText());
		c.post(PDF + "remove", Map.of("id", id));
		assertEquals(0, c.post(PDF + "find", eq("url", url, 10)).path("total").asInt());

		c.post(PDF + "save", Map.of("url", url, "columns", List.of(Map.of("key", "a", "label", "A"), Map.of("key", "b", "label", "B"))));
		// Saving again for the same URL replaces the earlier set. Only keys c and d remain, 2
		// rows.
		c.post(PDF + "save", Map.of("url", url, "columns", List.of(Map.of("key", "c", "label", "C"), Map.of("key", "d", "label", "D"))));
		JsonNode rows = c.get(PDF + "queryByUrl?url=" + url);
		assertEquals(2, rows.size());
		assertTrue(texts(rows, "columnKey").containsAll(List.of("c", "d")));
		// a save whose insert fails keeps the settings it would replace
		JsonNode tooLong = c.post(PDF + "save", Map.of("url", url, "columns", List.of(Map.of("key", "e", "label", "E".repeat(300)))));
		assertEquals("-1", tooLong.path("code").asText());
		assertEquals(2, c.get(PDF + "queryByUrl?url=" + url).size());

		// A save with no url is refused with code "-1".
		JsonNode refused = c.post(PDF + "save", Map.of("columns", List.of()));
		assertEquals("-1", refused.path("code").asText());
	}

	@Test
	void savedQueries() {
		Client c = loginAdmin();
		String menu = "M_" + fresh();
		// The plan has one condition in the left list and two in the right list. findDetail
		// returns these as two arrays.
		String plan = "{\"menuId\":\"" + menu + "\",\"gridId\":\"g1\",\"name\":\"plan\",\"hdQuery\":{"
				+ "\"vueleftQueryLs\":[{\"key\":\"name\",\"rel\":\"%like%\",\"value\":\"x\"}],"
				+ "\"vuerightQueryLs\":[{\"key\":\"age\",\"rel\":\">\",\"value\":\"3\"},{\"key\":\"sex\",\"rel\":\"=\",\"value\":\"BOY\"}]}}";
		JsonNode saved = c.post(QUERY + "saveone", plan);
		assertEquals("1", saved.path("code").asText());
		String queryId = saved.path("data").path("queryId").asText();
		String find = "{\"query\":{\"menuId\":\"" + menu + "\",\"gridId\":\"g1\"}}";
		assertEquals(List.of(queryId), texts(c.post(QUERY + "find", find), "queryId"));

		JsonNode detail = c.get(QUERY + "findDetail?queryId=" + queryId);
		assertEquals(List.of("name"), texts(detail.get(0), "key"));
		assertEquals(List.of("age", "sex"), texts(detail.get(1), "key"));
		// The right-side conditions come back with sorters 2 and 3.
		assertEquals(List.of("2", "3"), texts(detail.get(1), "sorter"));

		JsonNode same = c.post(QUERY + "saveone", plan);
		// Saving a second plan with the same name for the same menu and grid is refused.
		assertEquals("-1", same.path("code").asText());
		assertEquals("方案名称重复", same.path("message").asText());

		// another user neither sees nor removes the plan
		Client other = login("user1", "user123");
		assertEquals(0, other.post(QUERY + "find", find).size());
		assertEquals("方案不存在", other.post(QUERY + "remove", Map.of("queryId", queryId)).path("message").asText());

		assertEquals("1", c.post(QUERY + "remove", Map.of("queryId", queryId)).path("code").asText());
		assertEquals(0, c.post(QUERY + "find", find).size());
		// After removal, the detail's right-side list is empty.
		assertEquals(0, c.get(QUERY + "findDetail?queryId=" + queryId).get(1).size());
	}

	@Test
	void customGrid() {
		Client c = loginAdmin();
		String sel = "S_" + fresh();
		// The grid definition has one row of columns. It includes a hidden column "hid", a date
		// column "recTim", and "c", which is marked adQuery "false".
		String table = "{\"gridSelId\":\"" + sel + "\",\"columns\":[[{\"field\":\"a\",\"title\":\"A\"},"
				+ "{\"field\":\"b\",\"title\":\"B\"},{\"field\":\"hid\",\"title\":\"H\",\"hidden\":true},"
				+ "{\"field\":\"recTim\",\"title\":\"时间\"},{\"field\":\"c\",\"title\":\"C\",\"adQuery\":\"false\"}]]}";

		JsonNode drop = c.post(GRID + "addrop", table);
		// The condition dropdown leaves out the hidden column and c. recTim is offered with the
		// datebox() editor.
		assertEquals(List.of("a", "b", "recTim"), texts(drop, "fieldCod"));
		assertEquals("datebox()", drop.get(2).path("description").asText());
		assertEquals(List.of("=", ">", "<", "%like%", "not null", "is null"), texts(c.post(GRID + "adrel", table), "fieldCod"));

		// nothing saved yet: every visible column is selected
		assertEquals(List.of("a", "b", "recTim", "c"), texts(c.post(GRID + "findSel", table), "field"));
		assertEquals(0, c.post(GRID + "findNotSel", table).size());

		// fileIds "c,a" fixes both which columns are selected and their order.
		assertEquals("1", c.form(GRID + "save", Map.of("gridSelId", sel, "fileIds", "c,a")).path("code").asText());
		assertEquals(List.of("c", "a"), texts(c.post(GRID + "findSel", table), "field"));
		// The unselected columns keep their order from the grid definition.
		assertEquals(List.of("b", "recTim"), texts(c.post(GRID + "findNotSel", table), "field"));
		assertEquals(List.of("c", "a"), texts(c.post(GRID + "find", table).path("columns").get(0), "field"));

		// The .htm pages are not JSON, so the client returns them as text nodes. asText() yields
		// the page source.
		String show = c.get(GRID + "show.htm").asText();
		assertEquals(200, c.status);
		assertTrue(show.contains("findNotSel"));
		String adquery = c.get(GRID + "adquery.htm").asText();
		assertEquals(200, c.status);
		assertTrue(adquery.contains("addrop"));
	}
}
