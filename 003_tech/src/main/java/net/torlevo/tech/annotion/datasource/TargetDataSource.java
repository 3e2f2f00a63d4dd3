/*
 * Method-only annotation, kept at runtime for reflection, carrying one string value that is empty
 * by default.
 */
package net.torlevo.tech.annotion.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 动态数据源注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface TargetDataSource {
	String value() default "";
}
