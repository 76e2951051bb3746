// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.face;

public class FaceInfo {
	private final CgtFace face;
	private final CgtEye eye;
	private final ISOQuality isoQuality;

	FaceInfo(CgtFace face, CgtEye eye, ISOQuality isoQuality) {
		this.face = face;
		this.eye = eye;
		this.isoQuality = isoQuality;
	}

	public CgtFace getFace() { return face; }
	public CgtEye getEye() { return eye; }
	public ISOQuality getIsoQuality() { return isoQuality; }
}
