/*
 * Exercises the face routes end to end through a logged-in client: face records uploaded from
 * named PNG files, then found, recognised, renamed, added and removed, plus one face bound to a
 * user for checking and for face login. Each call to picture() gives a random grey-block PNG, so
 * two uploads in one test look different. Recognising one upload must therefore return that upload
 * first with a compareRs of 0. Names and work numbers carry a random tag, so a find on the tag
 * counts only this run's rows. The per-user test removes the admin's face in a finally block, so a
 * later run starts with no saved face.
 */
package net.torlevo.tech.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;

import net.torlevo.tech.TestBase;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Face records, face recognition, per-user faces and face login, with the face-feature
 * stand-in (stubs/face) behind face.recUrl.
 */
class FaceRecTest extends TestBase {

	/**
	 * Route prefix; each call appends an operation such as find, upload, faceRec or faceUserSave.
	 */
	private static final String FACE = "/webresources/login/com/ComFaceRec/";

	private static String fresh() {
		// Ten hex characters of a random UUID; used as a tag so this run's names and work numbers
		// don't collide with rows left by other runs.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** A PNG of random grey blocks: each call gives another picture. */
	static byte[] picture() throws Exception {
		Random r = new Random();
		// The 64x48 image is painted as 16x8 blocks of 4x6 pixels, each block one random grey
		// level.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				// Only the top-left pixel of a block starts a fill; 64 and 48 are multiples of 4
				// and 6, so x + dx and y + dy never leave the image.
				if (x % 4 == 0 && y % 6 == 0) {
					int g = r.nextInt(256);
					for (int dy = 0; dy < 6; dy++) {
						for (int dx = 0; dx < 4; dx++) {
							// g << 16 | g << 8 | g writes the same level into red, green and blue,
							// e.g. g = 0x80 gives 0x808080.
							img.setRGB(x + dx, y + dy, g << 16 | g << 8 | g);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the uploaded bytes decode back to exactly these pixels.
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> image(byte[] bytes) {
		// JSON body for faceRec, faceUserSave and faceUserTest: the raw bytes as standard Base64
		// under imageData.
		return Map.of("imageData", Base64.getEncoder().encodeToString(bytes));
	}

	private static MultiValueMap<String, Object> file(String name, byte[] bytes) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// A multipart part is sent as a file only with a filename, and ByteArrayResource has none
		// by default, so getFilename is overridden to return the given name.
		form.add("file", new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return name;
			}
		});
		return form;
	}

	private JsonNode find(Client c, String anyQuery) {
		// First page of up to ten records matching anyQuery; callers read total and rows from the
		// answer.
		return c.post(FACE + "find", Map.of("page", 1, "rows", 10, "query", Map.of("anyQuery", anyQuery)));
	}

	@Test
	void faceRecordsAndRecognition() throws Exception {
		Client c = loginAdmin();
		String tag = fresh();
		byte[] a = picture();
		byte[] b = picture();
		// a first recognition loads the service's list of faces; the uploads below must still be found
		assertEquals("1", c.post(FACE + "faceRec", image(picture())).path("code").asText());

		assertEquals("1", c.form(FACE + "upload", file("Alice" + tag + "_A" + tag + ".png", a)).path("code").asText());
		assertEquals("1", c.form(FACE + "upload", file("Bob" + tag + "_B" + tag + ".png", b)).path("code").asText());
		JsonNode page = find(c, tag);
		// Both uploads carry the tag, so the total of 2 counts only this run's rows.
		assertEquals(2, page.path("total").asInt());
		assertEquals(1, find(c, "Alice" + tag).path("total").asInt());

		// data holds one list per face found in the picture. In the first list, the identical
		// upload comes first with compareRs 0 and the other upload follows with more than 0.8.
		JsonNode closest = c.post(FACE + "faceRec", image(a)).path("data").path(0);
		assertEquals("A" + tag, closest.path(0).path("workNo").asText());
		assertEquals(0.0, closest.path(0).path("compareRs").asDouble(), 1e-9);
		assertTrue(closest.path(1).path("compareRs").asDouble() > 0.8);
		// Bytes that are not an image give code -1 rather than an empty match.
		assertEquals("-1", c.post(FACE + "faceRec", image("no picture".getBytes())).path("code").asText());

		// saveone: an existing work number updates the row, a new one adds a row
		JsonNode alice = find(c, "Alice" + tag).path("rows").path(0);
		// An existing work number with its stored recResult renames that row; the old name no
		// longer matches, the new one matches once.
		c.post(FACE + "saveone", Map.of("workNo", "A" + tag, "name", "Carol" + tag, "recResult", alice.path("recResult").asText()));
		// A new work number adds a row, so the tag total becomes 2 + 1 = 3.
		c.post(FACE + "saveone", Map.of("workNo", "D" + tag, "name", "Dave" + tag, "recResult", "0,1"));
		assertEquals(1, find(c, "Carol" + tag).path("total").asInt());
		page = find(c, tag);
		assertEquals(3, page.path("total").asInt());

		// Removes the first row of the tag page by its recId: 3 becomes 2.
		assertEquals("1", c.post(FACE + "remove", Map.of("recId", page.path("rows").path(0).path("recId").asText())).path("code").asText());
		assertEquals(2, find(c, tag).path("total").asInt());
		// removeAll takes the rows array exactly as find returned it, so both remaining rows go in
		// one call.
		assertEquals("1", c.post(FACE + "removeAll", find(c, tag).path("rows")).path("code").asText());
		assertEquals(0, find(c, tag).path("total").asInt());
	}

	@Test
	void perUserFaceAndFaceLogin() throws Exception {
		Client c = loginAdmin();
		// lastLogin is the answer of the admin login; its userId names the user whose face is
		// saved.
		String userId = c.lastLogin.path("userId").asText();
		byte[] a = picture();
		byte[] b = picture();
		String test = FACE + "faceUserTest?account=" + ADMIN;
		try {
			// Non-image bytes are refused with -1; the valid save follows.
			assertEquals("-1", c.post(FACE + "faceUserSave?userId=" + userId, image("x".getBytes())).path("code").asText());
			assertEquals("1", c.post(FACE + "faceUserSave?userId=" + userId, image(a)).path("code").asText());
			assertEquals("1", c.post(test, image(a)).path("code").asText());
			assertEquals("-1", c.post(test, image(b)).path("code").asText());
			assertEquals("-2", c.post(FACE + "faceUserTest?account=nobody" + fresh(), image(a)).path("code").asText());

			// face login: the saved picture logs in, another is refused
			Client face = client();
			JsonNode ok = face.form("/login/loginByFace", Map.of("account", ADMIN, "faceBase64", Base64.getEncoder().encodeToString(a)));
			assertEquals("1", ok.path("code").asText());
			assertEquals(ADMIN, ok.path("data").path("account").asText());
			assertTrue(face.post(FACE + "find", Map.of("page", 1, "rows", 1)).path("rows").isArray());
			// Another new client, so the refused attempt cannot ride on the session just opened.
			JsonNode refused = client().form("/login/loginByFace", Map.of("account", ADMIN, "faceBase64", Base64.getEncoder().encodeToString(b)));
			assertEquals("-1", refused.path("code").asText());

			// uploadFace replaces the saved picture
			assertEquals("1", c.form(FACE + "uploadFace?userId=" + userId, file("me.png", b)).path("code").asText());
			assertEquals("1", c.post(test, image(b)).path("code").asText());
			assertEquals("-1", c.post(test, image(a)).path("code").asText());
		} finally {
			// Runs in finally so the admin's face is removed even when an assertion fails; the
			// body is an empty JSON object.
			assertEquals("1", c.post(FACE + "faceUserRemove?userId=" + userId, "{}").path("code").asText());
		}
		// With the face removed, even the picture that matched before gives -2.
		assertEquals("-2", c.post(test, image(a)).path("code").asText());
	}
}
