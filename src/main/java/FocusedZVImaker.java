/*
 * Builds a best-focus stack. The input is split into consecutive groups, each as long as the
 * image's z-size. From each group, the slice whose edge image has the highest mean-normalised
 * variance over the selection rectangle is copied into a new stack, which is shown with the source
 * title and calibration. run records the rectangle before FocusKeres starts, so calVar can use it.
 */
import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.Calibration;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Rectangle;

public class FocusedZVImaker implements PlugInFilter {

	protected ImagePlus imp;
	Rectangle r;

    public int setup(String arg, ImagePlus imp) {
        this.imp=imp;
        return DOES_ALL;
    }

	public void run(ImageProcessor ip) {
		// Without a selection this is the full image rectangle.
		r=ip.getRoi();
		FocusKeres(true);
	}

	
	private void FocusKeres(boolean edge) {
		Calibration cb=imp.getCalibration();
		int dim[]=imp.getDimensions();
		final int width=imp.getWidth();
		final int height=imp.getHeight();
		final String name=imp.getTitle();
		int zAkt=0;
		final int zNum=dim[3];
		final ImageStack stk=imp.getStack();
		final ImageStack kimenet=new ImageStack(width, height,imp.getProcessor().getColorModel());
		
		// pick the slice with the highest variance within each group
		for (int st=1; st<=stk.getSize(); st=st+zNum) {
			// vMax starts at 0, so only a positive variance selects a slice; a group with none keeps
			// its first slice.
			double vAkt, vMax=0d;
			zAkt=st;
			for (int zk=st; zk<st+zNum;zk++){
				ImageProcessor iP=stk.getProcessor(zk);
				vAkt=calVar(iP, edge);
				if (vAkt>vMax) {
					zAkt=zk;
					vMax=vAkt;
				}
			}
			kimenet.addSlice(stk.getProcessor(zAkt));			
		}
		
		ImagePlus kik=new ImagePlus(name,kimenet);
		kik.setCalibration(cb);
		kik.show();
		
	}
	
	double calVar(final ImageProcessor ip, boolean edge) {
		double variance=0d;
		int W=ip.getWidth();
		int H=ip.getHeight();
		if (r==null) {
			r.x=0;
			r.y=0;
			r.height=H;
			r.width=W;
		}
		// Edges are found on a copy, so the source slice stays unchanged.
		ImageProcessor edged=ip.duplicate();
		if (edge) {
			edged.findEdges();
		}

		final ImageStatistics stats=ImageStatistics.getStatistics(edged,ImageStatistics.MEAN,null);
		double mean=stats.mean;

		double sum=0d;
		for (int y=r.y; y<r.y+r.height; y++){
			for (int x=r.x; x<r.x+r.width;x++){
				sum=sum+Math.pow((edged.getPixel(x, y)-mean),2);
			}
		}
		// Divides by the whole frame size and the mean: a sum of 10000 with a 10x10 frame and a
		// mean of 50 gives 10000/5000 = 2.
		variance=1d/(W*H*mean)*sum;
		return variance;
	}

}
