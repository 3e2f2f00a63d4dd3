/*
 * Builds the FTP upload chain when hd.fileupload.type is FTP in a web application. A pool of FTP
 * clients comes first, then a utility over that pool, then the upload service, which is given both
 * the utility and the upload properties. Each bean is skipped if a bean of the same name already
 * exists, and the later beans also require the earlier ones by name.
 */
package net.torlevo.tech.fileupload.config;

import net.torlevo.tech.fileupload.service.FileUploadService;
import net.torlevo.tech.fileupload.service.impl.FtpUploadServiceImpl;
import net.torlevo.tech.fileupload.util.FtpClientUtil;
import net.torlevo.tech.fileupload.util.ftp.FtpClientFactory;
import net.torlevo.tech.fileupload.util.ftp.FtpClientPool;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnWebApplication
@ConditionalOnProperty(prefix="hd.fileupload", name="type",havingValue="FTP")
@EnableConfigurationProperties({ FileUploadProperties.class, FtpClientProperties.class })
public class FtpUploadAutoConfiguration {
	
	@Autowired
	FtpClientProperties ftpClientProperties;
	
	@Autowired
	FileUploadProperties fileUploadProperties;

	@Bean
	@ConditionalOnMissingBean(name = "ftpClientPool")
    public FtpClientPool ftpClientPool() {
		FtpClientFactory ftpClientFactory = new FtpClientFactory(ftpClientProperties);
		// The pool size is read from the FTP properties, and the factory is handed that same
		// properties object.
		return new FtpClientPool(ftpClientProperties.getPoolSize(), ftpClientFactory);
    }
	
	@Bean
	@ConditionalOnMissingBean(name = "ftpClientUtil")
	@ConditionalOnBean(name={"ftpClientPool"})
	public FtpClientUtil ftpClientUtil(FtpClientPool ftpClientPool) {
		return new FtpClientUtil(ftpClientPool);
	}
	
	@Bean
	@ConditionalOnBean(name={"ftpClientUtil"})
	@ConditionalOnMissingBean(name="fileUploadService")
    public FileUploadService fileUploadService(FtpClientUtil ftpClientUtil) {
    	FileUploadService fileUploadService=new FtpUploadServiceImpl();
    	fileUploadService.setFileUploadProperties(fileUploadProperties);
    	// The controller reads images through getFtpUtil when that returns non-null, and otherwise
    	// reads them from local paths through ImageUtil.
    	fileUploadService.setFtpUtil(ftpClientUtil);
        return fileUploadService;
    }

}
