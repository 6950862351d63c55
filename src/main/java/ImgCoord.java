/*
 * Loads one TIFF stack and optionally blurs every slice. It reads an intensity window and a
 * polygon from a matching text file. It then writes the per-slice weighted centres of mass inside
 * that polygon, plus the blurred stack, into the output folder. The constructor runs these steps
 * in order: openRoi must set the ROI before exportCoord runs, and exportCoord asks getCoord for
 * one Coord per slice, each computed by CenterOfMass.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.FileSaver;
import ij.measure.Calibration;
import ij.plugin.filter.GaussianBlur;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class ImgCoord {
	public ImagePlus imp;
	/**
	 * The intensity window comes from the first line of the ROI file and sets the weight ramp in
	 * CenterOfMass.
	 */
	int minValue, maxValue;
	String coordinatak, fileki;
	
	/**
	 * For a source cell.tif, the coordinates go to cell_c.txt in mappa and the ROI is read from
	 * cell.txt beside the source. The saved stack keeps the source name.
	 */
	public ImgCoord(File file, String mappa, double gauss) {
		imp = new ImagePlus(file.getPath());
		
		GaussianBlur gb = new GaussianBlur();
		// A sigma of zero or below leaves the pixels as loaded.
		if(gauss > 0) {
			for(int i = 1 ; i <= imp.getStackSize() ; i++) {
				ImageProcessor ip = imp.getStack().getProcessor(i);
				gb.blurGaussian(ip, gauss, gauss, 0.02);
			}
		}
		
		// S: Save Coordinates
		coordinatak = mappa + File.separator + file.getName().replaceAll("\\.tiff?", "_c.txt");
		// S: Save stack
		fileki = mappa + File.separator + file.getName();
		// M: process
		openRoi(file.getPath().replaceAll("\\.tiff?", ".txt"));
		// S: Save Coordinates
		exportCoord();
		// S: Save stack
		FileSaver fs = new FileSaver(imp);
		// The stack is saved even when reading the ROI file failed, so the blurred stack is
		// written either way.
		fs.saveAsTiffStack(fileki);
	}
	
	/**
	 * Expects a first line "min max", then one "x y" vertex per line, split on single spaces. On a
	 * format error only a message is shown and the image gets no ROI, so exportCoord then writes
	 * nothing.
	 */
	private void openRoi(String filename){
		try {
	        BufferedReader br = new BufferedReader(new FileReader(filename));
	        Vector<String> lines = new Vector<String>();
	        String line;
	        line = br.readLine();
	        if(line != null){
	        	String[] val = line.split(" ");
	        	 minValue = Integer.parseInt(val[0]);
	        	 maxValue = Integer.parseInt(val[1]);
	        } else {
	        	br.close();
	        	throw new NumberFormatException();
	        }
	        line = br.readLine();
	        while (line != null) {
	        	lines.add(line);
	        	line = br.readLine();	        	
	        }
	        if(lines.size() == 0){
	        	br.close();
	        	throw new NumberFormatException();
	        }
	        
	        int[] xP = new int[lines.size()];
	        int[] yP = new int[lines.size()];
	        String[] val = null;
	        for(int i = 0 ; i < lines.size() ; i++) {
	        	line = lines.get(i);
	        	val = line.split(" ");
	        	xP[i] = Integer.parseInt(val[0]);
	        	yP[i] = Integer.parseInt(val[1]);
	        }
	        PolygonRoi pR = new PolygonRoi(xP, yP, xP.length, PolygonRoi.POLYGON);
	        imp.setRoi(pR);
	     
	        br.close();
	        
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			IJ.error("File structure is not valid");
			
		} catch (FileNotFoundException e) {
			IJ.error(e.getMessage());
			return;
			
		} catch (IOException e) {
			IJ.error(e.getMessage());
			return;
		}
	}
	
	private void exportCoord(){
		try {

			// Without a ROI nothing is written, so an earlier file stays as it is.
			Coord[] CoM = getCoord();
			if (CoM == null)
				return;
			BufferedWriter bw = new BufferedWriter(new FileWriter(coordinatak));

			bw.write("X\tY");
			// One header line, then one row per slice.
			for(int j = 0; j < CoM.length ; j++){
				bw.newLine();
				bw.write("" + CoM[j].xK + "\t" + CoM[j].yK);
			}
			bw.close();
		} catch (IOException e) {
			IJ.error("ajjaj", e.getMessage());
		}
	}
	
	private Coord[] getCoord(){
		ImageStack stk=imp.getStack();
		Roi r=imp.getRoi();
		if (r==null) {
			IJ.showMessage("No Roi");
			return null;
		}

		if (r.getType()!=Roi.POLYGON) {
			IJ.showMessage("This is not a Polygon!");
			return null;
		}
		// The mask covers only the ROI's bounding box, so rt supplies its offset within the image.
		// One mask serves every slice.
		ImageProcessor iP2=r.getMask();
		
		byte[] maskArray=(byte[])iP2.getPixels();
		final int width=iP2.getWidth();
		final int height=iP2.getHeight();
		ImageProcessor iP=imp.getProcessor();
		Rectangle rt=iP.getRoi();

		Coord[] CoM=new Coord[stk.getSize()];
		for (int i=1; i<=stk.getSize();i++) {
			iP=stk.getProcessor(i);

			CoM[i-1]=CenterOfMass(iP, maskArray, rt, height, width);		
		}		

		return CoM;
	}
	
private Coord CenterOfMass(final ImageProcessor iP, byte[] mask, Rectangle rt, int Height, int Width){
		
		Calibration cbn=imp.getCalibration();
		Vector<Pixel> pixels = new Vector<Pixel>();
		int Count=0;
		for(int y=0; y < Height; y++){
			for(int x=0; x < Width; x++, Count++){		
				if(mask[Count]!=0){
					// Count runs row by row over the mask, one byte per bounding-box pixel.
					pixels.add(new Pixel(x+rt.x, y+rt.y, iP.get(x+rt.x, y+rt.y)));
				}
			}
		}
		
		// weights per pixel value: 0 below minValue, ramp up to maxValue, 1 above
		double[] w=new double[256];
		// With minValue 10 and maxValue 19, step is 10, so w[10] = 0.1, w[15] = 0.6 and w[19] =
		// 1.0.
		double step=maxValue - minValue+1;
		Arrays.fill(w, 1);
		for (int q=0; q<minValue; q++){
			w[q]=0;
		}
		for (int q=minValue; q<=maxValue; q++){
			w[q]=(q-minValue+1)/step;
		}
		
		double xSum=0.0, ySum=0.0, Sum=0.0;
		
		for(int i = 0; i < pixels.size() ; i++){
			Pixel currPixel = pixels.get(i);
			// Pixel values index w directly, so they must lie in 0..255.
			xSum += w[(int)currPixel.value] * currPixel.coord.xK;
			ySum += w[(int)currPixel.value] * currPixel.coord.yK;
			Sum += w[(int)currPixel.value];
		}
		
		// This is the weighted mean position converted to calibrated units. If every weight is 0,
		// Sum is 0 and both coordinates are NaN.
		return new Coord(cbn.getX(xSum/Sum), cbn.getY(ySum/Sum));
	}

}
