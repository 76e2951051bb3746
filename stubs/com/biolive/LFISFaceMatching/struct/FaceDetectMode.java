// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.LFISFaceMatching.struct;

public enum FaceDetectMode {
	All
}
