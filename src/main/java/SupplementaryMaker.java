import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.io.OpenDialog;
import ij.measure.Calibration;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;
import ij.process.StackProcessor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Overlays tracked positions from a coordinate file on an optionally enlarged stack: one disc per
 * slice, plus the path up to that slice.
 */
public class SupplementaryMaker implements PlugInFilter {

	int szorzo;
	ImagePlus imp;
	Vector<Coord> pontok;
	int PointerColor, TrackColor, PointerSize;
	boolean trackshow;
	
	public int setup(String arg, ImagePlus imp) {
		this.imp=imp;
		return DOES_ALL;
	}

	public void run(ImageProcessor ip) {

		GenericDialog gd=new GenericDialog("ImageSize");
		
		int idx =0;
		// Must stay in the same order as szinNevek, because the chosen index selects from both.
		Color[] szinek = {Color.RED,Color.YELLOW,Color.BLUE,Color.CYAN,
				Color.GREEN,Color.MAGENTA,Color.ORANGE,Color.PINK, Color.BLACK};
		String[] szinNevek=new String[szinek.length];
		szinNevek[idx++]="red";
		szinNevek[idx++]="yellow";
		szinNevek[idx++]="blue";
		szinNevek[idx++]="cyan";
		szinNevek[idx++]="green";
		szinNevek[idx++]="magenta";
		szinNevek[idx++]="orange";
		szinNevek[idx++]="pink";
		szinNevek[idx++]="black";
		
		gd.addNumericField("Multiplier", 10, 2);
		gd.addChoice("mode", new String[] {"NONE", "BILINEAR", "BICUBIC"},"NONE");
		gd.addChoice("Pointer's Color", szinNevek, "red");
		gd.addNumericField("Pointer's size", 15, 0);
		gd.addChoice("Track's Color", szinNevek, "yellow");
		gd.addCheckbox("Track enable", true);
		gd.addCheckbox("Keep image", false);
		
		gd.showDialog();
		if(gd.wasCanceled())
			return;
		
		szorzo=(int) gd.getNextNumber();
		// Opened after the multiplier is read, because OpenFile scales the coordinates by szorzo.
		openDlg();
		// No points when the dialog was cancelled or the file could not be read.
		if(pontok == null)
			return;
		int valasz=gd.getNextChoiceIndex();
		PointerColor=gd.getNextChoiceIndex();
		PointerSize=(int) gd.getNextNumber();
		TrackColor=gd.getNextChoiceIndex();
		trackshow=gd.getNextBoolean();
		
		boolean keepImg = gd.getNextBoolean();
		
		// Choice indices 0..2 match ImageProcessor's NONE, BILINEAR and BICUBIC. The resize runs on a
		// copy of the whole frame, so an ROI of the image does not crop it.
		ip=ip.duplicate();
		ip.setInterpolationMethod(valasz);
		
		// Resize image; resize empties the stack it is given, so it gets a copy and the source image
		// keeps its slices
		if(!keepImg)
			imp=new ImagePlus("Big", new StackProcessor(imp.getStack().duplicate(), ip).resize(ip.getWidth()*szorzo, ip.getHeight()*szorzo));
		
		// Create Pointer and Track stack for overlay
		Overlay ov=new Overlay();
		if(keepImg && imp.getOverlay()!=null)
			ov = imp.getOverlay();
		
		int[] x = new int[pontok.size()];
		int[] y = new int[pontok.size()];
		for(int i = 0 ; i < x.length ; i++){
			// Vertices are truncated to int for the polyline.
			x[i] = (int) pontok.get(i).xK;
			y[i] = (int) pontok.get(i).yK;
		}
		idx=1;
		
		for(Coord c:pontok){
			if(idx!=1 && trackshow){
				// Uses only the first idx vertices, so the track ends at this slice. The first
				// slice has no track.
				PolygonRoi polygon = new PolygonRoi(x, y, idx, PolygonRoi.POLYLINE);
				polygon.setStrokeColor(szinek[TrackColor]);
				polygon.setNonScalable(true);
				// Overlay positions are 1-based slice numbers, so entry idx shows on slice idx.
				polygon.setPosition(idx);
				ov.add(polygon);
			}

			// An offset of half the size centres the disc on the point.
			OvalRoi r = new OvalRoi(c.xK-PointerSize/2, c.yK-PointerSize/2, PointerSize, PointerSize);
			r.setFillColor(szinek[PointerColor]);
			r.setStroke(new BasicStroke(3));
			r.setStrokeColor(Color.BLACK);
			r.setNonScalable(true);
			r.setPosition(idx++);
			
			ov.add(r);
		}
		
		imp.setOverlay(ov);
		
		imp.show();
		
	}
	private void openDlg() {
		OpenDialog od=new OpenDialog("Open Coords...","");
		String directory = od.getDirectory();
		String fileName = od.getFileName();
		if(fileName == null) 
			return;

		OpenFile(directory, fileName);
	}

	private void OpenFile(String dir, String filename) {
		try {
		        BufferedReader br = new BufferedReader(new FileReader(dir+filename));
		        pontok=new Vector<Coord>();
		     
		        String line;
		        // skip the header line
		        line = br.readLine();
		        // The first line is the "X\tY" header written by ImgCoord. Rows are tab-separated
		        // calibrated values; with pixel width 0.5 and szorzo 10, x=2.0 becomes raw 40.
		        line = br.readLine();
		        Calibration c = imp.getCalibration();
		        
		        while(line != null){
		        	pontok.add(new Coord(c.getRawX(Double.parseDouble(line.split("\t")[0])*szorzo),
		        			c.getRawY(Double.parseDouble(line.split("\t")[1])*szorzo)));
		        	line = br.readLine();
		        }
			
		
		    br.close();

		} catch (FileNotFoundException e) {
			IJ.error(e.getMessage());
			return;
			
		} catch (IOException e) {
			IJ.error(e.getMessage());
			return;
		}
	}

}
