package net.torlevo.tech.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.annotion.datasource.TargetDataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.test.context.TestPropertySource;
import org.springframework.transaction.annotation.Transactional;

/** hd.multidatasource=true: a method annotated @TargetDataSource("db2") runs on the second pool. */
@TestPropertySource(properties = {"hd.multidatasource=true",
        "spring.datasource.db2.url=jdbc:mariadb://127.0.0.1:3306/hdtech2?useUnicode=true&characterEncoding=utf8"})
@Import({TargetDataSourceTest.Probe.class, TargetDataSourceTest.OwnSession.class})
class TargetDataSourceTest extends TestBase {

    /** A caller whose methods report the database they run on. */
    public static class Probe {
        @Autowired
        private DataSource dataSource;
        @PersistenceContext
        private EntityManager em;

        public String jdbc() {
            return new JdbcTemplate(dataSource).queryForObject("select database()", String.class);
        }

        @TargetDataSource("db2")
        public String jdbcOnDb2() {
            return jdbc();
        }

        /** The key must be set before the transaction takes its connection. */
        @TargetDataSource("db2")
        @Transactional
        public String jpaOnDb2() {
            return (String) em.createNativeQuery("select database()").getSingleResult();
        }

        @Transactional
        public String jpa() {
            return (String) em.createNativeQuery("select database()").getSingleResult();
        }
    }

    /**
     * EclipseLink shares a deployed session, with the pool it was built on, between the
     * factories of one persistence unit in one JVM; other test contexts built theirs first.
     */
    public static class OwnSession implements BeanPostProcessor {
        @Override
        public Object postProcessBeforeInitialization(Object bean, String name) {
            if (bean instanceof LocalContainerEntityManagerFactoryBean) {
                ((LocalContainerEntityManagerFactoryBean) bean).getJpaPropertyMap().put("eclipselink.session-name", "TargetDataSourceTest");
            }
            return bean;
        }
    }

    @BeforeAll
    static void secondDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            c.createStatement().execute("create database if not exists hdtech2");
        }
    }

    @Autowired
    private Probe probe;

    @Test
    void annotatedMethodsRunOnTheSecondPool() {
        assertEquals("hdtech2", probe.jdbcOnDb2());
        assertEquals("hdtech2", probe.jpaOnDb2());
        // others, and the same thread afterwards, stay on the first pool
        assertEquals("hdtech", probe.jdbc());
        assertEquals("hdtech", probe.jpa());
    }
}
