package net.torlevo.tech.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.jpa.JpaQuery;
import org.eclipse.persistence.queries.DatabaseQuery;

/**
 * jpql/原生 sql 的辅助方法：追加排序、去掉外层 order by（计数用）、绑定参数
 */
public class JpqlUtil {

	/**
	 * 追加排序。每项写为 [alias.]property [type]；语句已有外层 order by 时，新排序排在原有排序之前。
	 */
	public static String addSortParam(String ql, SortParamLs sortParams) {
		if (sortParams == null || sortParams.getParams() == null || sortParams.getParams().isEmpty()) {
			return ql;
		}
		StringBuilder sorts = new StringBuilder();
		for (SortParam sort : sortParams.getParams()) {
			if (sort == null || StringUtils.isBlank(sort.getProperty())) {
				continue;
			}
			if (sorts.length() > 0) {
				sorts.append(", ");
			}
			if (StringUtils.isNotBlank(sort.getAlias())) {
				sorts.append(sort.getAlias().trim()).append(".");
			}
			sorts.append(sort.getProperty().trim());
			if (StringUtils.isNotBlank(sort.getType())) {
				sorts.append(" ").append(sort.getType().trim());
			}
		}
		if (sorts.length() == 0) {
			return ql;
		}
		int[] orderBy = findOuterOrderBy(ql);
		if (orderBy == null) {
			// 原生 sql 的外层 limit 之前
			int end = findClauseEnd(ql, 0, "limit");
			return ql.substring(0, end).trim() + " order by " + sorts + (end < ql.length() ? " " + ql.substring(end) : "");
		}
		return ql.substring(0, orderBy[0]).trim() + " order by " + sorts + ", " + ql.substring(orderBy[1]).trim();
	}

	/**
	 * 去掉外层（不在括号与字符串内）的 order by 子句，用于计数语句；其后的 limit/offset 等保留
	 */
	public static String deleteOuterOrderBy(String ql) {
		int[] orderBy = findOuterOrderBy(ql);
		if (orderBy == null) {
			return ql;
		}
		int end = findClauseEnd(ql, orderBy[1], "limit", "offset", "fetch", "for");
		return ql.substring(0, orderBy[0]).trim() + (end < ql.length() ? " " + ql.substring(end) : "");
	}

	/**
	 * 绑定参数。名称全为数字的按位置（从1起）绑定，其他按名称绑定；值为 List（Collection）时用于 in。
	 * paramLs 为 null 时不绑定。
	 * <br>jpql：直接交给 JPA（?1 / :name，集合值由 JPA 展开）。
	 * <br>原生 sql：占位符可为 ?、?n、?name、#name 与 HdQuery 写的 #{name}，可以混用；语句改写为只含 ? 的形式后按顺序绑定：
	 * ?n 取名称为 n 的参数，不带编号的 ? 依次取数字名称的参数（按编号从小到大），其他取同名参数；
	 * 集合值展开为 (?,?,...)（占位符前已有括号时不再加括号），空集合为 NULL。
	 */
	public static void setQueryParamList(Query query, QueryParamLs paramLs) {
		if (paramLs == null || paramLs.getParamLs() == null || paramLs.getParamLs().isEmpty()) {
			return;
		}
		DatabaseQuery nativeQuery = nativeQuery(query);
		if (nativeQuery != null) {
			bindNative(query, nativeQuery, paramLs);
			return;
		}
		for (QueryParam param : paramLs.getParamLs()) {
			if (param == null || param.getName() == null) {
				continue;
			}
			String name = param.getName().trim();
			Object value = param.getValue();
			if (isPosition(name)) {
				query.setParameter(Integer.parseInt(name), value);
			} else {
				query.setParameter(name, value);
			}
		}
	}

	/**
	 * EclipseLink 的原生 sql 查询；jpql 或其他实现时为 null
	 */
	private static DatabaseQuery nativeQuery(Query query) {
		try {
			DatabaseQuery databaseQuery = query.unwrap(JpaQuery.class).getDatabaseQuery();
			if (databaseQuery.getJPQLString() == null && databaseQuery.getSQLString() != null) {
				return databaseQuery;
			}
		} catch (RuntimeException e) {
			// 不是 EclipseLink 的查询
		}
		return null;
	}

