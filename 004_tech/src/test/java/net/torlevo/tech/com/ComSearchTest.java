/*
 * Tests search configurations, the flush to Elasticsearch and the search route against a running
 * node. es() sends raw requests to the default index URL built from the search properties. Its
 * error handler treats no status as an error, so error answers also come back as JSON. docs()
 * counts one configuration's documents after a refresh, and await() polls because indexing is not
 * immediate. Each test creates configurations through the routes, and most of them remove those
 * configurations, and with them their documents, before they end.
 */
package net.torlevo.tech.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.com.controller.ComSearchController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Search configurations, index flush and search against the real Elasticsearch node of
 * stubs/elasticsearch (seed: menus M1 > M11 > M111/M112, role "user" of user1 may open M111, the
 * users S8U01..S8U10 in organisations 1 and 2).
 */
class ComSearchTest extends TestBase {

	static final String BASE = "/webresources/login/com/ComSearch";
	static final String USER_SEARCH = "net.torlevo.tech.search.impl.AuthUserSearch";

	@Value("http://${hd.idev.search.host}:${hd.idev.search.port}/${hd.idev.search.index.default}")
	String index;

	@Autowired
	DataSource dataSource;

	/**
	 * One client per test instance. The instance initializer below installs an error handler that
	 * reports no error, so exchange returns 4xx/5xx bodies, for example from deleting a missing
	 * index, instead of throwing.
	 */
	final RestTemplate es = new RestTemplate();
	{
		es.setErrorHandler(new DefaultResponseErrorHandler() {
			@Override
			public boolean hasError(org.springframework.http.client.ClientHttpResponse r) {
				return false;
			}
		});
	}

