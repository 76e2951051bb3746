// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.face;

import com.biolive.LFISFaceMatching.struct.ErrorCode;

public class FaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public FaceException(ErrorCode code, String message) {
		super(message);
	}
}
