package net.torlevo.tech.dao;

import java.util.ArrayList;
import java.util.List;

/**
* 项目名称: hdtech-base java服务器框架
* <br>
* @description: 参数管理类，存储sql语句的参数，可以使用“addParam(String,Object)”
 * 和addParam(int,Object)的方法。
 * 							   paramLs 参数列表
 * 	其中String name为jpql中:param中的param，Object value 为需要添加的参数值
 * 	int name 为sql语句中的问号出现的index，Object value 为需要添加的参数值
* <br>
*/
public class QueryParamLs {
	/**
	 * Defaults to false and is only stored and returned here.
	 */
	private boolean isMap = false;
	private List<QueryParam> paramLs;
	/**
	 * <pre>
	 * 可传入String name
	 * Object value添加Query查询中的参数
	 *			   paramLs 参数列表
	 * 			String name为jpql中:param中的param
	 * 			Object value 为需要添加的参数值
	 * </pre>
	 * @param name
	 * @param value
	 */
	public void addParam(String name,Object value) {
		QueryParam param = new QueryParam();
		param.setName(name);
		param.setValue(value);
		paramLs.add(param);
	}
	/**
	 * <pre>
	 * 可传入int name（对应sql中?的下标）
	 * Object value添加参数，原生sql中的参数
	 *			   paramLs 参数列表
	 * 			int name 为sql语句中的问号出现的index
	 * 			Object value 为需要添加的参数值
	 * </pre>
	 * @param num
	 * @param value
	 */
	public void addParam(int num,Object value) {
		QueryParam param = new QueryParam();
		// The index is stored as its decimal string, e.g. 1 becomes "1".
		param.setName(num+"");
		param.setValue(value);
		paramLs.add(param);
	}
	/**
	 * <pre>
	 * 可直接向paramls中添加queryParam
	 * 名称或值为空的参数不添加
	 * </pre>
	 * @param param
	 */
	public void addParam(QueryParam param) {
		// Only this overload drops a null name or value; the String and int overloads add null
		// values as they are.
		if(param==null||param.getName()==null||param.getValue()==null) {
			return;
		}
		paramLs.add(param);
	}
	/**
	 * <pre>
	 * 将传入的参数列表追加到本参数列表
	 * </pre>
	 * @param qparamLs
	 */
	public void addParamList(QueryParamLs qparamLs) {
		// A null or empty list is a no-op. The same QueryParam instances are added, so they are
		// shared between both lists.
		if(qparamLs==null||qparamLs.getParamLs().size()<=0) {
			return;
		}
		List<QueryParam> list =qparamLs.getParamLs();
		for(int i=0;i<list.size();i++) {
			QueryParam param = list.get(i);
			paramLs.add(param);
		}
	}
	/**
	 * <pre>
	 *返回List<QueryParam> paramLs参数列表
	 * </pre>
	 */
	public List<QueryParam> getParamLs() {
		return paramLs;
	}
	/**
	 * <pre>
	 * 传入List<QueryParam> paramLs参数列表
	 * </pre>
	 * @param paramLs
	 */
	public void setParamLs(List<QueryParam> paramLs) {
		// Stores the given list itself; a null list makes later add and size calls throw.
		this.paramLs = paramLs;
	}
	/**
	 * <pre>
	 * 创建空的参数列表
	 * </pre>
	 */
	public QueryParamLs() {
		paramLs = new ArrayList<QueryParam>();
	}
	  /**
	    * <pre>
	    * 返回列表大小
	    * </pre>
	    * @return
	    */
	   public int size() {
	      return paramLs.size();
	   }
	   public QueryParam get(int index) {
		    return paramLs.get(index);
	    }
	  /**
	    * 
	    * <pre>
	    * 判断封装参数的是否为map
	    * </pre>
	    * @return
	    */
	   public boolean isMap() {
	     return isMap;
	   }
	  /**
	    * 
	    * <pre>
	    * 设置是否为map
	    * </pre>
	    * @param isMap
	    * void    返回类型
	    */
	  public void setMap(boolean isMap) {
	     this.isMap = isMap;
	   }
 
}