	JsonNode es(HttpMethod method, String path, String body) {
		HttpHeaders h = new HttpHeaders();
		h.setContentType(MediaType.APPLICATION_JSON);
		try {
			// Any failure while sending or parsing the answer is rethrown as an
			// IllegalStateException.
			return JSON.readTree(es.exchange(index + path, method, new HttpEntity<>(body, h), String.class).getBody());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Documents of one configuration in the index, after a refresh. */
	long docs(String searchId) {
		// Without the refresh, documents written just before might not be counted yet.
		es(HttpMethod.POST, "/_refresh", null);
		// A term query matches searchId exactly, which depends on the keyword mapping the first
		// test checks.
		return es(HttpMethod.POST, "/_count", "{\"query\":{\"term\":{\"searchId\":\"" + searchId + "\"}}}")
				.path("count").asLong();
	}

	/**
	 * Reads up to 31 times, with 30 pauses of 500 ms (about 15 seconds), and returns the last
	 * value even if it never passed. The callers assert on it.
	 */
	static <T> T await(Supplier<T> get, Predicate<T> ok) throws InterruptedException {
		T v = get.get();
		for (int i = 0; i < 30 && !ok.test(v); i++) {
			Thread.sleep(500);
			v = get.get();
		}
		return v;
	}

	String save(Client admin, String menuId) {
		// A new configuration for the user search on the default index with a random searchCode.
		// The answer must have code "1", and its searchId is returned.
		JsonNode r = admin.post(BASE + "/saveone", Map.of("menuId", menuId, "entityName", USER_SEARCH,
				"indexName", "default", "searchCode", "T8" + UUID.randomUUID()));
		assertEquals("1", r.path("code").asText(), r.toString());
		return r.path("data").path("searchId").asText();
	}

	int flush(Client admin, String searchId) {
		JsonNode r = admin.post(BASE + "/flush/" + searchId, "");
		assertEquals("1", r.path("code").asText(), r.toString());
		// The data of the flush answer is the number of records sent to the index.
		return r.path("data").asInt();
	}

	List<JsonNode> search(Client c, String q) {
		JsonNode r = c.get(BASE + "/search?q=" + q);
		List<JsonNode> hits = new ArrayList<>();
		// The search answer is a JSON array of hits, and each element is copied into the list.
		r.forEach(hits::add);
		return hits;
	}

	static boolean has(List<JsonNode> hits, String field, String value) {
		return hits.stream().anyMatch(h -> value.equals(h.path(field).asText()));
	}

	@Test
	void startPutsKeywordMappingOnTheEmptyDefaultIndex() throws Exception {
		// the index as the launcher leaves it (empty), then the start-up runner as Boot calls it
		es(HttpMethod.DELETE, "", null);
		// Recreates the index empty with one shard and no replicas. Calling run(null) on the
		// controller then does what start-up does.
		es(HttpMethod.PUT, "", "{\"settings\":{\"number_of_shards\":1,\"number_of_replicas\":0}}");
		context.getBean(ComSearchController.class).run(null);
		// Polls until the mapping lists five properties, then requires each of the five to be of
		// type keyword.
		JsonNode props = await(() -> es(HttpMethod.GET, "/_mapping", null).path("default").path("mappings")
				.path("properties"), p -> p.size() == 5);
		for (String f : new String[] { "searchId", "searchCode", "menuId", "orgnId", "id" }) {
			assertEquals("keyword", props.path(f).path("type").asText(), props.toString());
		}
	}

	@Test
	void configurationsAreSavedFoundAndRemovedWithTheirDocuments() throws Exception {
		Client admin = loginAdmin();
		String id = save(admin, "M111");
		JsonNode one = admin.get(BASE + "/findone?searchId=" + id);
		assertEquals(USER_SEARCH, one.path("entityName").asText());
		// findone without an id answers an object whose searchId is null, not a missing node.
		assertTrue(admin.get(BASE + "/findone").path("searchId").isNull());

		assertTrue(has(rows(admin, Map.of("name", "用户管理")), "searchId", id));
		JsonNode row = rows(admin, Map.of("name", "用户管理")).stream()
				.filter(r -> id.equals(r.path("searchId").asText())).findFirst().get();
		assertEquals("用户管理", row.path("menuName").asText());
		// The menu filter reaches configurations whose menu lies below the given one: M1 finds the
		// M111 configuration and M12 does not.
		assertTrue(has(rows(admin, Map.of("menuId", "M1")), "searchId", id)); // menu two levels up
		assertFalse(has(rows(admin, Map.of("menuId", "M12")), "searchId", id));

		// update keeps the id
		admin.post(BASE + "/saveone", Map.of("searchId", id, "menuId", "M111", "entityName", USER_SEARCH,
				"searchCode", "T8changed"));
		assertEquals("T8changed", admin.get(BASE + "/findone?searchId=" + id).path("searchCode").asText());

		// remove and removeAll take the configurations' documents out of the index
		String id2 = save(admin, "M111");
		String id3 = save(admin, "M112");
		for (String s : List.of(id, id2, id3)) {
			flush(admin, s);
			// Each configuration must have at least one document before it is removed, so a later
			// count of zero shows that the remove deleted them.
			assertTrue(await(() -> docs(s), n -> n > 0) > 0);
		}
		assertEquals("1", admin.post(BASE + "/remove", Map.of("searchId", id)).path("code").asText());
		assertEquals(0, docs(id));
		assertTrue(admin.get(BASE + "/findone?searchId=" + id).isNull());
		admin.post(BASE + "/removeAll", List.of(Map.of("searchId", id2), Map.of("searchId", id3)));
		assertEquals(0, docs(id2) + docs(id3));
		assertTrue(admin.get(BASE + "/findone?searchId=" + id3).isNull());
	}

	@Test
	void flushIndexesTheUsersWithTheirMenuPath() throws Exception {
		Client admin = loginAdmin();
		String id = save(admin, "M111");
		int records = flush(admin, id);
		// The flush must index at least 12 seed users. The index count must then settle on exactly
		// the reported number.
		assertTrue(records >= 12, "records " + records);
		assertEquals(records, await(() -> docs(id), n -> n == records));
		JsonNode doc = es(HttpMethod.POST, "/_search", "{\"query\":{\"bool\":{\"must\":[{\"term\":{\"searchId\":\""
				+ id + "\"}},{\"term\":{\"id\":\"S8U01\"}}]}}}").path("hits").path("hits").path(0).path("_source");
		// Content holds the user's name and account. menuPath and menuEnPath run from the
		// configured menu up to the root, here M111, M11, M1.
		assertEquals("[张伟,zhangwei]", doc.path("content").asText());
		assertEquals("[\"用户管理\",\"权限管理\",\"系统管理\"]", doc.path("menuPath").toString());
		assertEquals("[\"Users\",\"Authority\",\"System\"]", doc.path("menuEnPath").toString());
		assertEquals("views/privilege/authUser", doc.path("menuUrl").asText());
		assertEquals("1", doc.path("orgnId").asText());
		assertTrue(admin.get(BASE + "/findone?searchId=" + id).hasNonNull("flushTim"));

		// a configuration whose menu does not exist is refused
		String bad = save(admin, "NO_SUCH_MENU");
		// Saving with a menu that does not exist succeeds; only the flush refuses it.
		assertTrue(admin.post(BASE + "/flush/" + bad, "").toString().contains("菜单id不存在"));
		admin.post(BASE + "/removeAll", List.of(Map.of("searchId", id), Map.of("searchId", bad)));
	}

	@Test
	void adminFindsUsersByNameOrAccount() throws Exception {
		Client admin = loginAdmin();
		String id = save(admin, "M111");
		flush(admin, id);
		// Polls until the hits include this configuration. Every hit must contain the searched
		// word in its content.
		List<JsonNode> byAccount = await(() -> search(admin, "zhangwei"), h -> has(h, "searchId", id));
		assertTrue(has(byAccount, "searchId", id) && has(byAccount, "id", "S8U01"), byAccount.toString());
		assertTrue(byAccount.stream().allMatch(h -> h.path("content").asText().contains("zhangwei")));
		List<JsonNode> byName = search(admin, "王芳");
		assertTrue(has(byName, "id", "S8U02"), byName.toString());
		// A word that matches nothing gives an empty list, not an error.
		assertTrue(search(admin, "nosuchpersonxyz").isEmpty());
		admin.post(BASE + "/remove", Map.of("searchId", id));
	}

	@Test
	void ordinaryUserSeesOnlyGrantedMenusAndOrganisations() throws Exception {
		JdbcTemplate db = new JdbcTemplate(dataSource);
		String menu = "T8" + UUID.randomUUID().toString().substring(0, 8);
		// a menu that role "user" may open for organisation 2 only
		db.update("INSERT INTO AUTH_PRIVILEGE (PRIVILEGE_ID, PARENT_ID, TEXT, EN_TEXT, URL, STATE) VALUES (?, 'M11', '人员查询', 'People', 'views/t8', 'open')", menu);
		db.update("INSERT INTO AUTH_ROLE_PRIVILEGE (ROLE_ID, PRIVILEGE_ID) VALUES ('user', ?)", menu);
		db.update("INSERT INTO AUTH_ROLE_ORGN (ROLE_ID, ORGN_ID, PRIVILEGE_ID) VALUES ('user', '2', ?)", menu);
		Client admin = loginAdmin();
		String granted = save(admin, menu);
		// five configurations under M112, so that the granted menu holds few of the index's documents
		List<String> others = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			others.add(save(admin, "M112"));
		}
		String notGranted = others.get(0);
		try {
			flush(admin, granted);
			others.forEach(o -> flush(admin, o));
			// The test first waits until admin sees both the granted and a not-granted
			// configuration, so that indexing has finished before user1's results are judged.
			await(() -> search(admin, "yangmin"), h -> has(h, "searchId", granted) && has(h, "searchId", notGranted));

			Client user1 = login("user1", "user123");
			List<JsonNode> org2 = await(() -> search(user1, "yangmin"), h -> has(h, "searchId", granted));
			assertTrue(org2.stream().anyMatch(h -> granted.equals(h.path("searchId").asText())
					&& "S8U06".equals(h.path("id").asText())), org2.toString());
			List<JsonNode> all = search(admin, "zhangwei"); // org 1 documents exist under both menus
			assertTrue(has(all, "searchId", granted) && has(all, "searchId", notGranted), all.toString());
			for (String q : List.of("yangmin", "zhangwei")) {
				for (JsonNode h : search(user1, q)) {
					assertTrue(h.path("content").asText().contains(q), "the words must match: " + h);
					// For user1, no hit may come from the M112 configurations. Any hit from the
					// granted menu must belong to organisation 2.
					assertFalse(notGranted.equals(h.path("searchId").asText()) || "M112".equals(h.path("menuId").asText()), h.toString());
					assertTrue(!granted.equals(h.path("searchId").asText()) || "2".equals(h.path("orgnId").asText()), h.toString());
				}
			}
		} finally {
			// The configurations are removed through the route, which also removes their
			// documents. The test rows are then deleted, grants before the menu they point to.
			admin.post(BASE + "/removeAll", Stream.concat(Stream.of(granted), others.stream()).map(o -> Map.of("searchId", o)).toList());
			db.update("DELETE FROM AUTH_ROLE_ORGN WHERE PRIVILEGE_ID = ?", menu);
			db.update("DELETE FROM AUTH_ROLE_PRIVILEGE WHERE PRIVILEGE_ID = ?", menu);
			db.update("DELETE FROM AUTH_PRIVILEGE WHERE PRIVILEGE_ID = ?", menu);
		}
	}

	/** Rows of /find for one query condition. */
	List<JsonNode> rows(Client c, Map<String, String> query) {
		List<JsonNode> rows = new ArrayList<>();
		// Asks for page 1 with up to 1000 rows under the given conditions and copies the rows
		// array of the answer.
		c.post(BASE + "/find", Map.of("page", 1, "rows", 1000, "query", query)).path("rows").forEach(rows::add);
		return rows;
	}
}
