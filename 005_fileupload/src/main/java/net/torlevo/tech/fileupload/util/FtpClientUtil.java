/*
 * Moves files between the application and an FTP server through clients taken from an
 * FtpClientPool, which only the one-argument constructor sets. Each operation builds a server path
 * with getPath under the configured base path and performs one FTP call. Pooled clients are handed
 * back to the pool in a finally block. Directory listings drive checkFile and the three download
 * or read methods, which act only on entries matching the built path. readImage instead creates
 * its own client from the pool's factory and destroys it afterwards, so the pool never holds that
 * client.
 */
package net.torlevo.tech.fileupload.util;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.excepation.FileUploadException;
import net.torlevo.tech.fileupload.util.ftp.FtpClientPool;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.multipart.MultipartFile;

/***
 * ftp客户端工具包
 *
 */

public class FtpClientUtil {
    private static Logger logger = LoggerFactory.getLogger(FtpClientUtil.class);

    FtpClientPool ftpClientPool;

    public FtpClientUtil() {
    }

    public FtpClientUtil(FtpClientPool ftpClientPool) {
        this.ftpClientPool = ftpClientPool;
    }

    /**
     * When Spring manages this object it fills these fields from properties, using the text after
     * the colon when a property is absent.
     */
    @Value("${hd.ftp.upload.ip:0.0.0.0}")
    private String ip;

    @Value("${hd.ftp.upload.port:21}")
    private Integer port;

    @Value("${hd.ftp.upload.username:username}")
    private String username;

    @Value("${hd.ftp.upload.password:123456}")
    private String password;

    @Value("${hd.ftp.upload.path:/home}")
    private String basePath;

    /**
     * Joins base, directory and name, then collapses doubled slashes in one pass and drops one
     * leading slash; basePath "/home", remotePath "img/", fileName "a.png" gives
     * "//home/img//a.png", then "/home/img/a.png", then "home/img/a.png". Because the pass is
     * single, three slashes in a row still leave two.
     */
    private String getPath(String remotePath, String fileName) {
        checkPathSegments(remotePath);
        checkPathSegments(fileName);
        String path = "/" + basePath + "/" + remotePath + "/" + fileName;
        path = StringUtils.replace(path, "//", "/");
        return  StringUtils.removeStart(path, "/");
    }

    /**
     * Splits on both '/' and '\', so "a\..\b" is rejected as well as "a/../b"; only a segment that
     * is exactly ".." fails, so "..." or "a..b" pass.
     */
    private static void checkPathSegments(String part) {
        if (part == null) {
            return;
        }
        for (String segment : StringUtils.split(part, "/\\")) {
            if ("..".equals(segment)) {
                throw new IllegalArgumentException("非法的文件路径：" + part);
            }
        }
    }

