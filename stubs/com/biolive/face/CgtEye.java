// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
package com.biolive.face;

public class CgtEye {
	private final int xleft, yleft, xright, yright;

	CgtEye(int xleft, int yleft, int xright, int yright) {
		this.xleft = xleft;
		this.yleft = yleft;
		this.xright = xright;
		this.yright = yright;
	}

	public int getXleft() { return xleft; }
	public int getYleft() { return yleft; }
	public int getXright() { return xright; }
	public int getYright() { return yright; }
}