	private static void bindNative(Query query, DatabaseQuery nativeQuery, QueryParamLs paramLs) {
		Map<String, Object> named = new HashMap<String, Object>();
		Map<Integer, Object> numbered = new HashMap<Integer, Object>();
		List<Object[]> ordered = new ArrayList<Object[]>();
		for (QueryParam param : paramLs.getParamLs()) {
			if (param == null || param.getName() == null) {
				continue;
			}
			String name = param.getName().trim();
			if (isPosition(name)) {
				numbered.put(Integer.valueOf(name), param.getValue());
				ordered.add(new Object[] { Integer.valueOf(name), param.getValue() });
			} else {
				named.put(name, param.getValue());
			}
		}
		// 不带编号的 ? 依次取数字名称的参数（按编号排序，同号保持加入顺序）
		Collections.sort(ordered, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] o1, Object[] o2) {
				return ((Integer) o1[0]).compareTo((Integer) o2[0]);
			}
		});
		String sql = nativeQuery.getSQLString();
		StringBuilder out = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		int plain = 0;
		boolean inString = false;
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inString = !inString;
				out.append(c);
				i++;
				continue;
			}
			if (inString || (c != '?' && c != '#')) {
				out.append(c);
				i++;
				continue;
			}
			int j = i + 1;
			Object value;
			if (c == '#' && j < sql.length() && sql.charAt(j) == '{') {
				int close = sql.indexOf('}', j);
				if (close < 0) {
					out.append(c);
					i++;
					continue;
				}
				String name = sql.substring(j + 1, close).trim();
				value = namedValue(named, name);
				j = close + 1;
			} else {
				while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
					j++;
				}
				String name = sql.substring(i + 1, j);
				if (name.length() == 0) {
					if (c == '#') {
						out.append(c);
						i++;
						continue;
					}
					// 不带编号的 ?
					if (plain >= ordered.size()) {
						throw new IllegalArgumentException("No value for parameter ? no. " + (plain + 1) + " in: " + sql);
					}
					value = ordered.get(plain++)[1];
				} else if (c == '?' && isPosition(name)) {
					Integer position = Integer.valueOf(name);
					if (!numbered.containsKey(position)) {
						throw new IllegalArgumentException("No value for parameter ?" + name + " in: " + sql);
					}
					value = numbered.get(position);
				} else {
					value = namedValue(named, name);
				}
			}
			if (value instanceof Collection) {
				Collection<?> items = (Collection<?>) value;
				boolean open = endsWithParenthesis(out);
				out.append(open ? "" : "(");
				if (items.isEmpty()) {
					out.append("NULL");
				}
				int k = 0;
				for (Object item : items) {
					out.append(k++ == 0 ? "?" : ",?");
					values.add(item);
				}
				out.append(open ? "" : ")");
			} else {
				out.append('?');
				values.add(value);
			}
			i = j;
		}
		nativeQuery.setSQLString(out.toString());
		for (int k = 0; k < values.size(); k++) {
			query.setParameter(k + 1, values.get(k));
		}
	}

	private static Object namedValue(Map<String, Object> named, String name) {
		if (!named.containsKey(name)) {
			throw new IllegalArgumentException("No value for parameter " + name);
		}
		return named.get(name);
	}

	private static boolean endsWithParenthesis(StringBuilder out) {
		for (int k = out.length() - 1; k >= 0; k--) {
			char c = out.charAt(k);
			if (!Character.isWhitespace(c)) {
				return c == '(';
			}
		}
		return false;
	}

	private static boolean isPosition(String name) {
		return name.length() > 0 && name.matches("\\d+");
	}

	/**
	 * 外层 order by 的位置：[起点, "by" 之后]；没有时为 null
	 */
	private static int[] findOuterOrderBy(String ql) {
		String lower = ql.toLowerCase(Locale.ROOT);
		int depth = 0;
		boolean inString = false;
		int[] found = null;
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			if (c == '\'') {
				inString = !inString;
			} else if (!inString) {
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (depth == 0 && c == 'o' && lower.startsWith("order", i) && isWordStart(lower, i)) {
					int j = skipSpaces(lower, i + 5);
					if (j > i + 5 && lower.startsWith("by", j) && isWordEnd(lower, j + 2)) {
						found = new int[] { i, j + 2 };
					}
				}
			}
		}
		return found;
	}

	/**
	 * 从 from 起第一个外层关键字（words 之一）的位置，没有时为语句末尾
	 */
	private static int findClauseEnd(String ql, int from, String... words) {
		String lower = ql.toLowerCase(Locale.ROOT);
		int depth = 0;
		boolean inString = false;
		for (int i = from; i < lower.length(); i++) {
			char c = lower.charAt(i);
			if (c == '\'') {
				inString = !inString;
			} else if (!inString) {
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (depth == 0 && isWordStart(lower, i)) {
					for (String word : words) {
						if (lower.startsWith(word, i) && isWordEnd(lower, i + word.length())) {
							return i;
						}
					}
				}
			}
		}
		return ql.length();
	}

	private static int skipSpaces(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	private static boolean isWordStart(String s, int i) {
		return i == 0 || !(Character.isLetterOrDigit(s.charAt(i - 1)) || s.charAt(i - 1) == '_' || s.charAt(i - 1) == '.');
	}

	private static boolean isWordEnd(String s, int i) {
		return i >= s.length() || !(Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_');
	}

}
