/*
 * Keeps the search index in step with annotated methods. After such a method returns normally, the
 * advice finds the argument whose parameter name equals the annotation's key and queues a task on
 * the shared pool. A String argument is used as the id; otherwise the getter the annotation names
 * is called to get it. Removal deletes matching documents through SearchUtil.delete, and save
 * passes the id to SearchUtil.addContents. The caller does not wait for the task, and getter
 * failures inside tasks are printed rather than passed back.
 */
package net.torlevo.tech.search;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.annotion.search.ESRemove;
import net.torlevo.tech.annotion.search.ESRemoveAll;
import net.torlevo.tech.annotion.search.ESSaveOne;
import net.torlevo.tech.search.util.SearchUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Aspect
@Configuration
public class SearchAop {

	Logger LOG = Logger.getLogger(SearchAop.class);
	@Autowired
	private ThreadPoolTaskExecutor taskExecutor;

	/**
	 * Runs only after the annotated method returns without throwing; remove is bound to that
	 * method's ESRemove annotation, so its key, getId and searchcode can be read.
	 */
	@AfterReturning(value = "@annotation(net.torlevo.tech.annotion.search.ESRemove) && @annotation(remove)")
	public void removeSearch(JoinPoint point, ESRemove remove) throws Throwable {

		// 获取方法参数
		MethodSignature methodSignature = ((MethodSignature) point.getSignature());
		String[] pNames = methodSignature.getParameterNames();
		// The key must match a parameter name exactly; if none matches, indexOf gives -1 and
		// reading the argument array throws before any task is queued.
		Integer index = Arrays.asList(pNames).indexOf(remove.key());
		Object obj = point.getArgs()[index];

		taskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 传入的是主键时
				if (obj instanceof String) {
					deleteOneSearch((String) obj, remove.searchcode());
					return;
				} else {
					// A non-String argument is treated as an entity. Its public no-arg method named
					// by getId, declared or inherited, is called, and the result must be a String.
					try {
						String id = (String) obj.getClass().getMethod(remove.getId()).invoke(obj);
						deleteOneSearch(id, remove.searchcode());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@AfterReturning(value = "@annotation(net.torlevo.tech.annotion.search.ESRemoveAll) && @annotation(removeAll)")
	public void removeAllSearch(JoinPoint point, ESRemoveAll removeAll) throws Throwable {

		// 获取方法参数
		MethodSignature methodSignature = ((MethodSignature) point.getSignature());
		String[] pNames = methodSignature.getParameterNames();
		Integer index = Arrays.asList(pNames).indexOf(removeAll.key());
		List<?> removeList = (List<?>) point.getArgs()[index];

		taskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 传入的是主键时
				if (isStringList(removeList)) {
					// Only the first element was checked for being a String, so every element here
					// is cast to String.
					removeList.forEach(obj -> {
						deleteOneSearch((String) obj, removeAll.searchcode());
					});
					return;
				} else {
					// Each element has its own try, so one failing element does not stop the
					// deletes for the others.
					for (Object obj : removeList) {
						try {
							String id = (String) obj.getClass().getMethod(removeAll.getId()).invoke(obj);
							deleteOneSearch(id, removeAll.searchcode());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns true only for a non-empty List whose first element is a String; an empty list gives
	 * false, which sends it down the entity loop, where it deletes nothing.
	 */
	private boolean isStringList(Object object) {
		if (object instanceof List<?>) {
			List<?> l = (List<?>) object;
			if (l.size() > 0) {
				return l.get(0) instanceof String ? true : false;
			}
		}
		return false;
	}

	/**
	 * 删除一条记录
	 * 
	 * @param id
	 * @param searchCode
	 */
	private void deleteOneSearch(String id, String searchCode) {
		// Builds the exact-match condition that ElasticsearchUtil.deleteData turns into term
		// clauses that must all match: for id "a1" and searchCode "user", only documents with both
		// terms are deleted, while an empty or null searchCode leaves id as the only clause.
		Map<String, Object> condition = new HashMap<>();
		condition.put("id", id);
		if (!StringUtils.isEmpty(searchCode)) {
			condition.put("searchCode", searchCode);
		}
		SearchUtil.delete(condition);
	}

	/**
	 * 添加一条记录
	 * 
	 * @param point
	 * @param saveone
	 * @throws Throwable
	 */
	@AfterReturning(value = "@annotation(net.torlevo.tech.annotion.search.ESSaveOne) && @annotation(saveone)")
	public void saveOneSearch(JoinPoint point, ESSaveOne saveone) throws Throwable {
		MethodSignature methodSignature = ((MethodSignature) point.getSignature());
		String[] pNames = methodSignature.getParameterNames();
		Integer index = Arrays.asList(pNames).indexOf(saveone.key());
		Object obj = point.getArgs()[index];

		taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 传入的是主键时
				if (obj instanceof String) {
					SearchUtil.addContents(Arrays.asList(saveone.searchcode()), (String) obj);
					return;
				} else {
					try {
						// getDeclaredMethod, unlike the removal advice's getMethod, finds only a
						// method declared on the argument's own class, not one it inherits.
						String id = (String) obj.getClass().getDeclaredMethod(saveone.getId()).invoke(obj);
						SearchUtil.addContents(Arrays.asList(saveone.searchcode()), id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