    /***
     * 上传文件
     * @param storePath
     * @param fileName
     * @param inputStream
     */
    public void storeFile(String storePath,String fileName,InputStream inputStream) {
        FTPClient ftpClient = null;
        try {
            // storeFile returns false when the server refuses the transfer, so that result is
            // turned into an exception rather than ignored.
            ftpClient = ftpClientPool.borrowObject();
            // The server may refuse the file (e.g. no such folder): that is a failed upload too.
            if (!ftpClient.storeFile(getPath(storePath, fileName), inputStream)) {
                throw new FileUploadException("文件上传失败！");
            }
            // The finally block closes the stream again; that second close is what covers the
            // paths where the store fails or throws.
            inputStream.close();
        } catch (IOException e) {
            throw new FileUploadException("文件上传失败！");
        } catch (Exception e) {
            // Any other exception, including the FileUploadException thrown above for a refused
            // store, is replaced by a new FileUploadException with the same message and no cause.
            throw new FileUploadException("文件上传失败！");
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error("上传文件至FTP异常"+ e.getMessage());
                    throw new RuntimeException("上传文件至FTP异常", e);
                }
            }
            // Runs on success and failure alike, so the borrowed client goes back to the pool even
            // when the upload throws.
            ftpClientPool.returnObject(ftpClient);
        }
    }

    /**
     * 上传文件
     * @param file
     * @param secondPath
     * @return
     */
    public String storeFile(MultipartFile file, String secondPath) {
        String fileName = "";
        String serverName = "";
        //添加斜杠
        secondPath = StringUtils.removeEnd(secondPath, "/") + "/";
        if(!file.isEmpty()) {
            try {
                fileName = file.getOriginalFilename();
                // Takes the text after the last dot; a name without a dot, such as "readme",
                // yields the whole name, so ".readme" is passed on.
                String suffix=fileName.substring(fileName.lastIndexOf(".")+1);
                serverName = FileUtil.getFileName("." + suffix);
                //上传文件名字随机
                storeFile(secondPath,serverName,file.getInputStream());
            }catch (FileNotFoundException e) {
                throw new FileUploadException("文件上传失败！");
            } catch (IOException e) {
                throw new FileUploadException("文件上传失败！");
            }
        }else {
            throw new FileUploadException("上传失败，因为文件是空的！");
        }
        // The result is relative to basePath, e.g. "img/" followed by the generated name, and is
        // the form that downloadFile and readImage later split again at the last slash.
        return secondPath + serverName;
    }

    /***
     * 删除文件
     * @param remotePath
     * @param fileName
     */
    public void deleteFile(String remotePath, String fileName) {
        FTPClient ftpClient = null;
        try {
            ftpClient = ftpClientPool.borrowObject();
            // Any exception from borrowing or deleting is logged and rethrown as a
            // RuntimeException carrying the cause.
            ftpClient.deleteFile(getPath(remotePath,fileName));
        } catch (Exception e) {
            logger.error("删除FTP服务器上的 文件异常"+ e.getMessage());
            throw new RuntimeException("删除FTP服务器上的 文件异常", e);
        } finally {
            ftpClientPool.returnObject(ftpClient);
        }
    }



    /***
     * 检查文件是否存在
     * @param remotePath
     * @param fileName
     */
    public boolean checkFile(String remotePath, String fileName) {
        boolean result = false;
        FTPClient ftpClient = null;
        try {
            ftpClient = ftpClientPool.borrowObject();
            // Lists the directory path, which ends in a slash because the file name is empty, and
            // compares each entry with the bare fileName. In commons-net a listing that cannot be
            // obtained comes back as null, and the loop then throws into the catch below.
            String[] remoteNames = ftpClient.listNames(getPath(remotePath,""));
            for (String remoteName : remoteNames) {                                  //FTP的文件名称远程
                if (fileName.equals(remoteName)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            logger.error("检查FTP文件是否存在异常"+ e.getMessage());
            throw new RuntimeException("检查FTP文件是否存在异常", e);
        } finally {
            ftpClientPool.returnObject(ftpClient);
        }
        return result;
    }

    /***
     * 下载文件
     * @param remotePath
     * @param fileName
     * @param localPath
     */
    public void downFile(String remotePath, String fileName, String localPath) {
        FTPClient ftpClient = null;
        try {
            ftpClient = ftpClientPool.borrowObject();
            String[] remoteNames = ftpClient.listNames(getPath(remotePath,""));
            for (String remoteName : remoteNames) {                                  //FTP的文件名称远程
                // Entries are compared with the full built path, not the bare name, so a file is
                // fetched only when the listing reports it in that form.
                if (remoteName.equals(getPath(remotePath,fileName))) {
                    // The remote path is reproduced under localPath; its parent directories must
                    // already exist, or FileOutputStream throws and the whole call fails.
                    File localFile = new File(localPath + "/" + remoteName);
                    try (OutputStream outputStream = new FileOutputStream(localFile)) {
                        ftpClient.retrieveFile(remoteName, outputStream);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("从FTP服务器下载文件异常"+e.getMessage());
            throw new RuntimeException("从FTP服务器下载文件异常", e);
        } finally {
            ftpClientPool.returnObject(ftpClient);
        }
    }


    public void downloadFile(String filePathName, String orgnFileName, HttpServletRequest request, HttpServletResponse response) {
        // Splits at the last slash: "img/a.png" gives remotePath "img" and fileName "a.png".
        String remotePath = StringUtils.substring(filePathName, 0, StringUtils.lastIndexOf(filePathName, "/"));
        String fileName = StringUtils.substring(filePathName, StringUtils.lastIndexOf(filePathName, "/") + 1);
        FTPClient ftpClient = null;
        try {
            ftpClient = ftpClientPool.borrowObject();
            // Clears any headers or buffered body already set, so only the download headers below
            // are sent.
            response.reset();
            String userAgent = StringUtils.defaultString(request.getHeader("User-Agent"));
            // Internet Explorer (MSIE or Trident in the User-Agent) gets a URL-encoded file name.
            if (userAgent.contains("MSIE") || userAgent.contains("Trident")) {
                //IE浏览器的乱码问题解决
                response.setHeader("Content-Disposition", "attachment;filename=\"" + URLEncoder.encode(orgnFileName, "utf-8") + "\"");
            } else {
                // Other browsers get the UTF-8 bytes reinterpreted as ISO-8859-1, so the header
                // carries the raw UTF-8 bytes of the original name.
                orgnFileName = new String(orgnFileName.getBytes("utf-8"), "ISO-8859-1");
                response.setHeader("Content-Disposition", "attachment;filename=\"" + orgnFileName + "\"");
            }
            response.setContentType("application/x-msdownload;charset=UTF-8");
            BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
            String[] remoteNames = ftpClient.listNames(getPath(remotePath,""));
            for (String remoteName : remoteNames) {                                  //FTP的文件名称远程
                if (remoteName.equals(getPath(remotePath,fileName))) {
                    ftpClient.retrieveFile(remoteName, bos);
                    // Closing flushes the buffered bytes to the response and closes the response
                    // stream.
                    bos.close();
                }
            }
        } catch (Exception e) {
            logger.error("从FTP服务器下载文件异常"+e.getMessage());
            throw new RuntimeException("从FTP服务器下载文件异常", e);
        } finally {
            ftpClientPool.returnObject(ftpClient);
        }
    }

    public BufferedImage readImage(String filePathName) {
        String remotePath = StringUtils.substring(filePathName, 0, StringUtils.lastIndexOf(filePathName, "/"));
        String fileName = StringUtils.substring(filePathName, StringUtils.lastIndexOf(filePathName, "/") + 1);
        FTPClient ftpClient = null;
        try {
            // A new client comes straight from the factory rather than the pool, which is why the
            // finally block destroys it instead of returning it.
            ftpClient = ftpClientPool.getFtpClientFactory().create();

            String[] remoteNames = ftpClient.listNames(getPath(remotePath,""));
            for (String remoteName : remoteNames) {                                  //FTP的文件名称远程
                if (remoteName.equals(getPath(remotePath,fileName))) {
                    try (InputStream in = ftpClient.retrieveFileStream(remoteName)) {
                        // retrieveFileStream yields null when the server does not open the
                        // transfer.
                        if (in == null) {
                            throw new RuntimeException("文件不存在！");
                        }
                        BufferedImage image = ImageIO.read(in);
                        // ImageIO.read returns null when no installed reader recognises the data,
                        // which is reported the same way as a missing file.
                        if (image == null) {
                            throw new RuntimeException("文件不存在！");
                        }
                        return image;
                    } catch (IOException e) {
                        throw new RuntimeException("获取图片失败");
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("获取图片失败", ex);
        } finally {
            try {
                // Destroys the client after success or failure; an exception here replaces the
                // image about to be returned or any earlier exception.
                ftpClientPool.getFtpClientFactory().destroyObject(ftpClientPool.getFtpClientFactory().wrap(ftpClient));
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
        // Reached only when no listed entry matched the path.
        return null;
    }

    // 不经包装地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked exception leave a method that declares none; the
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

}
