// Stand-in for the vendor's licensed face engine, which no registry serves: not the real SDK.
// Its licence checks refuse every product key and every licence server, so no instance is handed
// out. The engine computes plainly from the pixels it is given; it is no face recogniser.
package com.biolive.face;

import com.biolive.LFISFaceMatching.struct.ErrorCode;
import com.biolive.LFISFaceMatching.struct.FaceDetectMode;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

public class FaceMatching {
	private static final int GRID = 16;
	private static final int MODEL_BYTES = 4 + GRID * GRID * 4;
	private static final int BACKGROUND = 200;
	private static final int VERY_DARK = 60;

	private boolean disposed;

	private FaceMatching() {
	}

	/**
	 * There is no valid product key for the stand-in: every key is refused.
	 */
	public static FaceMatching GetInstance(String productKey) throws FaceException {
		throw new FaceException(ErrorCode.None, "licence refused: no product key is valid for this engine");
	}

	/**
	 * Stands in for the licence server, which refuses every client; no network call is made.
	 */
	public static FaceMatching GetRemoteLicenseInstance(String host, int port, String user, String password, String uniqueId) {
		throw new IllegalStateException("licence refused by the server at " + host + ":" + port);
	}

	public String GetAlgVersion() {
		return "0.1";
	}

	public String GetAlgName() {
		return "face engine stand-in";
	}

	public void Dispose() {
		disposed = true;
	}

	/**
	 * A face is a 4-connected region darker than the background that holds very dark pixels (the
	 * eyes) on both sides of its box's vertical centre line.
	 */
	public Collection<FaceInfo> FaceDetectByImage(BufferedImage image, FaceDetectMode mode) throws FaceException {
		checkOpen();
		int w = image.getWidth(), h = image.getHeight();
		int[] lum = new int[w * h];
		for (int p = 0; p < lum.length; p++)
			lum[p] = luminance(image.getRGB(p % w, p / w));
		boolean[] seen = new boolean[lum.length];
		List<FaceInfo> faces = new ArrayList<>();
		for (int start = 0; start < lum.length; start++) {
			if (seen[start] || lum[start] >= BACKGROUND)
				continue;
			int minX = w, minY = h, maxX = 0, maxY = 0;
			List<Integer> veryDark = new ArrayList<>();
			Deque<Integer> todo = new ArrayDeque<>();
			seen[start] = true;
			todo.push(start);
			while (!todo.isEmpty()) {
				int p = todo.pop(), x = p % w, y = p / w;
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				if (lum[p] < VERY_DARK)
					veryDark.add(p);
				int[] next = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1 };
				for (int q : next)
					if (q >= 0 && !seen[q] && lum[q] < BACKGROUND) {
						seen[q] = true;
						todo.push(q);
					}
			}
			FaceInfo face = toFace(minX, minY, maxX, maxY, veryDark, w);
			if (face != null)
				faces.add(face);
		}
		return faces;
	}

	private static FaceInfo toFace(int minX, int minY, int maxX, int maxY, List<Integer> veryDark, int w) {
		double centreX = (minX + maxX) / 2.0, centreY = (minY + maxY) / 2.0;
		// sum of x, sum of y and count of the very dark pixels on each side of the centre line
		double[] left = new double[3], right = new double[3];
		for (int p : veryDark) {
			double[] side = p % w < centreX ? left : p % w > centreX ? right : null;
			if (side != null) {
				side[0] += p % w;
				side[1] += p / w;
				side[2]++;
			}
		}
		if (left[2] == 0 || right[2] == 0)
			return null;
		double lx = left[0] / left[2], ly = left[1] / left[2];
		double rx = right[0] / right[2], ry = right[1] / right[2];
		float roll = (float) Math.toDegrees(Math.atan2(ry - ly, rx - lx));
		float yaw = (float) (90 * ((lx + rx) / 2 - centreX) / ((maxX - minX) / 2.0));
		float pitch = (float) (90 * ((ly + ry) / 2 - centreY) / (Math.max(maxY - minY, 1) / 2.0));
		return new FaceInfo(new CgtFace(minX, minY, maxX, minY, minX, maxY, maxX, maxY),
				new CgtEye((int) Math.round(lx), (int) Math.round(ly), (int) Math.round(rx), (int) Math.round(ry)),
				new ISOQuality(yaw, pitch, roll));
	}

	/**
	 * The image's mean grey levels on a 16x16 grid; with a previous model, the mean of every image
	 * folded in so far.
	 */
	public FaceModel BuildModel(FaceModel previous, BufferedImage image) throws FaceException {
		checkOpen();
		if (null == image)
			throw new FaceException(ErrorCode.None, "no image to build a model from");
		int w = image.getWidth(), h = image.getHeight();
		float[] grey = new float[GRID * GRID];
		for (int c = 0; c < grey.length; c++) {
			int x0 = c % GRID * w / GRID, x1 = Math.max(x0 + 1, (c % GRID + 1) * w / GRID);
			int y0 = c / GRID * h / GRID, y1 = Math.max(y0 + 1, (c / GRID + 1) * h / GRID);
			float sum = 0;
			for (int y = y0; y < y1; y++)
				for (int x = x0; x < x1; x++)
					sum += luminance(image.getRGB(x, y));
			grey[c] = sum / ((x1 - x0) * (y1 - y0));
		}
		if (null == previous)
			return new FaceModel(grey, 1);
		for (int c = 0; c < grey.length; c++)
			grey[c] = (previous.grey[c] * previous.count + grey[c]) / (previous.count + 1);
		return new FaceModel(grey, previous.count + 1);
	}

	/**
	 * 100 less the mean absolute grey difference scaled to 100: the same image scores 100.
	 */
	public int Match(FaceModel a, FaceModel b) throws FaceException {
		checkOpen();
		if (null == a || null == b)
			throw new FaceException(ErrorCode.None, "no model to match");
		double diff = 0;
		for (int c = 0; c < GRID * GRID; c++)
			diff += Math.abs(a.grey[c] - b.grey[c]);
		return (int) Math.round(100 - diff / (GRID * GRID) * 100 / 255);
	}

	public byte[] EncodeModel(FaceModel model) throws FaceException {
		checkOpen();
		ByteBuffer bytes = ByteBuffer.allocate(MODEL_BYTES).putInt(model.count);
		for (float g : model.grey)
			bytes.putFloat(g);
		return bytes.array();
	}

	public FaceModel DecodeModel(byte[] encoded) throws FaceException {
		checkOpen();
		if (encoded.length != MODEL_BYTES)
			throw new FaceException(ErrorCode.None, "not an encoded model: " + encoded.length + " bytes");
		ByteBuffer bytes = ByteBuffer.wrap(encoded);
		int count = bytes.getInt();
		float[] grey = new float[GRID * GRID];
		for (int c = 0; c < grey.length; c++)
			grey[c] = bytes.getFloat();
		return new FaceModel(grey, count);
	}

	private void checkOpen() throws FaceException {
		if (disposed)
			throw new FaceException(ErrorCode.None, "the engine has been disposed");
	}

	private static int luminance(int rgb) {
		return (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000;
	}
}
