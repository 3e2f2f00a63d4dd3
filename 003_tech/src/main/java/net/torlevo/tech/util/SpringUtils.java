/*
 * Holds Spring ApplicationContexts statically so that code outside the container can look up
 * beans. Each injected context is pushed to the front of a deque. getApplicationContext walks the
 * deque from newest to oldest and drops contexts that are closed. The first active one wins.
 * Implementing BeanFactoryPostProcessor with the highest order makes the container create the
 * instance early, so the context is injected before ordinary beans use the static lookups.
 */
package net.torlevo.tech.util;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;

/**
 * 静态取得 Spring 容器及其中的 bean。
 * 容器由注册为 bean 的 SpringContextHolder（SpringConfig）注入；它同时是 BeanFactoryPostProcessor，
 * 因此在任何普通 bean（JpaUtils 的静态字段、EclipseLink 回调）用到之前就已取得容器。
 */
public class SpringUtils implements ApplicationContextAware, BeanFactoryPostProcessor, PriorityOrdered {

	/**
	 * 已注入的容器，最新的在前。通常只有一个；同一进程中有多个时（如测试）取最新的仍在运行的容器。
	 */
	private static final Deque<ApplicationContext> CONTEXTS = new ConcurrentLinkedDeque<ApplicationContext>();

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Removing before pushing moves a context that is injected again, such as by TestBase
		// before each test, to the front. The deque then holds no duplicate.
		CONTEXTS.remove(context);
		CONTEXTS.push(context);
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// 只为提前实例化，以便尽早取得容器
	}

	@Override
	public int getOrder() {
		// Highest precedence puts this post-processor among the first to be created, which is what
		// triggers the early context injection.
		return Ordered.HIGHEST_PRECEDENCE;
	}

	public static ApplicationContext getApplicationContext() {
		for (ApplicationContext context : CONTEXTS) {
			// A context that cannot report whether it is active is taken as usable.
			if (!(context instanceof ConfigurableApplicationContext) || ((ConfigurableApplicationContext) context).isActive()) {
				return context;
			}
			// 已关闭的容器不再使用
			CONTEXTS.remove(context);
		}
		return null;
	}

	public static Object getBean(String name) {
		return getApplicationContext().getBean(name);
	}

	public static <T> T getBean(Class<T> clazz) {
		return getApplicationContext().getBean(clazz);
	}

	public static <T> T getBean(String name, Class<T> clazz) {
		return getApplicationContext().getBean(name, clazz);
	}
}
