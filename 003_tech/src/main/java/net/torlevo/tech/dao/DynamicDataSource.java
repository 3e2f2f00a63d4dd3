/*
 * Picks the target data source for each connection by the key DynamicDataSourceContextHolder
 * currently holds.
 */
package net.torlevo.tech.dao;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDataSource extends AbstractRoutingDataSource{

	private static Logger log = Logger.getLogger(DynamicDataSource.class);
	
	@Override
	protected Object determineCurrentLookupKey() {
		return DynamicDataSourceContextHolder.getDataSourceType();
	}
}
