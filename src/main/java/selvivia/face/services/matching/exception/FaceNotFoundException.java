/*
 * Thrown by findFace when detection finds no face in the image.
 */
package selvivia.face.services.matching.exception;

public class FaceNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

}
