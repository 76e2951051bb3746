/*
 * Wraps a FaceMatching engine, licensed either locally by product key or through a remote license,
 * to detect a single face, check its pose and size, straighten its roll and score probe images
 * against a gallery. A typical flow calls findFace to get a FaceInfo, then checkQuality against
 * the shared FaceMatchingConfig, then checkRoll on the image, and then getScore or obtenirModel.
 * The engine lives as long as the object and close disposes it, so using the toolkit in
 * try-with-resources releases it.
 */
package selvivia.face.services.matching;

import selvivia.face.services.matching.dto.CaraDTO;
import selvivia.face.services.matching.exception.FaceNotFoundException;
import selvivia.face.services.matching.exception.TooManyFacesException;
import selvivia.face.services.matching.exception.TooMuchPitchException;
import selvivia.face.services.matching.exception.TooMuchRollException;
import selvivia.face.services.matching.exception.TooMuchYawException;
import selvivia.face.services.matching.exception.TooSmallFaceException;
import selvivia.face.services.matching.exception.UnsupportedImageFormatException;

import com.biolive.LFISFaceMatching.struct.ErrorCode;
import com.biolive.LFISFaceMatching.struct.FaceDetectMode;
import com.biolive.face.CgtFace;
import com.biolive.face.FaceException;
import com.biolive.face.FaceInfo;
import com.biolive.face.FaceMatching;
import com.biolive.face.FaceModel;
import com.biolive.face.ISOQuality;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaceMatchingToolkit implements AutoCloseable {
	private final static Logger LOG = LoggerFactory
			.getLogger(FaceMatchingToolkit.class);

	/**
	 * Created once by the constructor; every detection, model and match call goes through it.
	 */
	private FaceMatching faceMatching;
	private FaceMatchingConfig config;
	
	/**
	 * Replaces the thresholds that checkQuality and needRotation read; config must be non-null
	 * because its getters are called right away for logging.
	 */
	public void setConfig(FaceMatchingConfig config) {
		this.config = config;
		LOG.info("created faceMatchingController(yawThreshold: {},pitchThreshold: {},rollMax: {},rollMin {}, minEyeDistance: {})",
				config.getYawThreshold(), 
				config.getPitchThreshold(), 
				config.getRollMax(), 
				config.getRollMin(), 
				config.getMinEyeDistance());

	}
	public FaceMatchingToolkit(String libraryPath,String productKey, FaceMatchingConfig config) throws FaceException, IOException {
		this.faceMatching = getFaceMatching(libraryPath,productKey);
		setConfig(config);
	}
	
	/**
	 * Remote-license mode; a null or empty uniqueId is replaced by a random UUID before the
	 * license request.
	 */
	public FaceMatchingToolkit(String libraryPath,String host, int port, String user, String password, String uniqueId, FaceMatchingConfig config) throws FaceException, IOException {
		this.faceMatching = getFaceMatching(libraryPath, host, port, user, password, uniqueId);
		setConfig(config);
	}
	
	
	
	/**
	 * Decodes a stored model, such as one produced by obtenirModel, and then scores the probes
	 * against it.
	 */
	public int getScore(byte[] gallery, Collection<BufferedImage> probe) throws FaceException, IOException {
			
		return getScore(this.faceMatching.DecodeModel(gallery),probe);
	}

	/**
	 * Folds every probe into one live model by feeding the previous model back to BuildModel, so
	 * several frames accumulate. With an empty collection, liveModel is still null when it reaches
	 * Match.
	 */
	public int getScore(FaceModel gallery, Collection<BufferedImage> probe) throws FaceException {
		FaceModel liveModel = null;
		for (BufferedImage p : probe)
			liveModel = this.faceMatching.BuildModel(liveModel, p);
		return this.faceMatching.Match(liveModel, gallery);

	}
	
	/**
	 * Rebuilds the gallery model from the image on every call.
	 */
	public int getScore(BufferedImage gallery, Collection<BufferedImage> probe) throws FaceException {
		FaceModel dbModel = this.faceMatching.BuildModel(null, gallery);
		return getScore(dbModel,probe);
	}
	
	
	
	
	private FaceMatching getFaceMatching(String libraryPath, String host, int port,
			String user, String password, String uniqueId) throws FaceException {
		
		FaceMatching ret = null;
		if (null == uniqueId || "".equals(uniqueId))
			uniqueId = UUID.randomUUID().toString();
		LOG.info("FRP:Remote(host: {},port: {},user: {},uniqueId: {})", host, port, user, uniqueId);
		try {
			// Set before the instance is requested, so the property is already present when
			// GetRemoteLicenseInstance runs.
			System.setProperty("CGTFace_LIBRARY_PATH", libraryPath);
			ret = FaceMatching.GetRemoteLicenseInstance(host, port, user, password, uniqueId);
			String version = ret.GetAlgVersion();
			LOG.info("version: {}", version);
			String name = ret.GetAlgName();
			LOG.info("name: {}", name);
		} catch (RuntimeException ex) {
			throw new FaceException(ErrorCode.None, ex.getMessage());
		}
		return ret;
	}

	private FaceMatching getFaceMatching(String libraryPath,String productKey) throws FaceException {
		
		FaceMatching ret = null;
		LOG.info("FRP:Local");
		try {
			System.setProperty("CGTFace_LIBRARY_PATH", libraryPath);
			ret = FaceMatching.GetInstance(productKey);
			String version = ret.GetAlgVersion();
			LOG.info("version: {}", version);
			String name = ret.GetAlgName();
			LOG.info("name: {}", name);
		} catch (FaceException  ex) {
			throw  ex;
		} catch (RuntimeException ex) {
			throw new FaceException(ErrorCode.None, ex.getMessage());
		}
		return ret;
	}
	
	/**
	 * Returns the only detected face. A null image, for example from ImageIO.read when no reader
	 * fits, raises UnsupportedImageFormatException. Zero faces raise FaceNotFoundException, and
	 * two or more raise TooManyFacesException.
	 */
	public FaceInfo findFace(BufferedImage image) throws FaceException, UnsupportedImageFormatException, FaceNotFoundException, TooManyFacesException {
		if (null==image)
			throw new UnsupportedImageFormatException();
		Collection<FaceInfo> fi = this.faceMatching.FaceDetectByImage(image,FaceDetectMode.All);
		if (fi.isEmpty())
			throw new FaceNotFoundException();
		if (fi.size() > 1)
			throw new TooManyFacesException();
		return fi.iterator().next();
	}
	
	

	/**
	 * Checks run in the order yaw, pitch, roll, eye distance, and stop at the first failure. Each
	 * limit is exclusive: yaw 7.5 against threshold 7.5 passes, while 7.6 fails. Roll is tested
	 * against rollMax here. For eye distance, left x 100 and right x 140 give 40, which is below
	 * the default 50, so TooSmallFaceException is thrown.
	 */
	public void checkQuality(FaceInfo fi) throws TooMuchYawException, 
												TooMuchPitchException, 
												TooMuchRollException, 
												TooSmallFaceException {
		if (Math.abs(fi.getIsoQuality().getPoseYawVal()) > config.getYawThreshold()){
			throw new TooMuchYawException();
		}
		if (Math.abs(fi.getIsoQuality().getPosePitchVal()) > config.getPitchThreshold()){
			throw new TooMuchPitchException();
		}
		if (Math.abs(fi.getIsoQuality().getPoseAngleRoll()) > config.getRollMax()){
			throw new TooMuchRollException();
		}
		if (Math.abs(fi.getEye().getXleft() - fi.getEye().getXright()) < config.getMinEyeDistance())
			throw new TooSmallFaceException();
	}
	
	/**
	 * Encodes the image as JPEG; ImageIO.write returns false when no writer accepts the image
	 * type, and that result becomes an IOException.
	 */
	public byte[] convertToByteArray(BufferedImage image) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (!ImageIO.write(image, "jpg", baos))
			throw new IOException("no jpg writer for image type " + image.getType());
		return baos.toByteArray();
	}
	
	@Override
	public void close() {
		if (null != this.faceMatching)
			this.faceMatching.Dispose();
	}
	/**
	 * If ImageIO cannot decode the bytes, it returns null and that null is passed to BuildModel.
	 */
	public byte[] obtenirModel(byte[] faceImage) throws FaceException, IOException {
		return obtenirModel(ImageIO.read(new ByteArrayInputStream(faceImage)));
	}
	/**
	 * Builds a single-image model and serializes it into bytes that getScore(byte[], ...) can
	 * decode later.
	 */
	public byte[] obtenirModel(BufferedImage gallery) throws FaceException, IOException{
		FaceModel dbModel = this.faceMatching.BuildModel(null, gallery);
		return this.faceMatching.EncodeModel(dbModel);
	}

	/**
	 * Rotates by the negated roll to level the face. Roll 8 with rollMin 3 rotates by -8 degrees,
	 * while roll 2 returns the same image object untouched.
	 */
	public BufferedImage checkRoll(BufferedImage probe, ISOQuality isoQuality) {
		if (needRotation(isoQuality.getPoseAngleRoll()))
			probe = rotateImageByDegrees(probe, -isoQuality.getPoseAngleRoll());
		return probe;
	}
	
	/**
	 * Enlarges the canvas so the rotated image fits. For a 100x50 image at 90 degrees, sin 1 and
	 * cos near 0 give 50x100. The result is always TYPE_3BYTE_BGR, and corners the source does not
	 * cover stay black.
	 */
	public BufferedImage rotateImageByDegrees(BufferedImage img, double angle) {

	    double rads = Math.toRadians(angle);
	    double sin = Math.abs(Math.sin(rads)), cos = Math.abs(Math.cos(rads));
	    int w = img.getWidth();
	    int h = img.getHeight();
	    int newWidth = (int) Math.floor(w * cos + h * sin);
	    int newHeight = (int) Math.floor(h * cos + w * sin);

	    BufferedImage rotated = new BufferedImage(newWidth, newHeight,BufferedImage.TYPE_3BYTE_BGR);
	    Graphics2D g2d = rotated.createGraphics();
	    AffineTransform at = new AffineTransform();
	    // Centres the original inside the larger canvas before rotating about its own centre;
	    // integer division can leave it half a pixel off.
	    at.translate((newWidth - w) / 2, (newHeight - h) / 2);

	    int x = w / 2;
	    int y = h / 2;

	    at.rotate(rads, x, y);
	    g2d.setTransform(at);
	    g2d.drawImage(img, 0, 0, null);
	    g2d.dispose();

	    return rotated;
	}
	
	/**
	 * Strictly greater than: a roll exactly equal to rollMin is not rotated.
	 */
	public boolean needRotation(float poseAngleRoll) {
		return Math.abs(poseAngleRoll) > config.getRollMin();
	}
	
	
	/**
	 * Builds an axis-aligned box from the upper-left corner, with width taken from the upper x
	 * coordinates and height from the left y coordinates; the bottom-right corner is ignored.
	 * Example: ul (10,20), ur (110,22) and bl (12,150) give Rectangle(10,20,100,130).
	 */
	public CaraDTO convertToCara(FaceInfo segment) {
		LOG.info("faceInfo{ulx:{},uly:{},urx:{},ury:{},blx:{},bly:{},brx:{},bry:{}}", segment.getFace().getUlx(),
                segment.getFace().getUly(),
                segment.getFace().getUrx(),
                segment.getFace().getUry(),
                segment.getFace().getBlx(),
                segment.getFace().getBly(),
                segment.getFace().getBrx(),
                segment.getFace().getBry());
		CgtFace cara = segment.getFace();
        int oriLeft = cara.getUlx();
        int oriTop  = cara.getUly();
        int oriW    = cara.getUrx() - cara.getUlx(); // width
        int oriH    = cara.getBly() - cara.getUly(); // height
        return new CaraDTO(new Rectangle(oriLeft,
                oriTop,
                oriW,
                oriH),
                new Point(segment.getEye().getXleft(), segment.getEye().getYleft()),
                new Point(segment.getEye().getXright(), segment.getEye().getYright()));

	}

}
