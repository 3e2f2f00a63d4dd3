/*
 * Stores uploads on the local file system and records each one through FileUploadMapper. An upload
 * checks the suffix against the configured list, writes the file with FileUtil, then inserts a row
 * holding the returned path. Image reads join the base path to a relative code and refuse any ".."
 * segment. Group operations all work on entity_id: listing, relinking by an id list, and copying
 * rows to another group.
 */
package net.torlevo.tech.fileupload.service.impl;

import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.fileupload.config.FileUploadProperties;
import net.torlevo.tech.fileupload.entity.ComFileUpload;
import net.torlevo.tech.fileupload.excepation.FileUploadException;
import net.torlevo.tech.fileupload.mapper.FileUploadMapper;
import net.torlevo.tech.fileupload.service.FileUploadService;
import net.torlevo.tech.fileupload.util.CreateId;
import net.torlevo.tech.fileupload.util.FileUtil;
import net.torlevo.tech.fileupload.util.FtpClientUtil;
import net.torlevo.tech.fileupload.util.ImageUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 本地文件上传业务实现
 */
public class FileUploadServiceImpl implements FileUploadService {

    /**
     * This field is not injected; it is set through setFileUploadProperties. It must be present
     * before any upload, lookup or copy, because each of them reads the table name or base path
     * from it.
     */
    private FileUploadProperties fileUploadProperties;

    @Autowired
    private FileUploadMapper fileUploadMapper;

    @Override
    public FileUploadProperties getFileUploadProperties() {
        return fileUploadProperties;
    }

    @Override
    public void setFileUploadProperties(FileUploadProperties fileUploadProperties) {
        this.fileUploadProperties = fileUploadProperties;
    }

    @Override
    @Transactional
    public ComFileUpload upload(MultipartFile file, String ipAddr, Boolean isImage) throws Exception {
        // Passing a null group leaves entity_id empty until updateByGroupId links the record.
        return upload(file, ipAddr, null, isImage);
    }

