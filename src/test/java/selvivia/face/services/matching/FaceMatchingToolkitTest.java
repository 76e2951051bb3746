/*
 * Exercises the toolkit against a pixel-based engine using synthetic images: white backgrounds
 * with grey rectangles as faces and black 7x7 squares as eyes. The detected box, eye centres and
 * pose angles therefore follow from the drawn coordinates. The setup method gives each test a
 * fresh toolkit wired to a fresh engine, and tests where a threshold matters reconfigure it
 * through setConfig. Two tests call the real constructors only to check that licensing fails.
 */
package selvivia.face.services.matching;

import static org.junit.jupiter.api.Assertions.*;

import selvivia.face.services.matching.dto.CaraDTO;
import selvivia.face.services.matching.exception.FaceNotFoundException;
import selvivia.face.services.matching.exception.TooManyFacesException;
import selvivia.face.services.matching.exception.TooMuchPitchException;
import selvivia.face.services.matching.exception.TooMuchRollException;
import selvivia.face.services.matching.exception.TooMuchYawException;
import selvivia.face.services.matching.exception.TooSmallFaceException;
import selvivia.face.services.matching.exception.UnsupportedImageFormatException;

import com.biolive.face.FaceException;
import com.biolive.face.FaceInfo;
import com.biolive.face.FaceMatching;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

class FaceMatchingToolkitTest {
	/**
	 * Spans pixels 40 to 159 on each axis, so the detected box centre is (99.5, 99.5) and its
	 * half-size is 59.5; the pose angles worked out below come from these figures.
	 */
	private static final Rectangle BOX = new Rectangle(40, 40, 120, 120);

	private FaceMatching engine;
	private FaceMatchingToolkit toolkit;

	/** Tests begin behind the licence: both objects are allocated without their constructors. */
	@BeforeEach
	void openBehindTheLicence() throws Exception {
		ObjenesisStd objenesis = new ObjenesisStd();
		engine = objenesis.newInstance(FaceMatching.class);
		toolkit = objenesis.newInstance(FaceMatchingToolkit.class);
		// Setup depends on the toolkit's private field being named faceMatching; renaming that
		// field makes every test here fail with NoSuchFieldException.
		Field field = FaceMatchingToolkit.class.getDeclaredField("faceMatching");
		field.setAccessible(true);
		field.set(toolkit, engine);
		// No constructor ran, so the config has to be set here before any check reads it.
		toolkit.setConfig(new FaceMatchingConfig());
	}

	private static BufferedImage blank(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/** Draws a grey face filling box, with a black 7x7 eye centred on each point. */
	private static BufferedImage face(BufferedImage image, Rectangle box, Point left, Point right) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fill(box);
		g.setColor(Color.BLACK);
		// The black squares count as eyes only when they fall on both sides of the box's vertical
		// centre line; with both on one side, no face is detected.
		for (Point eye : List.of(left, right))
			g.fillRect(eye.x - 3, eye.y - 3, 7, 7);
		g.dispose();
		return image;
	}

	private static BufferedImage face(Point left, Point right) {
		return face(blank(200, 200), BOX, left, right);
	}

	private static BufferedImage level() {
		return face(new Point(70, 100), new Point(130, 100));
	}

	private void checkQuality(Point left, Point right) throws Exception {
		toolkit.checkQuality(toolkit.findFace(face(left, right)));
	}

	@Test
	void localLicenceRefusesTheKeyAndSetsTheLibraryPath() {
		assertThrows(FaceException.class, () -> new FaceMatchingToolkit("/opt/engine/lib", "ANY-KEY", new FaceMatchingConfig()));
		// The property is asserted after the constructor has thrown, so the toolkit must set it
		// before asking for a licence; it stays set for the rest of the JVM.
		assertEquals("/opt/engine/lib", System.getProperty("CGTFace_LIBRARY_PATH"));
	}

	@Test
	void licenceServerRefusalComesBackAsFaceException() {
		FaceException e = assertThrows(FaceException.class,
				() -> new FaceMatchingToolkit("/opt/engine/lib", "localhost", 9000, "user", "secret", null, new FaceMatchingConfig()));
		// The engine's remote licence call throws IllegalStateException with this word in its
		// message, so this test passes only if the toolkit rethrows it as FaceException and keeps
		// the text.
		assertTrue(e.getMessage().contains("refused"), e.getMessage());
	}

	@Test
	void setConfigAppliesToLaterChecks() throws Exception {
		// The level face, with eyes 60 pixels apart, passes the default config. The same FaceInfo
		// then fails under a 100-pixel minimum, which shows that checks read the current config
		// rather than one captured earlier.
		FaceInfo fi = toolkit.findFace(level());
		toolkit.checkQuality(fi);
		FaceMatchingConfig stricter = new FaceMatchingConfig();
		stricter.setMinEyeDistance(100);
		toolkit.setConfig(stricter);
		assertThrows(TooSmallFaceException.class, () -> toolkit.checkQuality(fi));
	}

	@Test
	void findFaceWantsExactlyOneFace() throws Exception {
		assertNotNull(toolkit.findFace(level()));
		assertThrows(UnsupportedImageFormatException.class, () -> toolkit.findFace(null));
		assertThrows(FaceNotFoundException.class, () -> toolkit.findFace(blank(200, 200)));
		BufferedImage two = face(blank(400, 200), BOX, new Point(70, 100), new Point(130, 100));
		// An 80-pixel white gap separates boxes 40..159 and 240..359, so the two grey regions stay
		// apart and detection yields two faces.
		face(two, new Rectangle(240, 40, 120, 120), new Point(270, 100), new Point(330, 100));
		assertThrows(TooManyFacesException.class, () -> toolkit.findFace(two));
	}

