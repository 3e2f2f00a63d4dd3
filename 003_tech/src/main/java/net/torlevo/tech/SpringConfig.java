/*
 * Registers a SpringContextHolder bean so the Spring container creates and manages that instance.
 */
package net.torlevo.tech;

import net.torlevo.tech.util.SpringContextHolder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringConfig {
	@Bean
	public SpringContextHolder springContextHolder() {
		return new SpringContextHolder();
	}
}
