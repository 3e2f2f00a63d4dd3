/*
 * Unchecked exception carrying a message, thrown by the upload services for a bad path, a bad file
 * type or a missing image.
 */
package net.torlevo.tech.fileupload.excepation;

/**
 * @ClassName FileUploadException
 * @Description 文件上传异常类
 */
public class FileUploadException extends RuntimeException {

    private static final long serialVersionUID = 634027478963759988L;

    public FileUploadException(String message) {
        super(message);
    }
}
