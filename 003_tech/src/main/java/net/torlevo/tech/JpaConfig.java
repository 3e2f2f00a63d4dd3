/*
 * Wires the persistence stack: two Druid connection pools bound from spring.datasource and
 * spring.datasource.db2, a primary data source, and an EclipseLink entity manager factory with a
 * JPA transaction manager on top. The primary source is either the first pool alone or a
 * DynamicDataSource holding both pools. Because dynamicDataSource is @Primary, it is the
 * DataSource injected into entityManagerFactory, so the hd.multidatasource flag decides what the
 * factory uses.
 */
package net.torlevo.tech;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.sql.DataSource;

import net.torlevo.tech.dao.DynamicDataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * JpaConfig
 */
@Configuration
public class JpaConfig {
	Logger log = Logger.getLogger(JpaConfig.class);
	/**
	 * Defaults to false when the property is absent, and then the primary data source is just the
	 * first pool.
	 */
	@Value("${hd.multidatasource:false}")
	private boolean open;

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        
        EclipseLinkJpaVendorAdapter eclipseLinkJpaVendorAdapter = new EclipseLinkJpaVendorAdapter();
        eclipseLinkJpaVendorAdapter.setShowSql(true);
        eclipseLinkJpaVendorAdapter.setGenerateDdl(false);

		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();

		factory.setJpaVendorAdapter(eclipseLinkJpaVendorAdapter);
		factory.setDataSource(dataSource);
		// Entities are found by scanning this package and its subpackages, not from a
		// persistence.xml list.
		factory.setPackagesToScan("net.torlevo");

		Map<String, String> jpaProperties = new HashMap<String, String>(16);
        jpaProperties.put("eclipselink.logging.parameters", "true");
        // Values are sent as JDBC bind parameters instead of being inlined, and the line above
        // logs those bound values.
        jpaProperties.put("eclipselink.jdbc.bind-parameters", "true");
        // With weaving off, EclipseLink does not enhance the entity classes.
        jpaProperties.put("eclipselink.weaving", "false");
        // MariaDB speaks the MySQL dialect (paging with LIMIT, etc.)
        jpaProperties.put("eclipselink.target-database", "MySQL");
        
        // 以下关闭 一级缓存
        jpaProperties.put("eclipselink.query-results-cache", "false");
        jpaProperties.put("eclipselink.cache.shared.default", "false");
        jpaProperties.put("eclipselink.refresh", "true");
        jpaProperties.put("eclipselink.cache.type.default", "None");

        // 关闭 二级缓存
        jpaProperties.put("javax.persistence.sharedCache.mode", SharedCacheMode.NONE.name());

        factory.setJpaPropertyMap(jpaProperties);
        factory.setSharedCacheMode(SharedCacheMode.NONE);
        // Bean Validation is not run on entity lifecycle events.
        factory.setValidationMode(ValidationMode.NONE);
        
        log.info("EntityManagerFactory running...");
        log.info("SharedCacheMode.NONE.name()=" + SharedCacheMode.NONE.name());
        
		return factory;
	}

	@Bean
	public PlatformTransactionManager transactionManager(EntityManagerFactory emf) {
		return new JpaTransactionManager(emf);
	}

	@Bean
	@ConfigurationProperties(prefix="spring.datasource")
	public DataSource dataSource() {
		return new DruidDataSource();
	}
	
	/**
	 * Second pool, configured from spring.datasource.db2.*, which is only routed to when the
	 * multi-datasource flag is on.
	 */
	@Bean
    @ConfigurationProperties(prefix = "spring.datasource.db2")
    public DataSource otherDataSource() {
	    return new DruidDataSource();
    }
	
	@Bean(name = "dynamicDataSource")
    @Primary
    public DataSource dynamicDataSource() {
	    if (!open) {
	    	return dataSource();
	    }
	    DynamicDataSource dynamicDataSource = new DynamicDataSource();
	    log.info(open);

        dynamicDataSource.setDefaultTargetDataSource(dataSource());

        // Both pools are registered under the keys "dataSource" and "db2".
        Map<Object, Object> dataSourceMap = new HashMap<>(4);
        dataSourceMap.put("dataSource", dataSource());
        dataSourceMap.put("db2", otherDataSource());
        dynamicDataSource.setTargetDataSources(dataSourceMap);

        return dynamicDataSource;
    }
	
	/**
	 * Separate adapter bean with the same settings; entityManagerFactory builds its own adapter
	 * rather than taking this one.
	 */
	@Bean
	public JpaVendorAdapter jpaVendorAdapter(){
	    EclipseLinkJpaVendorAdapter eclipseLinkJpaVendorAdapter = new EclipseLinkJpaVendorAdapter();
	    eclipseLinkJpaVendorAdapter.setShowSql(true); // 显示SQL
	    eclipseLinkJpaVendorAdapter.setGenerateDdl(false); //是否生成表
	    return  eclipseLinkJpaVendorAdapter;
	}
}