    /**
     * @param suffix 文件后缀名
     * @param isImage 是否上传的是图片
     * @return false 检查失败 true 检查成功
     *
     * @MethodName checkSuffix @Description 检查文件后缀名是否正确
     */
    private boolean checkSuffix(String suffix, Boolean isImage) {
        // isImage is unboxed here, so a null flag throws NullPointerException. Configured suffixes
        // must include the leading dot, because the caller's suffix carries one.
        String type = isImage ? fileUploadProperties.getImageSuffix() : fileUploadProperties.getFileSuffix();
        String[] tempSuffix = StringUtils.split(type, ",");
        for (String checkSuffix : tempSuffix) {
            // The match is exact and case-sensitive: ".JPG" fails against a list of ".jpg,.png".
            boolean isEquals = StringUtils.equals(checkSuffix, suffix);
            if (isEquals) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void down(HttpServletResponse response, HttpServletRequest request, String imageId) {
        ComFileUpload image = fileUploadMapper.findById(fileUploadProperties.getTableName(), imageId);
        String path = image.getFilePath();
        if (StringUtils.isNotBlank(path)) {
            FileUtil.download(response, image.getFileName(), path);
        }
    }

    @Override
    public String getImagePathById(String imageId) {
        ComFileUpload image = fileUploadMapper.findById(fileUploadProperties.getTableName(), imageId);
        return image == null ? null : image.getFilePath();
    }

    @Override
    public BufferedImage getImageByCode(String imageCode, Integer width, Integer height) {
        BufferedImage bufImg = null;
        // The check runs before the path is built. "a/../b.png" is refused, while "a..b.png"
        // passes because none of its segments is exactly "..".
        if (hasParentSegment(imageCode)) {
            throw new FileUploadException("文件路径不正确");
        }
        // 拼接图片路径
        String imgPath = StringUtils.removeEnd(fileUploadProperties.getPath(), "/") + "/" + imageCode;
        bufImg = ImageUtil.readImage(imgPath);
        if (bufImg == null) {
            throw new FileUploadException("图片不存在");
        }
        // The image is resized only when both sizes are positive; otherwise it is returned at its
        // stored size.
        if (width != null && height != null && width > 0 && height > 0) {
            bufImg = ImageUtil.modifySize(bufImg, width, height);
        }

        return bufImg;
    }

    private static boolean hasParentSegment(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        // Splits on both / and \ and trims each segment, so " .. " also counts as a parent step.
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ComFileUpload upload(MultipartFile file, String ipAddr, String groupId, Boolean isImage) {
        ComFileUpload image = new ComFileUpload();

        // 获取文件名
        String originalFilename = file.getOriginalFilename();
        // 获取文件后缀名
        String suffix = "." + StringUtils.substringAfterLast(originalFilename, ".");
        // The suffix is the text after the last dot with a dot in front: "a.tar.gz" gives ".gz",
        // and a name without a dot gives ".".
        boolean isSuffix = this.checkSuffix(suffix, isImage);
        if (!isSuffix) {
            throw new FileUploadException("文件类型不正确");
        }
        // 设置实体参数
        String fileId = CreateId.Uuid();
        image.setUploadId(fileId);
        image.setRecTim(new Timestamp(System.currentTimeMillis()));
        image.setFileName(originalFilename);
        image.setFileSize(file.getSize() + "");
        image.setEntityId(groupId);
        // entity_name holds the suffix, e.g. ".png".
        image.setEntityName(suffix);
        image.setRecNam("SYS");
        image.setUpdNam("SYS");
        // 上传流文件到本地并返回 绝对路径
        String filePath = "";
        // The file is written before the row is inserted, and the row stores whatever path
        // FileUtil returns.
        filePath = FileUtil.fileUpload(file, "", fileUploadProperties.getPath());
        image.setFilePath(filePath);
        // fileUuid is the last '/'-separated part of that path, e.g. "/data/ab12.png" gives
        // "ab12.png". A path without '/' yields an empty string.
        image.setFileUuid(StringUtils.substringAfterLast(filePath, "/"));
        image.setUpdTim(new Timestamp(System.currentTimeMillis()));
        fileUploadMapper.save(fileUploadProperties.getTableName(), image);
        return image;
    }

    @Override
    public List<ComFileUpload> findByGroupId(String groupId) {
        return fileUploadMapper.findByEntityId(fileUploadProperties.getTableName(), groupId);
    }

    @Override
    public void deleteFile(String fileId) {
        // Only the table row is removed; this method makes no file-system call.
        fileUploadMapper.remove(fileUploadProperties.getTableName(), fileId);
    }

    @Override
    public void updateByGroupId(String groupCode, String fileIds) {
        // StringUtils.split drops empty tokens, so "a,,b" updates ids a and b.
        fileUploadMapper.updateByGroupId(fileUploadProperties.getTableName(), groupCode,
                Arrays.asList(StringUtils.split(fileIds, ",")));
    }

    @Override
    @Transactional
    public void copyFile(String copyGroupCode, String groupCode) {
        // Copies rows only: each new row points at the same stored filePath, and the source group
        // is left unchanged.
        List<ComFileUpload> file = fileUploadMapper.findByEntityId(fileUploadProperties.getTableName(), groupCode);
        file.forEach(image -> {
            ComFileUpload newImage = new ComFileUpload();
            // All properties are copied, then uploadId is replaced below so each copy gets its own
            // key.
            BeanUtils.copyProperties(image, newImage, new String[] { "fileId" });
            newImage.setEntityId(copyGroupCode);
            newImage.setRecTim(new Timestamp(System.currentTimeMillis()));
            newImage.setUpdTim(new Timestamp(System.currentTimeMillis()));
            newImage.setUploadId(CreateId.Uuid());
            fileUploadMapper.save(fileUploadProperties.getTableName(), newImage);
        });
    }

	@Override
	public FtpClientUtil getFtpUtil() {
		// This implementation holds no FTP client, so this returns null and the setter below
		// ignores its argument.
		return null;
	}

	@Override
	public void setFtpUtil(FtpClientUtil ftpUtil) {
		
	}
}
