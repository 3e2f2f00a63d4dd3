/*
 * Checks JpaUtils queries on real AUTH_USER rows: JPQL paging with counts and sorts; positional,
 * named and list parameters in JPQL and native SQL; filters built from HdQuery; a stored procedure
 * call. The @BeforeEach method inserts five users N1..N5 in a fresh organisation: N1 to N3 BOY, N4
 * and N5 GIRL. The @AfterEach method deletes every user of that organisation, so each test sees
 * exactly these five rows. names() reduces a result to its names, whether rows come back as
 * entities or as column maps.
 */
package net.torlevo.tech.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdQueryParam;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Paging, sorting, counting and parameter binding of JpaUtils / JpaBaseRepositoryImpl / JpqlUtil on
 * real AUTH_USER rows. Each test owns five users N1..N5 in an organisation of its own.
 */
class JpaUtilsQueryTest extends TestBase {

    /**
     * Fresh organisation id per test, shared by setup, the queries and cleanup.
     */
    private String org;

    @BeforeEach
    void users() {
        // Accounts are built as org + i, so they are unique across runs as well.
        org = "T" + HdUtils.genUuid();
        for (int i = 1; i <= 5; i++) {
            AuthUser u = new AuthUser();
            u.setUserId(HdUtils.genUuid());
            u.setAccount(org + i);
            u.setName("N" + i);
            u.setSex(i <= 3 ? "BOY" : "GIRL");
            u.setOrgnId(org);
            u.setDelFlg("0");
            JpaUtils.save(u);
        }
    }

    @AfterEach
    void clean() {
        QueryParamLs p = new QueryParamLs();
        p.addParam(1, org);
        // Deletes by ORGN_ID rather than by user id, so every row the test inserted goes.
        JpaUtils.execNativeUpdate("delete from AUTH_USER where ORGN_ID = ?", p);
    }

    private static List<Object> names(List<?> rows) {
        List<Object> names = new ArrayList<>();
        for (Object row : rows) {
            // JPQL and typed native queries give AuthUser entities; native queries without a class
            // give maps keyed by the upper-case column name NAME.
            names.add(row instanceof AuthUser ? ((AuthUser) row).getName() : ((Map<?, ?>) row).get("NAME"));
        }
        return names;
    }

    @Test
    void jpqlPageIsCountedWithoutItsOrderByAndSortedByIt() {
        QueryParamLs p = new QueryParamLs();
        p.addParam("org", org);
        PageInfo page = new PageInfo();
        page.setCurPageNum(2);
        page.setRowOfPage(2);
        // Names descending are N5, N4, N3, N2, N1; page 2 of size 2 is N3, N2. Five rows in pages
        // of 2 give 3 pages.
        List<AuthUser> rows = JpaUtils.findAll("select a from AuthUser a where a.orgnId = :org order by a.name desc", p, page);
        assertEquals(Arrays.asList("N3", "N2"), names(rows));
        assertEquals(5, page.getAllRowNum());
        assertEquals(3, page.getAllPageNum());

        // a page past the end falls back to page 1; an added sort goes before the query's own
        page.setCurPageNum(9);
        // Sex descending puts GIRL (N4, N5) before BOY, with name order inside each group. Page 9
        // exceeds the 3 pages, so page 1 is returned: N4, N5.
        SortParamLs sorts = new SortParamLs();
        sorts.addParam("sex", "DESC", "a");
        rows = JpaUtils.findAll("select a from AuthUser a where a.orgnId = :org order by a.name", p, sorts, page);
        assertEquals(Arrays.asList("N4", "N5"), names(rows));
        assertEquals(1, page.getCurPageNum());

        // an explicit window neither counts nor pages
        PageInfo window = new PageInfo();
        // Start 1 and end 4 select zero-based positions 1 to 3 of N1..N5, giving N2, N3, N4. No
        // count query runs, so allRowNum stays null.
        window.setStartIndex(1);
        window.setEndIndex(4);
        rows = JpaUtils.findAll("select a from AuthUser a where a.orgnId = :org order by a.name", p, window);
        assertEquals(Arrays.asList("N2", "N3", "N4"), names(rows));
        assertEquals(null, window.getAllRowNum());
    }

    @Test
    void jpqlBindsPositionalNamedAndListParameters() {
        // JPQL takes either positions or names (JPA forbids mixing them); lists serve "in"
        QueryParamLs p = new QueryParamLs();
        // Added out of order on purpose: values bind by their number, not by insertion order.
        p.addParam(2, Arrays.asList("N1", "N4", "N5"));
        p.addParam(1, org);
        List<AuthUser> rows = JpaUtils.findAll("select a from AuthUser a where a.orgnId = ?1 and a.name in ?2 order by a.name", p);
        assertEquals(Arrays.asList("N1", "N4", "N5"), names(rows));
        QueryParamLs n = new QueryParamLs();
        n.addParam("org", org);
        n.addParam("names", Arrays.asList("N1", "N4", "N5"));
        // The name list keeps N1, N4 and N5, and sex GIRL then leaves N4 and N5.
        n.addParam("sex", "GIRL");
        rows = JpaUtils.findAll("select a from AuthUser a where a.orgnId = :org and a.name in :names and a.sex = :sex order by a.name", n);
        assertEquals(Arrays.asList("N4", "N5"), names(rows));
        // a missing value is an error, not an unbound query
        QueryParamLs missing = new QueryParamLs();
        missing.addParam("other", org);
        // A named parameter with no value must throw rather than run the query.
        assertThrows(RuntimeException.class,
                () -> JpaUtils.findAll("select a from AuthUser a where a.orgnId = :org", missing));
    }

