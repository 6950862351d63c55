/*
 * Runs the BatchModeMainClass plugin over a temporary folder of saved stacks and checks what it
 * writes into the gauss_1.0 subfolder. Each test writes its inputs with stackWithRoi, then calls
 * runBatch, whose macro options answer the folder and sigma dialogs. Stdout is captured so the
 * closing message can be read.
 */
import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.io.FileSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Batch mode as ImageJ starts it, the folder and the sigma dialog answered by macro options.
 */
public class BatchModeMainClassTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String ROI = "20 200\n4 10\n36 10\n36 22\n4 22";

	PrintStream stdout = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		// Macro.getOptions answers only on a thread with this name prefix, so without it the
		// dialogs would ignore the options.
		Thread.currentThread().setName("Run$_BatchModeMainClassTest");
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		// Restores the real stdout and clears the options, so later tests neither print into this
		// buffer nor reuse the folder.
		System.setOut(stdout);
		Macro.setOptions(null);
	}

	/** Writes name+ext, the stack SMATest uses but with no ROI of its own, beside name.txt holding roi. */
	void stackWithRoi(String name, String ext, String roi) throws Exception {
		ImagePlus img = SMATest.stack();
		img.deleteRoi();
		new FileSaver(img).saveAsTiffStack(new File(tmp.getRoot(), name + ext).getPath());
		Files.write(new File(tmp.getRoot(), name + ".txt").toPath(), roi.getBytes());
	}

	void runBatch() {
		Macro.setOptions("images=[" + tmp.getRoot().getPath() + File.separator + "] sigma=1");
		IJ.runPlugIn("BatchModeMainClass", "");
	}

	@Test
	public void blurredStacksAndCentresLandInTheGaussFolder() throws Exception {
		stackWithRoi("cell", ".tif", ROI);
		// Writing both a .tif and a .tiff shows that either extension is processed.
		stackWithRoi("other", ".tiff", ROI);
		runBatch();

		File out = new File(tmp.getRoot(), "gauss_1.0");
		String[] names = out.list();
		Arrays.sort(names);
		assertEquals(Arrays.asList("cell.tif", "cell_c.txt", "other.tiff", "other_c.txt"), Arrays.asList(names));
		ImagePlus blurred = new ImagePlus(new File(out, "cell.tif").getPath());
		assertEquals(5, blurred.getStackSize());
		// (7,16) is the background pixel just left of the first square (x 8 to 10); after the blur
		// it lies strictly between the background 10 and 255.
		int edge = blurred.getStack().getProcessor(1).get(7, 16);
		assertTrue(edge > 10 && edge < 255);

		List<String> lines = Files.readAllLines(new File(out, "cell_c.txt").toPath());
		assertEquals("X\tY", lines.get(0));
		// the blur keeps the squares symmetric
		assertEquals(6, lines.size());
		for (int k = 0; k < 5; k++) {
			String[] xy = lines.get(k + 1).split("\t");
			// Centres are in calibrated units at 0.5 mm a pixel: the k-th square's centre pixel
			// (9+4k, 16) gives 4.5+2k and 8.
			assertEquals(4.5 + 2 * k, Double.parseDouble(xy[0]), 1e-6);
			assertEquals(8, Double.parseDouble(xy[1]), 1e-6);
		}
	}

	@Test
	public void anEmptyRoiFileIsReportedAndTheBatchGoesOn() throws Exception {
		stackWithRoi("a", ".tif", "");
		stackWithRoi("b", ".tif", ROI);
		runBatch();

		assertEquals("File structure is not valid", IJ.getErrorMessage());
		// Five rows below the header in b_c.txt show that b was still processed after a's empty
		// ROI file failed.
		assertEquals(6, Files.readAllLines(new File(tmp.getRoot(), "gauss_1.0" + File.separator + "b_c.txt").toPath()).size());
		assertTrue(printed.toString().trim().endsWith("FINISH :-)"));
	}
}
