/*
 * Batch-processes a chosen folder. It asks for a Gaussian sigma and creates a subfolder named
 * after that sigma. It then passes each TIFF in the folder to ImgCoord, whose constructor blurs,
 * measures and saves that file.
 */
import ij.IJ;
import ij.gui.GenericDialog;
import ij.io.DirectoryChooser;
import ij.plugin.PlugIn;

import java.io.File;
import java.util.Vector;

public class BatchModeMainClass implements PlugIn {

	double gaussBlur = 1;
	/**
	 * Concatenating the double gives "gauss_1.0" for the default; run rebuilds this name from the
	 * sigma entered in the dialog.
	 */
	String subFolder = "gauss_"+gaussBlur;
	Vector<ImgCoord> kepek;
	
	public void run(String arg) {
		
		DirectoryChooser dc = new DirectoryChooser("Images");
		
		// if user canceled dialog 
		if(dc.getDirectory() == null) return;
		
		// get parameter from dialog
		GenericDialog gd = new GenericDialog("Addjda meg a Ga\u00fast");
		gd.addNumericField("sigma: ", gaussBlur, 1);
		gd.showDialog();
		// if user canceled dialog 
		if(gd.wasCanceled())
			return;
		
		gaussBlur = gd.getNextNumber();
		// set new subFolder name
		subFolder = "gauss_"+gaussBlur;
		
		kepek = new Vector<ImgCoord>();
		
		File folder = new File(dc.getDirectory());
		
		File[] listOfFiles = folder.listFiles();
		
		File theDir = new File(dc.getDirectory() + subFolder);
		if (!theDir.exists()) {
		    boolean result = theDir.mkdir();  
		     if(result){    
		       IJ.log("DIR created");
		     }
		} else
			IJ.log("DIR exist");
		
		for (File file : listOfFiles) {
			// This is a substring test, so ".tiff" names and names with ".tif" in the middle also
			// match.
			if( file.getName().contains(".tif") )
				kepek.add(new ImgCoord(file, dc.getDirectory() + subFolder, gaussBlur));
			
		}
		
		IJ.log("FINISH :-)");
		
	}
	
}
