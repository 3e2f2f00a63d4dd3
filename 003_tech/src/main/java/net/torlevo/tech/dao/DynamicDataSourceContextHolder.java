package net.torlevo.tech.dao;

/**
 * 当前线程使用的数据源键（"dataSource"、"db2"），由 DataSourceAspect 设置与清除
 */
public class DynamicDataSourceContextHolder {
	private static final ThreadLocal<String> CONTEXT_HOLDER = new ThreadLocal<String>();

	public static void setDataSourceType(String dataSourceType) {
		CONTEXT_HOLDER.set(dataSourceType);
	}

	public static String getDataSourceType() {
		return CONTEXT_HOLDER.get();
	}

	public static void clearDataSourceType() {
		CONTEXT_HOLDER.remove();
	}
}
