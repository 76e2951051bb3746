/*
 * Thrown by findFace when the image passed to it is null.
 */
package selvivia.face.services.matching.exception;

public class UnsupportedImageFormatException extends Exception {
	private static final long serialVersionUID = 1L;

}
