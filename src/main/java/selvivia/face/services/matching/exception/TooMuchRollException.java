/*
 * Checked; checkQuality throws it when absolute roll exceeds rollMax.
 */
package selvivia.face.services.matching.exception;

public class TooMuchRollException  extends Exception{
	private static final long serialVersionUID = 1L;
	
}
