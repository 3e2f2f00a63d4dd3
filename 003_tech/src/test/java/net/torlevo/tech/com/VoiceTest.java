/*
 * Drives the voice routes under comwav. txtRead turns text into WAV audio, and that audio is
 * posted back to upload for a plain transcript or to vocRec to find a menu by its spoken name.
 * spokenMenuName saves a temporary AuthPrivilege row for vocRec to match and deletes it in
 * finally. The last test calls the recognition utility directly with a key pair the speech service
 * refuses and expects an HdRunTimeException.
 */
package net.torlevo.tech.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;
import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.com.util.BaiDuVocUtils;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.privilege.entity.AuthPrivilege;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The voice routes with the speech stand-in (stubs/speech: pocketsphinx and espeak-ng).
 * The spoken WAVs are made at test time by txtRead, i.e. by the stand-in's synthesis.
 */
class VoiceTest extends TestBase {

	/**
	 * Route prefix for the voice operations.
	 */
	private static final String WAV = "/webresources/login/com/comwav/";

	private static byte[] speak(Client c, String text) {
		// A GET with no body; before its bytes are reused as input, the answer must be a WAV, with
		// content type audio/wav and the RIFF tag in its first four bytes.
		ResponseEntity<byte[]> res = c.exchange(WAV + "txtRead?text=" + text, HttpMethod.GET, null, null);
		assertEquals("audio/wav", String.valueOf(res.getHeaders().getContentType()));
		assertEquals("RIFF", new String(Arrays.copyOf(res.getBody(), 4), StandardCharsets.US_ASCII));
		return res.getBody();
	}

	private static MultiValueMap<String, Object> wav(byte[] bytes) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Named voice.wav so the part is sent as a file upload.
		form.add("file", new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return "voice.wav";
			}
		});
		return form;
	}

	@Test
	void speechToTextAndBack() {
		Client c = loginAdmin();
		// Round trip: audio made from the text is recognised back to the same words, given in
		// message with code 1.
		JsonNode heard = c.form(WAV + "upload", wav(speak(c, "hello world")));
		assertEquals("1", heard.path("code").asText());
		assertEquals("hello world", heard.path("message").asText());
	}

	@Test
	void spokenMenuName() {
		// a third-level menu (under a second-level one) with a name the English model can hear
		AuthPrivilege menu = new AuthPrivilege();
		// A random id with prefix VOC keeps the row unique and lets the finally block delete
		// exactly it.
		menu.setPrivilegeId("VOC" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
		menu.setParentId("M11");
		menu.setText("user management");
		JpaUtils.save(menu);
		try {
			Client c = loginAdmin();
			JsonNode found = c.form(WAV + "vocRec", wav(speak(c, "user management")));
			assertEquals("1", found.path("code").asText());
			// A match answers code 1 with the privilege id of the menu in message.
			assertEquals(menu.getPrivilegeId(), found.path("message").asText());

			JsonNode none = c.form(WAV + "vocRec", wav(speak(c, "hello world")));
			// No menu matches: code 2, and message is the heard text with a comma after every
			// character, the space included.
			assertEquals("2", none.path("code").asText());
			assertEquals("h,e,l,l,o, ,w,o,r,l,d", none.path("message").asText());
		} finally {
			// Deleted in finally so a failed assertion leaves no stray menu.
			JpaUtils.remove(AuthPrivilege.class, menu.getPrivilegeId());
		}
	}

	@Test
	void wrongKeyPairIsRefused() {
		// The audio is all zero bytes; the refusal must come from the key check, not from the
		// sound.
		MockMultipartFile file = new MockMultipartFile("file", "voice.wav", "audio/wav", new byte[44]);
		HdRunTimeException e = assertThrows(HdRunTimeException.class,
				() -> BaiDuVocUtils.recVoc(file, "hdtech-speech", "wrong-secret"));
		// The exception message must contain the expected refusal text; the message is also passed
		// as the failure text, so a mismatch shows what came back.
		assertTrue(e.getMessage().contains("鉴权失败"), e.getMessage());
	}
}
