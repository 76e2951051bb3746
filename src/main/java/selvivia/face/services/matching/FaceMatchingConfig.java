/*
 * Holds the tunable limits for face pose and face size checks, with defaults that any setter can
 * replace. The toolkit compares absolute yaw and pitch against their thresholds. It compares
 * absolute roll against rollMax to reject an image and against rollMin to decide whether to rotate
 * it. It compares the horizontal eye gap against minEyeDistance.
 */
package selvivia.face.services.matching;

public class FaceMatchingConfig {
	private double yawThreshold = 7.5;
	private double pitchThreshold = 7.5;
	private double rollMax = 10.0;
	private double rollMin = 3.0;
	/**
	 * Compared with the absolute difference of the two eye x coordinates only.
	 */
	private int minEyeDistance = 50;

	
	public double getYawThreshold() {
		return yawThreshold;
	}
	public void setYawThreshold(double yawThreshold) {
		this.yawThreshold = yawThreshold;
	}
	public double getPitchThreshold() {
		return pitchThreshold;
	}
	public void setPitchThreshold(double pitchThreshold) {
		this.pitchThreshold = pitchThreshold;
	}
	public double getRollMax() {
		return rollMax;
	}
	public void setRollMax(double rollMax) {
		this.rollMax = rollMax;
	}
	public double getRollMin() {
		return rollMin;
	}
	public void setRollMin(double rollMin) {
		this.rollMin = rollMin;
	}
	public int getMinEyeDistance() {
		return minEyeDistance;
	}
	public void setMinEyeDistance(int minEyeDistance) {
		this.minEyeDistance = minEyeDistance;
	}
}
