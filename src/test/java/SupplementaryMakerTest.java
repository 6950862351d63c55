/*
 * Runs the SupplementaryMaker plugin on a three-slice image, with a coordinate file that places
 * one point per slice. The macro options answer its dialog and the Open Coords dialog. The checks
 * cover the enlarged copy titled Big, or the source itself when keep is given, and the overlay of
 * discs and track.
 */
import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.NewImage;
import ij.gui.OvalRoi;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SupplementaryMaker as ImageJ runs it on the current image, its dialog and the Open Coords
 * dialog answered by macro options.
 */
public class SupplementaryMakerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File coords;

	@Before
	public void setUp() throws Exception {
		Thread.currentThread().setName("Run$_SupplementaryMakerTest");
		coords = tmp.newFile("cell_c.txt");
		// After the header there are three points: (4,4), (8,6) and (12,8). With multiplier 4,
		// these become (16,16), (32,24) and (48,32) in the enlarged image.
		Files.write(coords.toPath(), "X\tY\n4.0\t4.0\n8.0\t6.0\n12.0\t8.0".getBytes());
	}

	@After
	public void tearDown() {
		Macro.setOptions(null);
		WindowManager.setTempCurrentImage(null);
		WindowManager.closeAllWindows();
	}

	/** 3 slices of 16x16 in two levels, 0 and 200, with a small ROI. */
	ImagePlus run(String options) {
		ImagePlus imp = NewImage.createByteImage("cell", 16, 16, 3, NewImage.FILL_BLACK);
		for (int s = 1; s <= 3; s++) {
			ImageProcessor ip = imp.getStack().getProcessor(s);
			ip.setValue(200);
			// Slice s has a band of 200 at x 4s to 4s+3, so each slice differs and the enlarged
			// copy can be checked by position.
			ip.fill(new Roi(4 * s, 0, 4, 16));
		}
		imp.setRoi(2, 2, 3, 3);
		WindowManager.setTempCurrentImage(imp);
		// These options set an enlargement factor of 4, a red pointer 30 wide, a yellow track and
		// the coordinate file; each test adds the mode and the checkboxes.
		Macro.setOptions("multiplier=4 pointer's=red pointer's_0=30 track's=yellow open=[" + coords.getPath() + "] " + options);
		IJ.runPlugIn("SupplementaryMaker", "");
		return imp;
	}

	static Set<Integer> levels(ImagePlus imp) {
		Set<Integer> out = new HashSet<Integer>();
		for (int s = 1; s <= imp.getStackSize(); s++)
			for (byte b : (byte[]) imp.getStack().getPixels(s))
				out.add(b & 0xff);
		return out;
	}

	static void assertDiscsAndTrack(Overlay ov) {
		// Three discs and two polylines make five overlay elements.
		assertEquals(5, ov.size());
		int discs = 0;
		for (int i = 0; i < ov.size(); i++) {
			Roi r = ov.get(i);
			if (r instanceof OvalRoi) {
				discs++;
				assertEquals(30, r.getFloatWidth(), 0);
			} else
				assertEquals(Roi.POLYLINE, r.getType());
		}
		assertEquals(3, discs);
		// slice 1 has its disc only, at x 4*4; slice 3 the track through all three points, to x 12*4
		assertEquals(1, ov.get(0).getPosition());
		// The disc is 30 wide, centred at 4*4 = 16, so its left edge is at 16 - 15 = 1.
		assertEquals(16 - 15, ov.get(0).getXBase(), 0);
		assertEquals(3, ov.get(4).getPosition());
		assertEquals(3, ov.get(3).getPolygon().npoints);
		assertEquals(48, ov.get(3).getPolygon().xpoints[2], 0);
	}

	@Test
	public void enlargesWithTheChosenInterpolationAndDrawsTheTrack() {
		assertEquals(3, run("mode=BILINEAR track").getStack().size());
		ImagePlus big = WindowManager.getImage("Big");
		assertEquals(64, big.getWidth());
		assertEquals(64, big.getHeight());
		assertEquals(3, big.getStackSize());
		// With bilinear interpolation, more than the two source levels 0 and 200 appear.
		assertTrue(levels(big).size() > 2);
		assertDiscsAndTrack(big.getOverlay());
		big.close();

		run("mode=NONE track");
		big = WindowManager.getImage("Big");
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 200)), levels(big));
		// the whole frame is enlarged, not the ROI: slice 3 is 200 from x 12 on
		assertEquals(200, big.getStack().getProcessor(3).get(56, 32));
	}

	@Test
	public void aMissingCoordinateFileIsReported() {
		coords.delete();
		run("mode=NONE track");
		assertTrue(IJ.getErrorMessage().contains(coords.getName()));
		// When the coordinate file is missing, no enlarged image is created.
		assertNull(WindowManager.getImage("Big"));
	}

	@Test
	public void keepImageStartsAnOverlayWhereThereIsNone() {
		ImagePlus imp = run("mode=NONE track keep");
		// With keep, the source stays 16 pixels wide and gets the overlay itself.
		assertEquals(16, imp.getWidth());
		assertDiscsAndTrack(imp.getOverlay());
	}
}
