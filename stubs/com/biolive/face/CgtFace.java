// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.face;

/**
 * The four corners of a face box.
 */
public class CgtFace {
	private final int ulx, uly, urx, ury, blx, bly, brx, bry;

	CgtFace(int ulx, int uly, int urx, int ury, int blx, int bly, int brx, int bry) {
		this.ulx = ulx;
		this.uly = uly;
		this.urx = urx;
		this.ury = ury;
		this.blx = blx;
		this.bly = bly;
		this.brx = brx;
		this.bry = bry;
	}

	public int getUlx() { return ulx; }
	public int getUly() { return uly; }
	public int getUrx() { return urx; }
	public int getUry() { return ury; }
	public int getBlx() { return blx; }
	public int getBly() { return bly; }
	public int getBrx() { return brx; }
	public int getBry() { return bry; }
}
