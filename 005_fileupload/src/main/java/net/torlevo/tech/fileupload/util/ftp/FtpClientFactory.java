/*
 * Creates, checks and destroys FTP connections for FtpClientPool, which calls wrap,
 * validateObject, makeObject and destroyObject directly. A new client connects to the host and
 * port from FtpClientProperties, checks the server's reply, logs in, and switches to binary
 * transfers and passive mode. If any step fails, the half-open client is closed before the
 * exception moves on. Validation sends a NOOP, and destruction logs out and disconnects, only
 * logging any failure.
 */
package net.torlevo.tech.fileupload.util.ftp;

import java.io.IOException;

import net.torlevo.tech.fileupload.config.FtpClientProperties;
import net.torlevo.tech.util.ftp.PooledObjectFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FTP连接工厂：按 hd.ftp.upload.* 连接、登录，二进制传输，被动模式
 */
public class FtpClientFactory extends BasePooledObjectFactory<FTPClient> implements PooledObjectFactory<FTPClient> {

    private static Logger logger = LoggerFactory.getLogger(FtpClientFactory.class);

    private FtpClientProperties ftpClientProperties;

    public FtpClientFactory(FtpClientProperties ftpClientProperties) {
        this.ftpClientProperties = ftpClientProperties;
    }

    //创建一个已登录的连接
    @Override
    public FTPClient create() throws Exception {
        FTPClient ftpClient = new FTPClient();
        // Set before connect so that commands and replies on the control channel, path names
        // included, use UTF-8.
        ftpClient.setControlEncoding("UTF-8");
        try {
            ftpClient.connect(ftpClientProperties.getIp(), ftpClientProperties.getPort());
            // A TCP connect can succeed while the server answers with a refusal code, so the
            // greeting reply is checked separately.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                throw new IOException("FTP服务器拒绝连接：" + ftpClient.getReplyString());
            }
            if (!ftpClient.login(ftpClientProperties.getUsername(), ftpClientProperties.getPassword())) {
                throw new IOException("FTP登录失败：" + ftpClient.getReplyString());
            }
            // Binary type keeps file bytes unchanged; FTP's default ASCII type may rewrite line
            // endings.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
        } catch (IOException e) {
            // Closed here so that a failed creation leaves no open socket behind.
            close(ftpClient);
            throw e;
        }
        return ftpClient;
    }

    @Override
    public PooledObject<FTPClient> wrap(FTPClient ftpClient) {
        return new DefaultPooledObject<>(ftpClient);
    }

    @Override
    public PooledObject<FTPClient> makeObject() {
        try {
            // Checked exceptions from create become IllegalStateException, which
            // FtpClientPool.borrowObject passes on to its caller.
            return wrap(create());
        } catch (Exception e) {
            throw new IllegalStateException("创建FTP连接失败", e);
        }
    }

    /**
     * Both hooks are empty, so a connection goes back into use with whatever state its last user
     * left, such as its working directory.
     */
    @Override
    public void activateObject(PooledObject<FTPClient> pooled) {
    }

    @Override
    public void passivateObject(PooledObject<FTPClient> pooled) {
    }

    //连接仍可用则返回true
    @Override
    public boolean validateObject(PooledObject<FTPClient> pooled) {
        FTPClient ftpClient = pooled.getObject();
        try {
            // NOOP needs a live session. A positive reply means the connection is valid, and an
            // IOException from a dropped link counts as invalid.
            return ftpClient != null && ftpClient.isConnected() && ftpClient.sendNoOp();
        } catch (IOException e) {
            return false;
        }
    }

    //退出并断开，包装的连接可以为null
    @Override
    public void destroyObject(PooledObject<FTPClient> pooled) {
        close(pooled.getObject());
    }

    /**
     * Logout and disconnect are tried separately so a failed logout still closes the socket. A
     * null or already disconnected client is skipped.
     */
    private static void close(FTPClient ftpClient) {
        if (ftpClient == null || !ftpClient.isConnected()) {
            return;
        }
        try {
            ftpClient.logout();
        } catch (IOException e) {
            logger.debug("FTP退出失败" + e.getMessage());
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            logger.debug("FTP断开失败" + e.getMessage());
        }
    }

}
