/*
 * Supplies a container customizer bean that sets the session timeout of the embedded servlet
 * container.
 */
package net.torlevo.tech;

import org.springframework.boot.context.embedded.ConfigurableEmbeddedServletContainer;
import org.springframework.boot.context.embedded.EmbeddedServletContainerCustomizer;
import org.springframework.context.annotation.Bean;

public class SessionConfig {
	@Bean
	public EmbeddedServletContainerCustomizer containerCustomizer() {
		return new EmbeddedServletContainerCustomizer() {
			@Override
			public void customize(ConfigurableEmbeddedServletContainer container) {
				// The setter takes seconds, so 60 * 60 is 3600 seconds, which is one hour.
				container.setSessionTimeout(60 * 60);// 60分钟
			}
		};
	}
}
