/*
 * Keeps up to poolSize idle FTP connections in a bounded queue. borrowObject returns the first
 * queued connection that passes the factory's NOOP check, destroys those that fail, and creates a
 * new one once the queue is empty; it never waits. Connections on loan are not counted, so more
 * than poolSize may be open at once. returnObject queues a connection again, or destroys it when
 * the queue is full or the pool is closed.
 */
package net.torlevo.tech.fileupload.util.ftp;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.torlevo.tech.util.ftp.ObjectPool;

import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP连接池：最多保留 poolSize 个空闲连接，不够时由工厂新建
 */
public class FtpClientPool implements ObjectPool<FTPClient> {

    private final BlockingQueue<FTPClient> pool;

    private final FtpClientFactory ftpClientFactory;

    private volatile boolean closed = false;

    public FtpClientPool(int poolSize, FtpClientFactory ftpClientFactory) {
        // ArrayBlockingQueue rejects a capacity below 1, so a poolSize of 0 or less still gives a
        // queue of one.
        this.pool = new ArrayBlockingQueue<>(Math.max(poolSize, 1));
        this.ftpClientFactory = ftpClientFactory;
    }

    public FtpClientFactory getFtpClientFactory() {
        return ftpClientFactory;
    }

    //取一个可用的空闲连接，没有就新建；连接失败抛出 IllegalStateException
    @Override
    public FTPClient borrowObject() {
        if (closed) {
            throw new IllegalStateException("FTP连接池已关闭");
        }
        FTPClient ftpClient;
        while ((ftpClient = pool.poll()) != null) {
            // A fresh wrapper is built only to match the factory's method signature and is not
            // kept.
            if (ftpClientFactory.validateObject(ftpClientFactory.wrap(ftpClient))) {
                return ftpClient;
            }
            invalidateObject(ftpClient);
        }
        return ftpClientFactory.makeObject().getObject();
    }

    //归还连接，null 忽略；池满或已关闭时销毁
    @Override
    public void returnObject(FTPClient ftpClient) {
        if (ftpClient == null) {
            return;
        }
        if (closed || !pool.offer(ftpClient)) {
            invalidateObject(ftpClient);
        }
    }

    @Override
    public void invalidateObject(FTPClient ftpClient) {
        ftpClientFactory.destroyObject(ftpClientFactory.wrap(ftpClient));
    }

    @Override
    public void addObject() {
        returnObject(ftpClientFactory.makeObject().getObject());
    }

    @Override
    public void clear() {
        FTPClient ftpClient;
        while ((ftpClient = pool.poll()) != null) {
            invalidateObject(ftpClient);
        }
    }

    @Override
    public void close() {
        // Set before clearing, and volatile, so any connection returned after this point is
        // destroyed instead of queued.
        closed = true;
        clear();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

}
