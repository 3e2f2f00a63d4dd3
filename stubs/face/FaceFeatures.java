/*
 * Stand-in for the face-feature service that ComFaceRecServiceImpl calls at face.recUrl.
 * No served package computes face features, so this small server (JDK only, run from source
 * by start.sh: `java FaceFeatures.java PORT`) computes a feature vector from the decoded pixels:
 *
 *   POST {"imageData": "<base64 of the image bytes>"}
 *     -> {"data": ["f1,f2,...,f128"]}   one feature string per image (the whole picture is one face)
 *     -> {"data": "-1"}                  when the bytes are no image ImageIO can decode
 *
 * Features: the picture in grey, averaged over a 16 x 8 grid, centred and scaled to length 1, so the
 * same picture always gives the same numbers and the Euclidean distance between two pictures is
 * 0 (same) .. 2 (opposite); unrelated pictures lie near 1.4, lighting/contrast changes do not count.
 * Binds to 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FaceFeatures {
    static final int GW = 16, GH = 8;
    static final Pattern IMAGE_DATA = Pattern.compile("\"imageData\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18501;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", FaceFeatures::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("face-feature stand-in on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) {
        try {
            String answer;
            if (!"POST".equals(ex.getRequestMethod())) {
                answer = "{\"data\":\"-1\",\"msg\":\"POST {\\\"imageData\\\": base64}\"}";
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String features = features(body);
                answer = features == null ? "{\"data\":\"-1\"}" : "{\"data\":[\"" + features + "\"]}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The feature string of the posted picture, or null when it is no image. */
    static String features(String body) {
        Matcher m = IMAGE_DATA.matcher(body);
        if (!m.find()) {
            return null;
        }
        BufferedImage img;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(m.group(1).replace("\\/", "/"));
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
        if (img == null || img.getWidth() < 1 || img.getHeight() < 1) {
            return null;
        }
        double[] sum = new double[GW * GH];
        int[] count = new int[GW * GH];
        int w = img.getWidth(), h = img.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                double grey = (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff)) / 255.0;
                int cell = (y * GH / h) * GW + (x * GW / w);
                sum[cell] += grey;
                count[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < sum.length; i++) {
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
            mean += sum[i];
        }
        mean /= sum.length;
        double norm = 0;
        for (int i = 0; i < sum.length; i++) {
            sum[i] -= mean;
            norm += sum[i] * sum[i];
        }
        norm = Math.sqrt(norm);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sum.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.format(Locale.ROOT, "%.6f", norm == 0 ? 0 : sum[i] / norm));
        }
        return sb.toString();
    }
}
