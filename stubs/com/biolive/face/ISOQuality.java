// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.face;

/**
 * Pose angles in degrees.
 */
public class ISOQuality {
	private final float poseYawVal, posePitchVal, poseAngleRoll;

	ISOQuality(float poseYawVal, float posePitchVal, float poseAngleRoll) {
		this.poseYawVal = poseYawVal;
		this.posePitchVal = posePitchVal;
		this.poseAngleRoll = poseAngleRoll;
	}

	public float getPoseYawVal() { return poseYawVal; }
	public float getPosePitchVal() { return posePitchVal; }
	public float getPoseAngleRoll() { return poseAngleRoll; }
}
