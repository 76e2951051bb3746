/*
 * Thrown by findFace when detection returns more than one face.
 */
package selvivia.face.services.matching.exception;

public class TooManyFacesException extends Exception {
	private static final long serialVersionUID = 1L;

}
