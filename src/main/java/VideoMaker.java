/*
 * Joins the first two open images side by side into a new RGB stack titled "ki". Each output slice
 * places frame i of the first image on the left and frame i of the second to its right, offset by
 * the first image's width.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.plugin.PlugIn;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

public class VideoMaker implements PlugIn {

	ImagePlus imp1, imp2;
	
	public void run(String arg) {
		
		int[] idk = WindowManager.getIDList();
		// getIDList returns null when no image is open.
		if(idk == null || idk.length < 2){
			IJ.error("VideoMaker", "Two images must be open");
			return;
		}
		
		for(int i = 0 ; i < idk.length ; i++){
			IJ.log("ID: " + idk[i]);
		}
		
		imp1 = WindowManager.getImage(idk[0]);
		imp2 = WindowManager.getImage(idk[1]);
		
		mode1();

	}

	// places the frames of the two images side by side
	private void mode1(){
		// The height comes from the first image only. The loop reads the second image at the same
		// coordinates, so it must be at least as large, and both must be RGB for the casts.
		ImageStack video = new ImageStack(imp1.getWidth() + imp2.getWidth(), imp1.getHeight());
		
		// Covers every slice of the first stack. The second stack needs at least that many slices.
		for(int i = 1 ; i <= imp1.getStack().getSize() ; i++){
			ImageProcessor processor = new ColorProcessor(video.getWidth(), video.getHeight());
			ColorProcessor c1 = (ColorProcessor) imp1.getStack().getProcessor(i);
			ColorProcessor c2 = (ColorProcessor) imp2.getStack().getProcessor(i);
			for(int y = 0 ; y < imp1.getHeight() ; y++){
				for(int x = 0 ; x < imp1.getWidth() ; x++){
					processor.set(x, y, c1.getPixel(x, y));
					processor.set(x + imp1.getWidth(), y, c2.getPixel(x, y));
				}
			}
			video.addSlice(processor);
		}
		ImagePlus ki = new ImagePlus("ki", video);
		ki.show();
	}

	private void mode2(){
		
	}
	
}
