/*
 * Loads images from a file or a path and rescales images to a requested size. Read failures are
 * logged and give null, and a failed resize gives back the input image unchanged.
 */
package net.torlevo.tech.fileupload.util;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述： 图片处理Util。
 */

public class ImageUtil {

    private static Logger log = LoggerFactory.getLogger(ImageUtil.class);
    /**
     * 功能： 该方法接受文件作为参数，并将其内容读入到缓冲图像中，然后返回
     * @param imgFile
     * @return BufferedImage
     */
    public static BufferedImage readImage(File imgFile) {
        BufferedImage bufImg = null;
        try {
            // ImageIO.read yields null when no reader fits the file, and that is also returned as
            // null.
            bufImg = ImageIO.read(imgFile);
        } catch (IOException e) {
            log.error("读取的文件不存在",e);
        }

        if(bufImg==null){
            return null;
        }

        // 料理图片刷新内存
        bufImg.flush();
        return bufImg;
    }

    /**
     * 功能： 该方法接受文件路径作为参数，并将其内容读入到缓冲图像中，然后返回
     * @param path
     * @return BufferedImage
     */

    public static BufferedImage readImage(String path) {
        File imgFile = new File(path);
        BufferedImage bufImg = null;
        try {
            // The path is logged before the exception so the failing file can be identified.
            bufImg = ImageIO.read(imgFile);
        } catch (IOException e) {
            log.error(path);
            log.error("读取的文件不存在",e);
        }
        if(bufImg==null){
            return null;
        }

        // 料理图片刷新内存
        bufImg.flush();
        return bufImg;
    }

    /**
     * 功能：该方法接受缓冲图像对象和两个表示图像宽度和高度的整数，
     *       并返回一个修改为给定宽度和高度的缓冲图像。
     * @param img
     * @param width
     * @param height
     * @return
     */
    public static BufferedImage modifySize(BufferedImage img, int width, int height) {
        try {
            int w = img.getWidth();// 取得图片的大小
            int h = img.getHeight();

            // Per-axis scale factors, e.g. a 200x100 image with width 100 and height 100 gives
            // wRatio 0.5 and hRatio 1.0.
            double wRatio = new Integer(width).doubleValue() / w;// 计算比例
            double hRatio = new Integer(height).doubleValue() / h;

            Image image =  img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
            AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(wRatio, hRatio), null);
            // With a null destination, filter creates a new image sized by the transform; any
            // exception, including a null img, leaves img as passed in.
            image = op.filter(img,null);
            img = (BufferedImage) image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

}
