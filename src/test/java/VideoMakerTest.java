/*
 * Opens two RGB stacks as windows, runs VideoMaker and checks that the result, titled ki, holds
 * the first stack's frames on the left and the second's on the right. A second test runs it with
 * one window open, expecting an error and no result.
 */
import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.NewImage;

import org.junit.After;
import org.junit.Test;

/**
 * VideoMaker as ImageJ starts it, with two RGB stacks open.
 */
public class VideoMakerTest {

	@After
	public void tearDown() {
		WindowManager.closeAllWindows();
	}

	/** The code takes both stacks to be of one size. */
	static ImagePlus rgb(String title, int width, int seed) {
		ImagePlus imp = NewImage.createRGBImage(title, width, 8, 3, NewImage.FILL_BLACK);
		for (int s = 1; s <= 3; s++)
			for (int i = 0; i < width * 8; i++)
				imp.getStack().getProcessor(s).set(i % width, i / width, seed * 100000 + s * 1000 + i);
		// The stacks are shown so that WindowManager lists them for the plugin.
		imp.show();
		return imp;
	}

	@Test
	public void putsTheSecondImageBesideTheFirst() {
		ImagePlus first = rgb("first", 6, 1);
		ImagePlus second = rgb("second", 6, 2);
		IJ.runPlugIn("VideoMaker", "");

		ImagePlus ki = WindowManager.getImage("ki");
		// The result is 12 wide: the two 6-pixel-wide inputs side by side at the shared height of
		// 8.
		assertEquals(12, ki.getWidth());
		assertEquals(8, ki.getHeight());
		assertEquals(3, ki.getStackSize());
		for (int s = 1; s <= ki.getStackSize(); s++)
			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 6; x++)
					assertEquals(first.getStack().getProcessor(s).get(x, y), ki.getStack().getProcessor(s).get(x, y));
				for (int x = 0; x < 6; x++)
					assertEquals(second.getStack().getProcessor(s).get(x, y), ki.getStack().getProcessor(s).get(x + 6, y));
			}
	}

	@Test
	public void oneImageIsReported() {
		rgb("first", 6, 1);
		IJ.runPlugIn("VideoMaker", "");
		assertEquals("Two images must be open", IJ.getErrorMessage());
		assertNull(WindowManager.getImage("ki"));
	}
}