    @Test
    void nativeSqlWithHdQueryMixesPositionalAndNamedListParametersAndCounts() {
        // HdQuery writes "a.NAME in #{NAME1}" with a list value beside the caller's positional "?"
        HdQuery q = new HdQuery();
        q.setPage(1);
        q.setRows(2);
        q.setSort("NAME");
        q.setOrder("desc");
        HdQueryParam in = new HdQueryParam();
        in.setKey("NAME");
        in.setRel("in");
        // The comma-separated value becomes a list bound to the in clause, so N1 to N4 are
        // allowed.
        in.setValue("N1,N2,N3,N4");
        in.setConn("and");
        HdQueryParam like = new HdQueryParam();
        like.setKey("SEX");
        // "%like%" with O matches BOY but not GIRL, so of N1 to N4 only N1, N2 and N3 remain.
        like.setRel("%like%");
        like.setValue("O");
        q.setAdQueryLs(Arrays.asList(in, like));
        QueryParamLs p = new QueryParamLs();
        p.addParam(1, org);
        HdGrid grid = JpaUtils.findBySql("select a.* from AUTH_USER a where a.ORGN_ID = ?", p, q, null);
        // Total 3 is counted before paging; with NAME descending and page size 2, the rows are N3,
        // N2.
        assertEquals(3, grid.getTotal());
        assertEquals(Arrays.asList("N3", "N2"), names(grid.getRows()));

        // typed rows, plain "?" taken in order of their numbers and "?n" by number
        QueryParamLs p2 = new QueryParamLs();
        // The first plain ? takes value 1 (org), the second takes value 2 (GIRL), and ?1 reuses
        // org. The names list admits N5, a GIRL.
        p2.addParam(2, "GIRL");
        p2.addParam(1, org);
        p2.addParam("names", Arrays.asList("N5"));
        List<?> rows = JpaUtils.findBySql("select * from AUTH_USER where ORGN_ID = ? and SEX = ? and NAME in (#{names}) and ORGN_ID = ?1",
                p2, AuthUser.class);
        assertEquals(Arrays.asList("N5"), names(rows));
        // an empty list matches nothing
        QueryParamLs p3 = new QueryParamLs();
        p3.addParam(1, org);
        p3.addParam("names", new ArrayList<String>());
        // A null class gives map rows; an empty list binds to a condition that matches no row.
        assertEquals(0, JpaUtils.findBySql("select * from AUTH_USER where ORGN_ID = ? and NAME in #{names}", p3, null).size());

        // a vue side: "not null" takes no "?", "in" binds each listed value
        HdQuery vue = new HdQuery();
        vue.setPage(1);
        vue.setRows(10);
        vue.setSort("NAME");
        vue.setOrder("asc");
        vue.setVueGroupRel("and");
        // not null takes no value; in keeps N1, N2 and N5; SEX = BOY drops N5. Ascending order
        // leaves N1, N2.
        vue.setVueleftQueryLs(Arrays.asList(vueParam("NAME", "not null", null), vueParam("NAME", "in", "N1,N2,N5"), vueParam("SEX", "=", "BOY")));
        QueryParamLs p4 = new QueryParamLs();
        p4.addParam(1, org);
        grid = JpaUtils.findBySql("select a.* from AUTH_USER a where a.ORGN_ID = ?", p4, vue, null);
        assertEquals(Arrays.asList("N1", "N2"), names(grid.getRows()));
    }

    /**
     * A condition with no conn; in the vue form, vueGroupRel on the query joins the conditions.
     */
    private static HdQueryParam vueParam(String key, String rel, String value) {
        HdQueryParam param = new HdQueryParam();
        param.setKey(key);
        param.setRel(rel);
        param.setValue(value);
        return param;
    }

    @Test
    void procedureParametersBindFromPositionOne() {
        // IF NOT EXISTS lets the procedure survive across runs. It selects the count of users in
        // one organisation with one sex.
        JpaUtils.execNativeUpdate("CREATE PROCEDURE IF NOT EXISTS CORE_TEST_COUNT(IN org VARCHAR(64), IN sx VARCHAR(10)) "
                + "SELECT count(*) FROM AUTH_USER WHERE ORGN_ID = org AND SEX = sx", null);
        // List values bind to the procedure's parameters from position one in list order: org,
        // then BOY, so the count is 3.
        List<?> result = (List<?>) JpaUtils.executeProcWithResult("CORE_TEST_COUNT", Arrays.<Object>asList(org, "BOY"));
        assertEquals(3, ((Number) result.get(0)).intValue());
    }
}
