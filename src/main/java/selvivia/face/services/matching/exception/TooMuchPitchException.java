/*
 * Unchecked; checkQuality throws it when absolute pitch exceeds the threshold.
 */
package selvivia.face.services.matching.exception;

public class TooMuchPitchException  extends RuntimeException{
	private static final long serialVersionUID = 1L;
	
}
