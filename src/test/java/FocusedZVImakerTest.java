import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.NewImage;
import ij.process.ImageProcessor;

import org.junit.After;
import org.junit.Test;

/**
 * FocusedZVImaker as ImageJ runs it on the current image.
 */
public class FocusedZVImakerTest {

	@After
	public void tearDown() {
		WindowManager.setTempCurrentImage(null);
		WindowManager.closeAllWindows();
	}

	@Test
	public void keepsTheSharpSliceOfEachTimePoint() {
		// 4 z slices by 3 time points; in each time point one slice has sharp stripes, the others
		// the same stripes blurred or a flat field
		int[] sharp = {2, 4, 1};
		ImagePlus imp = NewImage.createByteImage("z", 32, 32, 12, NewImage.FILL_BLACK);
		imp.setDimensions(1, 4, 3);
		imp.setOpenAsHyperStack(true);
		imp.getCalibration().pixelWidth = 0.25;
		for (int t = 0; t < 3; t++) {
			for (int z = 1; z <= 4; z++) {
				ImageProcessor ip = imp.getStack().getProcessor(t * 4 + z);
				for (int x = 0; x < 32; x++)
					for (int y = 0; y < 32; y++)
						ip.set(x, y, (x / 4) % 2 == 0 ? 20 + t : 200);
				if (z == 3) {
					ip.setValue(90);
					ip.fill();
				} else if (z != sharp[t])
					ip.blurGaussian(2);
			}
		}
		WindowManager.setTempCurrentImage(imp);
		IJ.runPlugIn("FocusedZVImaker", "");
		WindowManager.setTempCurrentImage(null);

		ImagePlus ki = WindowManager.getCurrentImage();
		assertEquals(3, ki.getStackSize());
		assertEquals(0.25, ki.getCalibration().pixelWidth, 0);
		for (int t = 0; t < 3; t++)
			assertArrayEquals((byte[]) imp.getStack().getPixels(t * 4 + sharp[t]), (byte[]) ki.getStack().getPixels(t + 1));
	}
}
