/*
 * Starts the Spring Boot application, scanning components under net.torlevo.tech and turning on
 * Spring's caching support.
 */
package net.torlevo.tech.fileupload;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

@SpringBootApplication(scanBasePackages = "net.torlevo.tech")
@EnableCaching
public class MainApplication {

    public static void main(String[] args) {
        SpringApplication.run(MainApplication.class, args);
    }
}
