/*
 * Drives the upload routes over HTTP as the administrator and checks the stored records through
 * the list route. The FILE and FTP subclasses inherit these tests, so they run once against each
 * storage mode. Every test works in a fresh random group code, so a list contains only that test's
 * uploads. The helpers build multipart forms whose file part carries a chosen name, and they
 * create and decode small PNG images.
 */
package net.torlevo.tech.fileupload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.fileupload.excepation.FileUploadException;
import net.torlevo.tech.fileupload.service.FileUploadService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** The upload jobs of webresources/login/FileUpload, run once per storage mode by the subclasses. */
abstract class FileUploadJobsBase extends TestBase {

    static final String BASE = "/webresources/login/FileUpload/";

    Client c;

    /**
     * Each test gets a new logged-in admin client.
     */
    @BeforeEach
    void logIn() {
        c = loginAdmin();
    }

    /**
     * UUID-based group codes keep tests apart even when runs share one database.
     */
    static String group() {
        return "g-" + UUID.randomUUID();
    }

    static ByteArrayResource file(String name, byte[] bytes) {
        // A plain ByteArrayResource has no filename, and Spring's multipart writer sends a part as
        // a file only when getFilename returns one. The name also carries the suffix that the
        // server checks.
        return new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    JsonNode upload(String route, String name, byte[] bytes, String group) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", file(name, bytes));
        form.add("groupCode", group);
        return c.form(BASE + route, form);
    }

    /** Uploads a file of an allowed suffix and returns its fileId. */
    String uploadOk(String name, byte[] bytes, String group) {
        // The response body is the assertion message, so a refused upload shows the server's msg.
        JsonNode r = upload("file/upload", name, bytes, group);
        assertEquals("1", r.path("code").asText(), r.toString());
        return r.path("data").path("fileId").asText();
    }

    Set<String> list(String group) {
        Set<String> names = new HashSet<>();
        // Collects orgName, the uploaded name, from each row; using a set ignores row order.
        c.form(BASE + "file/list", Map.of("groupCode", group)).path("data").forEach(f -> names.add(f.path("orgName").asText()));
        return names;
    }

    static byte[] png(int w, int h) throws Exception {
        // Only the top-left pixel is set to red and the rest stay black, which is enough for a
        // valid PNG of the given size.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, Color.RED.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static BufferedImage image(byte[] bytes) throws Exception {
        // ImageIO.read returns null for bytes it cannot decode, and the assertion turns that into
        // a failure that names the byte count.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        assertNotNull(img, "not an image: " + bytes.length + " bytes");
        return img;
    }

    @Test
    void uploadTwoListAndDownload() throws Exception {
        String g = group();
        // The group code in the text makes the bytes unique for each run. The CRLF ending checks
        // that the bytes come back without line-ending changes.
        byte[] text = ("notes " + g + "\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] picture = png(5, 5);
        String textId = uploadOk("notes.txt", text, g);
        String pngId = uploadOk("pic.png", picture, g);
        assertEquals(Set.of("notes.txt", "pic.png"), list(g));
        // Downloads must match the uploads byte for byte, for both the text file and the PNG.
        assertArrayEquals(text, c.getBytes(BASE + "file/download?fileId=" + textId));
        assertArrayEquals(picture, c.getBytes(BASE + "file/download?fileId=" + pngId));
    }

    @Test
    void changeMovesFilesToAnotherGroup() {
        String g1 = group(), g2 = group();
        // Only a moves to g2 while b stays behind, so each group lists exactly one name.
        String a = uploadOk("a.txt", "a".getBytes(), g1);
        uploadOk("b.txt", "b".getBytes(), g1);
        assertEquals("1", c.form(BASE + "file/change", Map.of("groupCode", g2, "fileIds", a)).path("code").asText());
        assertEquals(Set.of("b.txt"), list(g1));
        assertEquals(Set.of("a.txt"), list(g2));
    }

    @Test
    void copyPutsCopiesIntoTheOtherGroup() {
        String from = group(), to = group();
        uploadOk("a.txt", "a".getBytes(), from);
        uploadOk("b.txt", "b".getBytes(), from);
        // copyGroupCode is the target and groupCode the source; the source keeps its records
        // afterwards.
        assertEquals("1", c.form(BASE + "file/copy", Map.of("copyGroupCode", to, "groupCode", from)).path("code").asText());
        assertEquals(Set.of("a.txt", "b.txt"), list(to));
        assertEquals(Set.of("a.txt", "b.txt"), list(from));
        // Each source file is one byte long, so the download length is 1 whichever copy the list
        // returns first.
        String copyId = c.form(BASE + "file/list", Map.of("groupCode", to)).path("data").get(0).path("fileId").asText();
        assertEquals(1, c.getBytes(BASE + "file/download?fileId=" + copyId).length);
    }

    @Test
    void deleteRemovesTheRecord() {
        String g = group();
        String id = uploadOk("a.txt", "a".getBytes(), g);
        assertEquals("1", c.form(BASE + "file/delete", Map.of("fileId", id)).path("code").asText());
        assertTrue(list(g).isEmpty());
    }

    @Test
    void suffixNotAllowedIsRefused() throws Exception {
        String g = group();
        // The file route refuses .exe and the image route refuses .txt, both with the same
        // message, and neither refusal leaves a record.
        JsonNode r = upload("file/upload", "run.exe", "MZ".getBytes(), g);
        assertEquals("-1", r.path("code").asText());
        assertEquals("文件类型不正确", r.path("msg").asText());
        assertEquals("文件类型不正确", upload("image/upload", "notes.txt", "x".getBytes(), g).path("msg").asText());
        assertTrue(list(g).isEmpty());
    }

    @Test
    void imageUploadDrawAndPrint() throws Exception {
        // Uses a 4 by 3 PNG. draw returns it at its stored width, print with no size returns 4 by
        // 3, and print with width 8 and height 6 returns an 8 by 6 image.
        JsonNode r = upload("image/upload", "photo.png", png(4, 3), group());
        assertEquals("1", r.path("code").asText(), r.toString());
        String id = r.path("data").path("fileId").asText();
        String name = r.path("data").path("name").asText();
        assertEquals(4, image(c.getBytes(BASE + "image/draw?imageid=" + id)).getWidth());
        BufferedImage plain = image(c.getBytes(BASE + "image/print?fileName=" + name));
        assertEquals(4, plain.getWidth());
        assertEquals(3, plain.getHeight());
        BufferedImage scaled = image(c.getBytes(BASE + "image/print?fileName=" + name + "&width=8&height=6"));
        assertEquals(8, scaled.getWidth());
        assertEquals(6, scaled.getHeight());
        // a missing picture is an error, not a null image handed on to the resize and the writer
        assertThrows(FileUploadException.class, () -> context.getBean(FileUploadService.class).getImageByCode("missing-" + name, 8, 6));
    }
}
