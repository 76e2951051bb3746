/*
 * Thrown by checkQuality when absolute yaw exceeds the configured threshold.
 */
package selvivia.face.services.matching.exception;

public class TooMuchYawException  extends Exception{
	private static final long serialVersionUID = 1L;
	
}
