/*
 * Thrown by checkQuality when the horizontal eye distance falls below minEyeDistance.
 */
package selvivia.face.services.matching.exception;

public class TooSmallFaceException  extends Exception{
	private static final long serialVersionUID = 1L;
	
}
