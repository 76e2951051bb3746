// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.face;

/**
 * The mean grey levels of the images folded in so far, on a 16x16 grid, and how many they are.
 */
public class FaceModel {
	final float[] grey;
	final int count;

	FaceModel(float[] grey, int count) {
		this.grey = grey;
		this.count = count;
	}
}