	@Test
	void checkQualityRejectsEachPoseAndTooSmallAFace() throws Exception {
		FaceMatchingConfig config = new FaceMatchingConfig();
		// Eye gaps: 60 here passes a minimum of 60, while the 40-pixel gap in the last assertion
		// fails the default.
		config.setMinEyeDistance(60);
		toolkit.setConfig(config);
		checkQuality(new Point(70, 100), new Point(130, 100)); // eye gap equal to the threshold
		toolkit.setConfig(new FaceMatchingConfig());
		// A mid-eye x of 120 against a centre of 99.5 gives a yaw of 90*20.5/59.5, about 31
		// degrees; the level face gives about 0.8.
		assertThrows(TooMuchYawException.class, () -> checkQuality(new Point(90, 100), new Point(150, 100)));
		// Eyes 30.5 pixels below centre give a pitch of 90*30.5/59.5, about 46 degrees.
		assertThrows(TooMuchPitchException.class, () -> checkQuality(new Point(70, 130), new Point(130, 130)));
		// A rise of 30 over a run of 60 gives a roll of atan2(30, 60), about 26.6 degrees.
		assertThrows(TooMuchRollException.class, () -> checkQuality(new Point(70, 85), new Point(130, 115)));
		assertThrows(TooSmallFaceException.class, () -> checkQuality(new Point(80, 100), new Point(120, 100)));
	}

	@Test
	void checkRollLevelsOnlyAFaceTiltedPastRollMin() throws Exception {
		Rectangle box = new Rectangle(10, 5, 80, 40);
		// Eyes at (35,25) and (65,26) give a roll of atan2(1, 30), about 1.9 degrees, and
		// assertSame expects the very same image object back.
		BufferedImage slight = face(blank(100, 50), box, new Point(35, 25), new Point(65, 26));
		assertSame(slight, toolkit.checkRoll(slight, toolkit.findFace(slight).getIsoQuality()));
		// tilted about 30° the other way: the left eye is the lower one
		BufferedImage tilted = face(blank(100, 50), box, new Point(37, 33), new Point(63, 18));
		BufferedImage levelled = toolkit.checkRoll(tilted, toolkit.findFace(tilted).getIsoQuality());
		// The eyes give atan2(-15, 26), close to -30 degrees. Turning the whole 100x50 image by
		// that angle needs a frame of 100cos+50sin by 100sin+50cos, about 111.6 by 93.3, which
		// these values match rounded down.
		assertEquals(111, levelled.getWidth());
		assertEquals(93, levelled.getHeight());
	}

	@Test
	void convertToCaraGivesTheBoxAndEyes() throws Exception {
		CaraDTO cara = toolkit.convertToCara(toolkit.findFace(level()));
		// Width and height are 119, not the 120 drawn pixels, because the detected corners are
		// pixels 40 and 159 and the size is their difference. The eyes come back as the centroids
		// of their 7x7 squares.
		assertEquals(new Rectangle(40, 40, 119, 119), cara.getRequadre());
		assertEquals(new Point(70, 100), cara.getUllEsquerre());
		assertEquals(new Point(130, 100), cara.getUllDret());
	}

	@Test
	void obtenirModelFromAnImageOrItsBytes() throws Exception {
		BufferedImage gallery = level();
		// An identical grey grid makes the mean difference zero, so the score is exactly 100. The
		// byte-array route only has to exceed 95 because JPEG encoding may shift the grey levels
		// slightly.
		assertEquals(100, toolkit.getScore(toolkit.obtenirModel(gallery), List.of(gallery)));
		assertTrue(toolkit.getScore(toolkit.obtenirModel(toolkit.convertToByteArray(gallery)), List.of(gallery)) > 95);
		// Three arbitrary bytes must surface as FaceException, not as a null image or an
		// IOException.
		assertThrows(FaceException.class, () -> toolkit.obtenirModel(new byte[] { 1, 2, 3 }));
	}

	@Test
	void getScoreRanksTheSameFaceAboveAnotherAndItsOverloadsAgree() throws Exception {
		BufferedImage gallery = level();
		// A box of a different size and position changes the 16x16 grey grid, so this face scores
		// lower against the model.
		BufferedImage other = face(blank(200, 200), new Rectangle(20, 60, 100, 130), new Point(40, 120), new Point(100, 120));
		byte[] model = toolkit.obtenirModel(gallery);
		int same = toolkit.getScore(model, List.of(level()));
		assertTrue(same > toolkit.getScore(model, List.of(other)));
		// The FaceModel, encoded-bytes and image overloads must give exactly the same score for
		// the same probe.
		assertEquals(same, toolkit.getScore(engine.DecodeModel(model), List.of(level())));
		assertEquals(same, toolkit.getScore(gallery, List.of(level())));
	}

	@Test
	void convertToByteArrayWritesAJpegOfTheSameSize() throws Exception {
		byte[] jpeg = toolkit.convertToByteArray(blank(120, 80));
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(jpeg));
		// ffd8 is the JPEG start-of-image marker; Formatter prints a negative byte such as 0xff as
		// two hex digits.
		assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
		assertEquals(120, back.getWidth());
		assertEquals(80, back.getHeight());
		// An image with an alpha channel is expected to fail with IOException rather than produce
		// bytes.
		assertThrows(IOException.class, () -> toolkit.convertToByteArray(new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB)));
	}

	@Test
	void closeReleasesTheEngine() {
		// close is expected to dispose the injected engine, after which its detection raises
		// FaceException.
		toolkit.close();
		assertThrows(FaceException.class, () -> toolkit.findFace(level()));
	}
}
