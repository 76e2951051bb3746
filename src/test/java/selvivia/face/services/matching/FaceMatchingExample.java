/*
 * Runs the toolkit end to end from the command line: it opens a toolkit with a library path and
 * product key, finds the single face in the probe image, rejects it on pose or size, levels its
 * roll, prints its box and eyes, then scores the probe against a model built from the gallery
 * file's raw bytes. Engine refusals, including a refused licence, and each quality rejection end
 * the run with a printed message instead of a stack trace.
 */
package selvivia.face.services.matching;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What a caller writes. Arguments: libraryPath productKey galleryImage probeImage.
 */
public class FaceMatchingExample {
	public static void main(String[] args) throws Exception {
		// Try-with-resources closes the toolkit however the block ends. With fewer than four
		// arguments, args[...] throws ArrayIndexOutOfBoundsException, which no catch here takes.
		try (FaceMatchingToolkit toolkit = new FaceMatchingToolkit(args[0], args[1], new FaceMatchingConfig())) {
			byte[] gallery = Files.readAllBytes(new File(args[2]).toPath());
			BufferedImage probe = ImageIO.read(new File(args[3]));
			FaceInfo face = toolkit.findFace(probe);
			toolkit.checkQuality(face);
			// checkRoll takes angles measured on the original image, so it must run after
			// findFace. Its result replaces probe for scoring, while face and its eye points still
			// describe the unlevelled image.
			probe = toolkit.checkRoll(probe, face.getIsoQuality());
			CaraDTO cara = toolkit.convertToCara(face);
			System.out.println("face " + cara.getRequadre() + ", eyes " + cara.getUllEsquerre() + " " + cara.getUllDret());
			System.out.println("score: " + toolkit.getScore(toolkit.obtenirModel(gallery), List.of(probe)));
		} catch (FaceException e) {
			System.out.println("refused by the engine: " + e.getMessage());
		} catch (UnsupportedImageFormatException | FaceNotFoundException | TooManyFacesException | TooMuchYawException
				| TooMuchPitchException | TooMuchRollException | TooSmallFaceException e) {
			System.out.println("face rejected: " + e.getClass().getSimpleName());
		}
	}
}
