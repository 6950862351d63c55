/*
 * Drives the SMA frame without a user, using the stack built by stack() as the current image. The
 * reflective helpers reach its private controls: press fires a button, slide moves a scrollbar and
 * sends the event, and text reads a label. Macro options answer the file dialogs. Stdout is
 * captured to check the messages the frame prints on refusals.
 */
import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.NewImage;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SMA frame as ImageJ opens it (IJ.runPlugIn on the current image), its buttons pressed
 * through actionPerformed and its file dialogs answered by macro options.
 */
public class SMATest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SMA sma;
	ImagePlus imp;
	PrintStream stdout = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		// Macro.getOptions() answers only on a thread named so.
		Thread.currentThread().setName("Run$_SMATest");
		imp = stack();
		WindowManager.setTempCurrentImage(imp);
		// IJ.runPlugIn returns the plugin instance, so the test holds the open frame itself.
		sma = (SMA) IJ.runPlugIn("SMA", "");
		// Capturing starts after the frame is built, so only messages from the tests' own actions
		// are recorded.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		Macro.setOptions(null);
		WindowManager.setTempCurrentImage(null);
		// Unregisters the frame as an image listener before disposing it, so images from later
		// tests reach no disposed frame.
		ImagePlus.removeImageListener(sma);
		sma.dispose();
	}

	/** 5 slices, background 10, a 3x3 square of 255 centred at (9+4k, 16), 0.5 mm a pixel. */
	static ImagePlus stack() {
		ImagePlus img = NewImage.createByteImage("cell.tif", 40, 40, 5, NewImage.FILL_BLACK);
		for (int k = 0; k < 5; k++) {
			ImageProcessor ip = img.getStack().getProcessor(k + 1);
			ip.setValue(10);
			ip.fill();
			ip.setValue(255);
			// Pixels x 8+4k to 10+4k and y 15 to 17 form the square, whose centre pixel is (9+4k,
			// 16).
			ip.setRoi(8 + 4 * k, 15, 3, 3);
			ip.fill();
			ip.resetRoi();
		}
		img.getCalibration().pixelWidth = 0.5;
		img.getCalibration().pixelHeight = 0.5;
		img.getCalibration().setUnit("mm");
		// The polygon from (4,10) to (36,22) encloses all five squares; the last one ends at x 26.
		img.setRoi(new PolygonRoi(new int[] {4, 36, 36, 4}, new int[] {10, 10, 22, 22}, 4, Roi.POLYGON));
		return img;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	void press(String button) throws Exception {
		// The event's source is the component held in the named field, which is how
		// actionPerformed learns which button was pressed.
		sma.actionPerformed(new ActionEvent(field(sma, button), ActionEvent.ACTION_PERFORMED, ""));
	}

	void slide(String slider, int value) throws Exception {
		Scrollbar s = (Scrollbar) field(sma, slider);
		// Scrollbar.setValue sends no AdjustmentEvent, so the event is built and delivered by
		// hand.
		s.setValue(value);
		sma.adjustmentValueChanged(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
	}

	/** Presses button, answers its Save dialog with a file of that name and returns what it holds. */
	List<String> saved(String button, String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Macro.setOptions("save=[" + f.getPath() + "]");
		press(button);
		return Files.readAllLines(f.toPath());
	}

	String text(String label) throws Exception {
		return ((Label) field(sma, label)).getText();
	}

	/**
	 * Only buttons, labels and PictureBox icons are listed, in component order; other components
	 * are skipped.
	 */
	static List<String> texts(Container c) {
		List<String> out = new ArrayList<String>();
		for (Component k : c.getComponents()) {
			if (k instanceof Button) out.add(((Button) k).getLabel());
			if (k instanceof Label) out.add(((Label) k).getText());
			if (k instanceof PictureBox) out.add("icon");
		}
		return out;
	}

	@Test
	public void frameShowsFourStepsAndInitializeGuessesThresholds() throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Component c : sma.getComponents())
			titles.add(((String) field(c, "title")).trim());
		assertEquals(Arrays.asList("Step 1 - Initialize Image", "Step 2 - Set Thresholds",
				"Step 3 - Create a ROI", "Step 4 - Export Center of Mass Data"), titles);
		assertEquals(Arrays.asList("icon", "Use the polygon tool of ImageJ", "Open ROI", "Save ROI"),
				texts((Container) sma.getComponent(2)));
		assertEquals(Arrays.asList("Frame to Frame Distances", "Coordinates"), texts((Container) sma.getComponent(3)));

		assertEquals("cell.tif", text("curImgLabel"));
		// peak at the background 10, level 11 is the first below 40% of it; the median maximum is 255
		assertEquals("Lower: 11", text("LowerLabel"));
		assertEquals("Upper: 255", text("UpperLabel"));
		// Level 10 lies below the lower threshold and shows as grey (100,100,100); level 255 lies
		// inside the thresholds and does not.
		assertEquals(new Color(100, 100, 100), new Color(imp.getProcessor().getLut().getRGB(10)));
		assertNotEquals(new Color(100, 100, 100), new Color(imp.getProcessor().getLut().getRGB(255)));
	}

	@Test
	public void initializeRefusesWhatIsNoPlainStack() throws Exception {
		WindowManager.setTempCurrentImage(null);
		press("setImgButton");
		WindowManager.setTempCurrentImage(NewImage.createByteImage("one", 10, 10, 1, NewImage.FILL_BLACK));
		press("setImgButton");
		assertNull(field(sma, "imp"));
		ImagePlus hyper = NewImage.createByteImage("hyper", 10, 10, 4, NewImage.FILL_BLACK);
		hyper.setDimensions(1, 2, 2);
		hyper.setOpenAsHyperStack(true);
		WindowManager.setTempCurrentImage(hyper);
		press("setImgButton");
		assertNull(field(sma, "imp"));
		// One line is printed for each refusal: no image, a single slice, and a hyperstack.
		assertEquals("No image is opened\nThis is not a stack image\nThis is a hyperstack image. Please convert it to a standard stack image.",
				printed.toString().trim());
	}

	@Test
	public void slidersSwapWhenCrossedAndSeparateWhenEqual() throws Exception {
		// The maximum is moved to 5, below the minimum of 11, so the two values swap to 5 and 11
		// and level 7 is no longer grey.
		slide("maxSlider", 5);
		assertEquals("Lower: 5", text("LowerLabel"));
		assertEquals("Upper: 11", text("UpperLabel"));
		assertNotEquals(new Color(100, 100, 100), new Color(imp.getProcessor().getLut().getRGB(7)));
		// Setting the minimum equal to the maximum, 11, pushes the upper value to 12; at 255 and
		// 255 the lower value drops to 254 instead.
		slide("minSlider", 11);
		assertEquals("Lower: 11", text("LowerLabel"));
		assertEquals("Upper: 12", text("UpperLabel"));
		slide("maxSlider", 255);
		slide("minSlider", 255);
		assertEquals("Lower: 254", text("LowerLabel"));

		// Auto Threshold off: Initialize keeps the values the sliders set
		((Checkbox) field(sma, "autoThresholdCb")).setState(false);
		sma.itemStateChanged(null);
		slide("minSlider", 30);
		press("setImgButton");
		assertEquals("Lower: 30", text("LowerLabel"));
		assertEquals("Upper: 255", text("UpperLabel"));
	}

	@Test
	public void roiIsSavedAndOpenedAgain() throws Exception {
		// The ROI file holds the lower and upper thresholds on its first line, then one vertex per
		// line.
		assertEquals(Arrays.asList("11 255", "4 10", "36 10", "36 22", "4 22"), saved("saveButton", "cell.txt"));

		slide("minSlider", 40);
		imp.deleteRoi();
		Macro.setOptions("open=[" + new File(tmp.getRoot(), "cell.txt").getPath() + "]");
		press("openButton");
		// Opening the file restores the lower threshold of 11 over the slider's 40, and brings
		// back the deleted polygon.
		assertEquals("Lower: 11", text("LowerLabel"));
		assertEquals(4, imp.getRoi().getPolygon().npoints);
		assertEquals(36, imp.getRoi().getPolygon().xpoints[1]);

		File empty = tmp.newFile("empty.txt");
		Macro.setOptions("open=[" + empty.getPath() + "]");
		press("openButton");
		assertEquals("This is not a ROI file", IJ.getErrorMessage());

		imp.deleteRoi();
		Macro.setOptions("save=[" + new File(tmp.getRoot(), "none.txt").getPath() + "]");
		press("saveButton");
		assertTrue(printed.toString().trim().endsWith("No ROI is defined"));
	}

	@Test
	public void coordinatesAreExportedCalibrated() throws Exception {
		assertEquals(Arrays.asList("X\tY", "4.5\t8.0", "6.5\t8.0", "8.5\t8.0", "10.5\t8.0", "12.5\t8.0"), saved("coordButton", "cell_c.txt"));
	}

	@Test
	public void frameToFrameDistancesAreExported() throws Exception {
		// Consecutive squares are 4 pixels apart, which at 0.5 mm a pixel gives 2.0 mm; five
		// frames give four distances.
		assertEquals(Arrays.asList("Frame to Frame Distance (mm)", "2.0", "2.0", "2.0", "2.0"), saved("f2fDistanceBtn", "cell_d.txt"));
	}
}
