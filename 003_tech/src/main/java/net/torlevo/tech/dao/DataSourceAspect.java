/*
 * Wraps each method annotated with TargetDataSource. Before the call, it stores the annotation's
 * value as the data source key in DynamicDataSourceContextHolder. After the call, it clears that
 * key, so DynamicDataSource routes only that call's connections to the named source.
 */
package net.torlevo.tech.dao;

import net.torlevo.tech.annotion.datasource.TargetDataSource;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(1)    //这个整数表示执行aop短路的优先级，数值越大，执行优先级越靠后
public class DataSourceAspect {

    Logger log = Logger.getLogger(DataSourceAspect.class);
    /**
     * 所有@TargetDataSource注解的方法都表切入点
     */
    @Before("@annotation(net.torlevo.tech.annotion.datasource.TargetDataSource) && @annotation(ds)")
    public void before(JoinPoint joinPoint, TargetDataSource ds) {
		// A failure here is logged and not rethrown, so the annotated method still runs.
		try {
			String dsId = ds.value();
			log.info("使用数据源(" + dsId + ")-" + joinPoint.getSignature());
			DynamicDataSourceContextHolder.setDataSourceType(dsId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

    }

    /**
     * 清理掉当前线程中设置的数据源
     * @param joinPoint
     */
    @After("@annotation(net.torlevo.tech.annotion.datasource.TargetDataSource)")
    public void after(JoinPoint joinPoint){
        // @After runs whether the method returns or throws, so the key never outlives the call.
        DynamicDataSourceContextHolder.clearDataSourceType();
    }

}
