/*
 * Saves uploaded files on the local disk under random names and streams a stored file back to the
 * browser as an attachment. Only the original suffix survives in the stored name. Both methods
 * turn an IOException into a FileUploadException with a fixed message, and the cause is dropped.
 */
package net.torlevo.tech.fileupload.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.excepation.FileUploadException;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 本地文件的保存与下载
 */
public class FileUtil {

    /**
     * 生成服务器上的随机文件名
     * @param suffix 带点的后缀，如 .png
     */
    public static String getFileName(String suffix) {
        return CreateId.Uuid() + suffix;
    }

    /**
     * 保存上传的文件到 basePath/secondPath 下，文件名随机
     * @return 文件的绝对路径，以 / 分隔
     */
    public static String fileUpload(MultipartFile file, String secondPath, String basePath) {
        String fileName = file.getOriginalFilename();
        // The suffix is the text after the last dot, so "pic.png" is stored as <uuid>.png. A name
        // with no dot gives a stored name that ends in a bare dot.
        String serverName = getFileName("." + StringUtils.substringAfterLast(fileName, "."));
        // A null secondPath becomes empty, which places the file directly under basePath.
        File dir = new File(new File(basePath).getAbsoluteFile(), StringUtils.defaultString(secondPath));
        File target = new File(dir, serverName);
        try (InputStream in = file.getInputStream()) {
            dir.mkdirs();
            // With no copy options this fails if the target already exists.
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            throw new FileUploadException("文件上传失败！");
        }
        return StringUtils.replace(target.getAbsolutePath(), "\\", "/");
    }

    /**
     * 把本地文件 path 以附件 fileName 写给浏览器
     */
    public static void download(HttpServletResponse response, String fileName, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileUploadException("文件不存在！");
        }
        try {
            // reset drops any buffered output and headers before the attachment headers are set.
            response.reset();
            response.setHeader("Content-Disposition", "attachment;filename=\"" + URLEncoder.encode(fileName, "utf-8") + "\"");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            response.setContentLengthLong(file.length());
            OutputStream out = response.getOutputStream();
            Files.copy(file.toPath(), out);
            out.flush();
        } catch (IOException e) {
            throw new FileUploadException("文件下载失败！");
        }
    }

}
