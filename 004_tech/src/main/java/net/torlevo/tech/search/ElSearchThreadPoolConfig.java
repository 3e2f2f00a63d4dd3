/*
 * Declares the ThreadPoolTaskExecutor bean that SearchAop injects to run search-index updates off
 * the calling thread, with five core threads and queued tasks allowed to finish when the context
 * shuts down.
 */
package net.torlevo.tech.search;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration 
public class ElSearchThreadPoolConfig { 
	@Bean
    public ThreadPoolTaskExecutor taskExecutor() {
        ThreadPoolTaskExecutor threadPool = new ThreadPoolTaskExecutor();
        
        threadPool.setCorePoolSize(5);
        threadPool.setMaxPoolSize(2000 );
        threadPool.setWaitForTasksToCompleteOnShutdown(true);
        return threadPool;
    }
}
