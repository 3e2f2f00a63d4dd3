package net.torlevo.tech.fileupload;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/** The upload jobs on the local disk (hd.fileupload.type=FILE), where no FTP client exists. */
@TestPropertySource(properties = "hd.fileupload.type=FILE")
class FileUploadFileModeTest extends FileUploadJobsBase {

    @Test
    void startsWithoutAnFtpClient() {
        assertNull(context.getBeanProvider(net.torlevo.tech.fileupload.util.FtpClientUtil.class).getIfAvailable());
    }
}
