/*
 * Binds the FTP connection settings under hd.ftp.upload, which FtpClientFactory reads each time it
 * opens a connection. A field keeps the default shown below when its property is absent.
 */
package net.torlevo.tech.fileupload.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * FTP连接配置 hd.ftp.upload.*（path 由 FtpClientUtil 自己读取）
 */
@ConfigurationProperties(prefix = "hd.ftp.upload")
public class FtpClientProperties {

	/**
	 * The host and port are passed to FTPClient.connect; 21 is the standard FTP control port.
	 */
	private String ip = "0.0.0.0";

	private Integer port = 21;

	/**
	 * Username and password go unchanged to FTPClient.login, and a rejected login makes connection
	 * creation fail.
	 */
	private String username;

	private String password;

	// 连接池中空闲连接的最大数量
	private int poolSize = 5;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

}
