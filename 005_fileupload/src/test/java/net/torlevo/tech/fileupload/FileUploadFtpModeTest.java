package net.torlevo.tech.fileupload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;
import org.springframework.util.FileSystemUtils;

/** The upload jobs on the vsftpd of stubs/ftp (hd.fileupload.type=FTP), and the FTP demo routes. */
@TestPropertySource(properties = { "hd.fileupload.type=FTP", "hd.fileupload.path=upload" })
class FileUploadFtpModeTest extends FileUploadJobsBase {

    @Test
    void demoRoutesStoreAndFetchTheFixedFile() throws Exception {
        // ComFtpController reads this fixed path, relative to the working directory here
        File src = new File("X:/working/cloud-image/2.png");
        byte[] bytes = png(3, 2);
        try {
            src.getParentFile().mkdirs();
            Files.write(src.toPath(), bytes);
            c.get("/webresources/login/com/Ftp/upload");
            assertEquals(200, c.status);
            assertArrayEquals(bytes, c.getBytes("/webresources/login/com/Ftp/download"));
        } finally {
            FileSystemUtils.deleteRecursively(new File("X:"));
        }
    }
}
