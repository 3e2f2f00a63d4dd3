/*
 * Registers the local-file upload service only when the application is a web application,
 * hd.fileupload.type is FILE, and no bean named fileUploadService already exists.
 */
package net.torlevo.tech.fileupload.config;

import net.torlevo.tech.fileupload.service.FileUploadService;
import net.torlevo.tech.fileupload.service.impl.FileUploadServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnWebApplication
@ConditionalOnMissingBean(name="fileUploadService")
@ConditionalOnProperty(prefix="hd.fileupload", name="type",havingValue="FILE")
@EnableConfigurationProperties({ FileUploadProperties.class })
public class FileUploadAutoConfiguration {
	
	@Autowired
	FileUploadProperties fileUploadProperties;
	
    @Bean
    public FileUploadService fileUploadService() {
    	// The service is created with new rather than by Spring, so the bound upload properties
    	// must be set on it here before it is returned.
    	FileUploadService fileUploadService=new FileUploadServiceImpl();
    	fileUploadService.setFileUploadProperties(fileUploadProperties);
        return fileUploadService;
    }

}
