/*
 * An ImageJ window that follows, slice by slice through an 8-bit stack, the intensity-weighted
 * centre of mass inside a polygon ROI, then exports the frame-to-frame distances or the centres
 * themselves. The constructor builds the form and picks up the current image. SetCurrentImage
 * checks or converts that image and may estimate thresholds with MinMaxHeuristics, and SetLUT then
 * recolours the display from the lower and upper thresholds. Those thresholds live in minValue and
 * maxValue, which are written by the sliders, the heuristic and openPoly and are read by
 * CenterOfMass to weight pixels. Exports run getCoord, which calls CenterOfMass on each slice and
 * skips any slice labelled MergeStack; getResult then turns those centres into distances.
 */
import ij.IJ;
import ij.ImageListener;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.Overlay;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.gui.YesNoCancelDialog;
import ij.io.OpenDialog;
import ij.io.SaveDialog;
import ij.measure.Calibration;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;
import ij.plugin.frame.PlugInFrame;
import ij.process.ColorProcessor;
import ij.process.ImageConverter;
import ij.process.ImageProcessor;
import ij.process.LUT;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Serves as the plugin window and as the listener for its own sliders, buttons and checkbox, and
 * for ImageJ image events.
 */
public class SMA extends PlugInFrame implements PlugIn, AdjustmentListener, ActionListener, ImageListener, ItemListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Shown after the name in the window title.
	 */
	public static float version = 1.73f;
	private static String name = "Dendritic Filopodia Motility Analyser";

	/**
	 * The stack being analysed. It is null until SetCurrentImage accepts an image, and imageClosed
	 * resets it to null.
	 */
	private ImagePlus imp;
	

	/**
	 * Both scrollbars run over 0..sliderRange with a visible amount of 1, so the largest value AWT
	 * lets them reach is 255, which matches the 8-bit grey levels.
	 */
	private Scrollbar minSlider;
	private Scrollbar maxSlider;
  private Button setImgButton;	
  private Button resultButton;  
  private Button f2fDistanceBtn;  
  private Button openButton;
  private Button saveButton;
  private Button coordButton;

  private Label UpperLabel;
  private Label LowerLabel;
  private Label curImgLabel;  
  
  private Checkbox autoThresholdCb;
  private Checkbox projectionCb;

  
	/**
	 * Read only when an image is set, so ticking the box has no effect until the next Initialize.
	 */
	private boolean autoThreshold;
	private boolean projection;

    
  private PictureBox warnImg;
  
  
  
  /**
   * Lower and upper grey-level thresholds. adjustmentValueChanged keeps minValue below maxValue
   * for slider input; MinMaxHeuristics and openPoly assign them directly.
   */
  private int minValue=10;
  private int maxValue=200;
  
  /**
   * Used as the scrollbar maximum; with a visible amount of 1 the reachable top value is 255.
   */
  private int sliderRange=256;


	/**
	 * All setup happens here, and run adds nothing: the form is built and the current image is
	 * taken up at construction.
	 */
	public SMA() {
		super(name + " " + version);     
		
	    setSize(300, 510);
	    projection=false;
	    autoThreshold=true;
	    InitForm();
	   
	   
	}

	



	/**
	 * Stacks four titled panels in a single column, one per step. The main frame and every panel
	 * share the same GridBagConstraints object, so each field that differs must be set again
	 * before each add.
	 */
	private void InitForm(){
		
		

    	// Smaller font shared by the labels and the checkbox.
    	Font  buttonFont = new Font("SansSerif", Font.PLAIN, 10);

    	// Only the slots that the form uses are filled.
    	Label Labels[] = new Label[10];
    	
      GridBagLayout baseGridbag = new GridBagLayout();
	    setLayout(baseGridbag);
      // Default constraints for the frame's own grid. Each panel is later placed at its own gridy
      // in column 0.
      GridBagConstraints gridBag = new GridBagConstraints();    	
      gridBag.gridx=0;
      gridBag.gridy=0;
      gridBag.gridwidth=1;
      gridBag.fill=GridBagConstraints.HORIZONTAL;
      gridBag.insets = new Insets(5, 5, 5, 5);
      
      
      
    	
    	//*******************  Set Image ********************
      TitledPanel 
      		SetImg_Panel = new TitledPanel(" Step 1 - Initialize Image ");
      GridBagLayout SetImg_Panel_Gridbag = new GridBagLayout();       
      SetImg_Panel.setLayout(SetImg_Panel_Gridbag);
      
      // BOTH lets the Initialize button fill its two-column cell.
      gridBag.fill=GridBagConstraints.BOTH;     
 
      setImgButton = new Button("Initialize");
      gridBag.gridx=0;
      gridBag.gridy=0;
      gridBag.gridwidth=2;
      gridBag.weightx=0;      
      gridBag.insets = new Insets(15, 5, 5, 5);
      SetImg_Panel.add(setImgButton,gridBag);      
      setImgButton.addActionListener(this);
      
      
      // These insets are replaced a few lines below, before any component is added with them.
      gridBag.insets = new Insets(5, 5, 5, 5);
      
      Labels[2] = new Label ("Current image: ", Label.RIGHT);
      Labels[2].setFont(buttonFont);
      gridBag.gridwidth=1;
      gridBag.gridx=0;
      gridBag.gridy=2;
      gridBag.insets = new Insets(0, 0, 0, 0);
      SetImg_Panel.add(Labels[2], gridBag);
      
      curImgLabel = new Label("none", Label.LEFT);
      curImgLabel.setFont(buttonFont);      
      gridBag.gridx=1;
      SetImg_Panel.add(curImgLabel, gridBag);
      
      gridBag.gridx=0;
      gridBag.gridy=0;
      gridBag.gridwidth=1;
      gridBag.fill=GridBagConstraints.HORIZONTAL;   
      gridBag.insets = new Insets(5, 5, 5, 5);
      add(SetImg_Panel,gridBag);  
      
 
      //******************   Slider ***********************      
      TitledPanel 
			SliderPanel = new TitledPanel(" Step 2 - Set Thresholds ");
      GridBagLayout SliderPanel_Gridbag = new GridBagLayout();       
      SliderPanel.setLayout(SliderPanel_Gridbag);
      gridBag.gridx=0;
      gridBag.gridy=1;
      gridBag.gridwidth=1;
      gridBag.fill=GridBagConstraints.HORIZONTAL;   
      gridBag.insets = new Insets(5, 5, 5, 5);
      add(SliderPanel,gridBag);
      	
  	 	gridBag.gridx=0;
	  	gridBag.gridy=1;
	  	gridBag.weightx=0;
	  	gridBag.insets = new Insets(0, 0, 10, 0);
	  
	  
	  	LowerLabel = new Label("Lower: "+minValue, Label.LEFT);
	  	LowerLabel.setFont(buttonFont);
	 	  SliderPanel.add(LowerLabel,gridBag);
	  
    	// The lower slider starts at minValue (10). The upper slider below starts at maxValue
    	// (200).
    	minSlider = new Scrollbar(Scrollbar.HORIZONTAL,minValue,1,0,sliderRange);
    	minSlider.setSize(100,20);
    	
    	
    	
     	gridBag.gridx=1;
     	gridBag.gridy=1;
     	gridBag.gridwidth=1;
     	// A large weightx gives the scrollbar the extra width, while the labels in column 0 keep
     	// weight 0.
     	gridBag.weightx=180;
     	gridBag.fill=GridBagConstraints.HORIZONTAL;
    	minSlider.addAdjustmentListener(this);
    	minSlider.setUnitIncrement(1);
    	SliderPanel.add(minSlider, gridBag);
     	
    	
    	
    	
      gridBag.gridx=0;
      gridBag.gridy=0;
      gridBag.weightx=0;
      gridBag.insets = new Insets(15, 0, 0, 0);
    	
    	UpperLabel = new Label("Upper: "+maxValue,Label.LEFT);
    	UpperLabel.setFont(buttonFont);
    	SliderPanel.add(UpperLabel , gridBag);
    	

    	
    	gridBag.gridx=1;
    	gridBag.gridy=0;
    	gridBag.weightx=180;
    	maxSlider = new Scrollbar(Scrollbar.HORIZONTAL,maxValue,1,0,sliderRange);
    	SliderPanel.add(maxSlider, gridBag);
    	maxSlider.addAdjustmentListener(this);
    	maxSlider.setUnitIncrement(1);    
    	
    	// Starts checked, which matches autoThreshold being true in the constructor.
    	autoThresholdCb = new Checkbox("Auto Threshold",true);
    	autoThresholdCb.setFont(buttonFont);
    	gridBag.gridy=2;
      gridBag.insets = new Insets(5, 5, 5, 5);
    	SliderPanel.add(autoThresholdCb,gridBag);
    	autoThresholdCb.addItemListener(this);
    	
    	
    	
      //******************   ROI ***********************  
      TitledPanel 
			ROIPanel = new TitledPanel(" Step 3 - Create a ROI ");
      GridBagLayout ROIPanel_Gridbag = new GridBagLayout();       
      ROIPanel.setLayout(ROIPanel_Gridbag);
      gridBag.weightx=0;
      gridBag.gridx=0;
      gridBag.gridy=3;
      gridBag.gridwidth=1;
      gridBag.fill=GridBagConstraints.HORIZONTAL;  
      gridBag.insets = new Insets(5, 5, 5, 5);
      add(ROIPanel,gridBag); 
      
      
      // Icon and hint share row 0 of the ROI panel. The Open and Save buttons go on row 2.
      gridBag.insets = new Insets(0, 15, 0, 0);
      gridBag.gridy=0;
      gridBag.gridheight=1;    
      ROIPanel.add(new PictureBox("warning-icon.png"),gridBag);
      
      Labels[4] = new Label ("Use the polygon tool of ImageJ", Label.LEFT);
      gridBag.insets = new Insets(0, 0, 0, 0);
      Labels[4].setFont(buttonFont);
      gridBag.gridx=1;
      ROIPanel.add(Labels[4], gridBag);

      
      openButton = new Button("Open ROI");
      gridBag.gridx=0;
      gridBag.gridy=2;
      gridBag.gridwidth=1;
      gridBag.insets = new Insets(5, 5, 5, 5);
      ROIPanel.add(openButton,gridBag); 
      openButton.addActionListener(this);
      
      saveButton = new Button("Save ROI");
      gridBag.gridx=1;
      ROIPanel.add(saveButton,gridBag); 
      saveButton.addActionListener(this);
 
      
      //******************   Export ***********************  
      TitledPanel 
			ExportPanel = new TitledPanel(" Step 4 - Export Center of Mass Data ");
      GridBagLayout ExportPanel_Gridbag = new GridBagLayout();       
      ExportPanel.setLayout(ExportPanel_Gridbag);      
      gridBag.gridx=0;
      gridBag.gridy=4;
      gridBag.gridwidth=1;
      gridBag.fill=GridBagConstraints.HORIZONTAL;    
      gridBag.insets = new Insets(5, 5, 5, 5);
      add(ExportPanel,gridBag);  
      
      f2fDistanceBtn = new Button("Frame to Frame Distances");
    	gridBag.gridy=1;
      gridBag.insets = new Insets(15, 5, 5, 5);
    	ExportPanel.add(f2fDistanceBtn,gridBag); 
    	f2fDistanceBtn.addActionListener(this);
    	
    	
    	
    	coordButton = new Button("Coordinates");
    	gridBag.gridy=2;
      gridBag.insets = new Insets(5, 5, 5, 5);
    	ExportPanel.add(coordButton,gridBag); 
    	coordButton.addActionListener(this);
    	
   		
      
      // Registering as an image listener lets imageClosed clear imp. If an image is already open,
      // it is validated and coloured straight away.
      setVisible(true);
      ImagePlus.addImageListener(this);  
      if (SetCurrentImage()) SetLUT();      
      
      
      
	}

  /**
   * A second layout that puts Min and Max sliders, each with a numeric label beside it, above a
   * block of buttons that includes a "Result to table" button. It assigns the same slider and
   * button fields that InitForm does.
   */
  private void InitForm2(){
  

   	
		
    	Font  buttonFont = new Font("SansSerif", Font.PLAIN, 10);

    	Label Labels[] = new Label[5];
    	
      /*********  GridBagLayout  *********/
    	Container DoubleSliderIntPanel = new Container();
      GridBagLayout DoubleSliderIntPanel_Gridbag = new GridBagLayout();       
      DoubleSliderIntPanel.setLayout(DoubleSliderIntPanel_Gridbag);
      GridBagLayout gridbag = new GridBagLayout();       
	    GridBagConstraints c = new GridBagConstraints();			
  	
      
	  	setLayout(gridbag);

    	minSlider = new Scrollbar(Scrollbar.HORIZONTAL,minValue,1,0,sliderRange);
    	
    	
    	c.gridx = 2;
	  	c.gridy = 0;
	  	c.gridwidth = 1;
	  	c.fill = GridBagConstraints.HORIZONTAL;
	  	c.insets = new Insets(5, 5, 0, 10);
			add(minSlider, c);
    	minSlider.addAdjustmentListener(this);
    	minSlider.setUnitIncrement(1);
  		
 
     	c.gridx = 1;
	  	c.gridwidth = 1;
	  	c.insets = new Insets(0, 0, 0, 0);
 			// Labels[1] and Labels[2] hold the slider values as text and are filled at the end of
 			// this method.
 			Labels[1] = new Label("      ", Label.RIGHT);
 			Labels[1].setFont(buttonFont);
 			add(Labels[1], c);
    	
     	c.gridx = 0;
	  	c.gridwidth = 1;
	  	c.insets = new Insets(0, 0, 0, 0);   
			Labels[3] = new Label ("Min: ", Label.RIGHT);
			Labels[3].setFont(buttonFont);
			add(Labels[3],c);
			
    	
    	maxSlider = new Scrollbar(Scrollbar.HORIZONTAL,maxValue,1,0,sliderRange);
    	
    	c.gridx = 2;
      c.gridy = 1;
	  	c.gridwidth = 1;
	  	c.insets = new Insets(5, 5, 0, 10);
			add(maxSlider, c);
    	maxSlider.addAdjustmentListener(this);
    	maxSlider.setUnitIncrement(1);
    	

     	c.gridx = 1;
	  	c.gridwidth = 1;
	  	c.insets = new Insets(0, 0, 0, 0);
 			Labels[2] = new Label("      ", Label.RIGHT);
 			Labels[2].setFont(buttonFont);
 			add(Labels[2], c);
    	
     	c.gridx = 0;
	  	c.insets = new Insets(0, 0, 0, 0);
			Labels[4] = new Label ("Max: ", Label.RIGHT);  
			Labels[4].setFont(buttonFont);
			add(Labels[4],c);    	
			
			
      setImgButton = new Button("Set current image");
      c.gridx=0;
      c.gridy=0;
      c.gridwidth=2;
      c.weightx=0;
      c.insets = new Insets(30, 30, 0, 30);
      DoubleSliderIntPanel.add(setImgButton,c);      
      setImgButton.addActionListener(this);
      
      
      openButton = new Button("Open Polygon");
      c.gridx=0;
      c.gridy=1;
      c.gridwidth=1;
      c.weightx=100;
      c.insets = new Insets(15, 20, 0, 5);
      DoubleSliderIntPanel.add(openButton,c); 
      openButton.addActionListener(this);
      
      
      resultButton = new Button("Result to table");
      c.gridy=2;
      DoubleSliderIntPanel.add(resultButton,c);      
      resultButton.addActionListener(this);
      

      
      saveButton = new Button("Save Polygon");
      c.gridx=1;
      c.gridy=1;
      c.weightx=0;
      c.insets = new Insets(15, 5, 0, 20);
      DoubleSliderIntPanel.add(saveButton,c); 
      saveButton.addActionListener(this);
      
      
      
      f2fDistanceBtn = new Button("Result to clipboard"); 
   		c.gridy=2;
      DoubleSliderIntPanel.add(f2fDistanceBtn,c);      
	    f2fDistanceBtn.addActionListener(this);	
	   
	    
      c.gridx=0;
	  	c.gridy=2;
	  	c.gridwidth=3;
	  	c.weightx=0;
	  	c.insets = new Insets(0, 0, 0, 0);    	
			add(DoubleSliderIntPanel, c);
    
    
      
      setVisible(true);
      ImagePlus.addImageListener(this);  
      if (SetCurrentImage()) SetLUT();      
      
      
      // Labels[1] and Labels[2] are set once here to show the thresholds, which may have been
      // changed by the heuristic.
      Labels[1].setText(String.valueOf(minValue));  
      Labels[2].setText(String.valueOf(maxValue));
      
      
      
	}

  
	
	/**
	 * Checks are made in this order: an image is open, it is GRAY8 (or the user agrees to convert
	 * it), it is not a hyperstack, and it has more than one channel, slice or frame. Every
	 * rejection sets imp to null and returns false. A true result tells callers to go on to
	 * SetLUT.
	 */
	private boolean SetCurrentImage() {
			
		imp = WindowManager.getCurrentImage();
    if (imp==null) {
      IJ.showMessage(name, "No image is opened");
      return false;
    } else if (imp.getType()!=ImagePlus.GRAY8) {
    	// Any answer other than Yes, including Cancel, rejects the image.
    	YesNoCancelDialog yesno = new YesNoCancelDialog(this, name, "This is not an 8-bit grayscale image.\nWould you like to convert it?");
    	if (!yesno.yesPressed()){
    		imp =null;
    		return false;
    	} else {
    		// Converts the chosen image in place, a single image or a stack. After this the code reads
    		// pixels as byte[].
    		new ImageConverter(imp).convertToGray8();
    	}    	
    }
    if (imp.isHyperStack()){
    	IJ.showMessage(name, "This is a hyperstack image. Please convert it to a standard stack image.");
    	imp =null;
    	return false;				
    }
    // getDimensions gives width, height, channels, slices, frames. Entries 2 to 4 are tested so
    // that any axis with a length above 1 counts as a stack.
    int dimension[] = imp.getDimensions();
    if (!(dimension[2] > 1 || dimension[3] > 1 || dimension[4] > 1 )) {
    	IJ.showMessage(name, "This is not a stack image");    			
    	imp =null;
      return false;
    }
    
    // The thresholds are re-estimated only while the checkbox flag is on; otherwise the current
    // slider values are kept.
    if (autoThreshold) MinMaxHeuristics();
    curImgLabel.setText(imp.getTitle());
		return true;
		
	}
	
	/**
	 * Left empty because the constructor does all of the work.
	 */
	public void run(String arg) {
		
	
	}
	
	
	/**
	 * Returns the 1-based index of the first slice labelled MergeStack, or -1 when there is none.
	 * getCoord and createTrajectoryImg use it to leave that slice out.
	 */
	private int findMergeStack(){
		ImageStack stk = imp.getStack();

		for (int i=1; i<=stk.getSize();i++){
			if ("MergeStack".equals(stk.getSliceLabel(i))) return i; 
		}
		
		return -1;
	}
	
	
	
	/**
	 * Adds a maximum-intensity projection of all slices as one more slice, then shows it. Bytes
	 * are masked with 0xff so they compare as 0..255 instead of as signed values. At most one such
	 * slice is ever added.
	 */
	private void setMergeStack(){
		
		if (findMergeStack() != -1) return; //Merge stack exist
				
		//create mergeStack
		ImageStack stk = imp.getStack();
		
		// Java zero-fills the array, so every pixel starts at 0 and the loop raises each one to
		// its largest value across the slices.
		byte[] mrgSt = new byte[((byte[]) stk.getPixels(1)).length];

		
		for (int st=1; st<=stk.getSize(); st++){		
			byte[] currStk = (byte[]) stk.getPixels(st);
			for (int i=0; i<currStk.length; i++){
				if ((currStk[i]&0xff) > (mrgSt[i]&0xff)) 
					mrgSt[i] = currStk[i];					
			}
		}		
		
		// Appending the slice changes the stack size, which is why the frame loops exclude this
		// slice by its label.
		stk.addSlice("MergeStack", mrgSt);
		imp.setSlice(stk.getSize());
	}

	
	/**
	 * Estimates the thresholds from the whole stack. The upper threshold is the median of the
	 * per-slice maxima, and the lower one is the first grey level at or above the histogram peak
	 * whose count falls below 40% of the peak count.
	 */
	private void MinMaxHeuristics(){
		
		if (imp==null) return;
		
		ImageStack stk = imp.getStack();			
		int histogram[] = new int[256];
		// One maximum per slice. A MergeStack slice, if present, is counted like any other.
		int maxArray[] = new int[stk.getSize()];				
		
		for (int st=1; st<=stk.getSize(); st++){		
			byte[] currStk = (byte[]) stk.getPixels(st);
			
			for (int i=0; i<currStk.length; i++){
				histogram[currStk[i]&0xff]++;
				if (maxArray[st-1]<(currStk[i]&0xff)) maxArray[st-1]=currStk[i]&0xff;				
			}						
		}
		
		int max=0,idx=0;
	
		
		// Sorting puts the median at index length/2; for an even count this is the upper of the
		// two middle values. Example: slice maxima 220, 180, 200 sort to 180, 200, 220, so
		// maxValue becomes 200.
		Arrays.sort(maxArray);
		maxValue = maxArray[maxArray.length/2];
	
		// Finds the most frequent grey level. With ties, the lowest level wins because the test is
		// strict.
		for (int i=0; i<histogram.length;i++){
			if (max < histogram[i]){
				max=histogram[i];
				idx=i;
			}						
		}
		// Example: a peak of 1000 at level 12 makes minValue the first level from 12 upward with
		// fewer than 400 pixels. If no level qualifies, minValue keeps its old value and only the
		// sliders are refreshed.
		for (int i=idx; i<histogram.length;i++){
			if (histogram[i]<((float)max)*0.4){
				minValue=i;
				SliderUpdate();
				return;
			}			
		}
				
		
		SliderUpdate();
		
	}
  

  /**
   * Builds a 256-entry colour table from the current thresholds and sets it on the processor, so
   * only the display changes and the pixel data stay as they are.
   */
  private void SetLUT(){
    if (imp==null) {
      IJ.showMessage(name, "No image is selected");
      return;
    } else {
      byte[] red = new byte[256];
      byte[] green = new byte[256];
      byte[] blue = new byte[256];     
      
      
      // The table index i is the grey level passed to Colorgenerator.
      for (int i=0; i<red.length; i++){
      		Color currentColor = Colorgenerator(maxValue, minValue,i); 
          red[i] = (byte)currentColor.getRed(); 
          green[i] =(byte)currentColor.getGreen();
          blue[i] = (byte)currentColor.getBlue();           
      }
      
      LUT lt = new LUT(red, green, blue);
      // Maps the table over the full 0..256 display range, so each grey level keeps its own
      // colour.
      lt.max = 256.0;
      lt.min = 0.0;
      ImageProcessor ip = imp.getProcessor();
      ip.setLut(lt);
      
      // projection is only true when the optional checkbox exists and is checked.
      if (projection) setMergeStack();
      
      imp.updateAndDraw();
      
    }
  }

  
  

  /**
   * Maps a grey level to a colour. Levels below mini are a flat grey (100,100,100). From mini to
   * maxi a level is scaled linearly onto 380..770, turned into RGB by piecewise-linear bands, and
   * multiplied by an intensity factor that fades at both ends. Levels above maxi are clamped to
   * the colour of maxi.
   */
  private static Color Colorgenerator(double maxi, double mini, double currV){
	  if (currV < mini) return new Color(100,100,100);  
	  
	  
	  
	  
	  // Example with mini 10 and maxi 200: currV 105 gives wCur = 95*390/190 + 380 = 575. That
	  // falls in the 510..580 band, so R = 65/70 ≈ 0.929, G = 1, B = 0, and the factor is 1,
	  // giving (237,255,0).
	  double wMax = 770; 
	  double wMin = 380;
	  double wCur;  
	        
	  // When maxi is 0, every level at or above mini lands at the low end of the range.
	  if (maxi==0) wCur = wMin;
	  else wCur = ((currV-mini) * (wMax-wMin))/(maxi-mini)+wMin;

	  // Only the top is clamped; levels at or above mini already give at least 380.
	  if (wCur > wMax) wCur = wMax;
	  
	  double R,G,B;
	  if(wCur >= 380 && wCur < 440) {
	    // R: -(wCur-440)/90               G: 0                        B: 1
	    R = -(wCur-440)/90;
	    G = 0;
	    B = 1;
	  } else if (wCur >= 440 && wCur < 490) {
	    // R: 0                        G: (wCur-440)/(490-440)     B: 1 
	    R = 0;
	    G = (wCur-440)/50;
	    B = 1; 
	  } else if (wCur >= 490 && wCur < 510) {
	    // R: 0                        G: 1                        B: -(wCur-510)/(510-490)
	    R = 0;
	    G = 1;
	    B = -(wCur-510)/20;
	  } else if (wCur >= 510 && wCur < 580) {
	    // R: (wCur-510)/(580-510)     G: 1                        B: 0
	    R = (wCur-510)/70; 
	    G = 1;
	    B = 0;
	  } else if (wCur >= 580 && wCur < 645) {
	    // R: 1                        G: -(wCur-645)/(645-580)      B: 0
	    R = 1;
	    G = -(wCur-645)/65;
	    B = 0; 
	  } else if (wCur >= 645 && wCur < 780) {
	    // R: 1                        G: 0                        B: 0
	    R = 1;
	    G = 0;
	    B = 0;
	  } else {
	    // R: 0                        G: 0                        B: 0
	    R = 0;
	    G = 0;
	    B = 0;
	  }
		  
	  // At the ends, currV equal to mini gives wCur 380, factor 0.21*30/70 = 0.09, which is 22.95
	  // after scaling, so the colour is (15,0,23). currV equal to maxi gives 770 and factor 0.3 +
	  // 0.7*10/80 = 0.3875, so the colour is (99,0,0).
	  double intF;
	  if (wCur >= 380 && wCur < 420) {
	  	intF = 0.21*(wCur-350)/70;	  	
	  }
	  else if (wCur >= 420 && wCur <= 700) {
	  	intF = 1;
	  }
	  else if (wCur > 700 && wCur <= 780) intF = 0.3 + 0.7*(780-wCur)/80;
	  else intF = 0;
	  
	  
	 
	  intF *= 255;	    
	  // Each channel is rounded, and with R, G and B at most 1 and the factor at most 255 the
	  // result always fits 0..255.
	  return new Color((int)Math.round(intF*R), (int)Math.round(intF*G), (int)Math.round(intF*B));
	}


 
    
  
  /**
   * Pushes the threshold fields back into both scrollbars and their labels after code, not the
   * user, has changed them.
   */
  private void SliderUpdate(){
    minSlider.setValues(minValue, 1, 0, sliderRange);
    maxSlider.setValues(maxValue, 1, 0, sliderRange);
    LowerLabel.setText("Lower: " + String.valueOf(minValue));
    UpperLabel.setText("Upper: " + String.valueOf(maxValue));
  }

  

  
  /**
   * Updates the threshold that moved, then restores minValue < maxValue before recolouring. Equal
   * values are pulled apart: both at 0 give max 1, both at 255 give min 254, and otherwise max
   * goes up by one (100 and 100 become 100 and 101). Crossed values are swapped.
   */
  public void adjustmentValueChanged(AdjustmentEvent e){


    if (e.getSource() == minSlider) {
      minValue = minSlider.getValue();
    } else if (e.getSource() == maxSlider) {
    	maxValue = maxSlider.getValue();
    }
    
    if (maxValue == minValue){
      if (maxValue == 0){
        maxValue = 1;    
      } else if (maxValue == 255){
        minValue = 254;
      } else {
        maxValue++;        
      }
      // The scrollbars are set back to the corrected values so they match the fields.
      maxSlider.setValue(maxValue);
      minSlider.setValue(minValue);
    } else if (maxValue < minValue){
      // Example: lower dragged to 150 while upper is 120 gives lower 120 and upper 150.
      int temp=minValue;
      minValue=maxValue;
      maxValue=temp;
      maxSlider.setValue(maxValue);
      minSlider.setValue(minValue);      
    }
    
    LowerLabel.setText("Lower: " + String.valueOf(minValue));
    UpperLabel.setText("Upper: " + String.valueOf(maxValue));
    SetLUT();
    
       
  }
  
  
  /**
   * Drops the last dot-separated part of name and appends exp. Example: "cell.01.tif" with ".txt"
   * gives "cell.01.txt". A name without a dot is kept whole, so "cell" gives "cell.txt".
   */
  private String FileName (String name, String exp){
  	
  	String[] arr=name.split("\\.");
  	
  	
  	// Starting from arr[0] and stopping before the last element removes only the final extension.
  	String back = arr[0];
  	
  	for (int i=1; i<arr.length-1;i++){
  		back = back + "." + arr[i];
 
  	}
  
  	return back + exp;
  }
  
  /**
   * Proposes the image title with a .txt ending. A cancelled dialog returns a null file name, and
   * nothing is written.
   */
  private void savePolyDgl(){
  	SaveDialog sd = new SaveDialog("Save ROI as",FileName (imp.getTitle(), ".txt"), ".txt");
		
  	String directory = sd.getDirectory(); 
    String fileName = sd.getFileName();
		if (fileName==null){
	            return;
		}
  	savePoly(directory, fileName);
  }
  
  
  /**
   * Writes a text file: the first line is "min max", followed by one "x y" line per polygon vertex
   * in pixel coordinates. openPoly reads the same layout.
   */
  private void savePoly(String dir, String filename){
  	
  	try{
    	// The file is opened only once the ROI is accepted, so a refused save leaves it as it was.
    	Roi r = imp.getRoi();
    	if (r == null) {
    		IJ.showMessage(name, "No ROI is defined"); 
    		return;
    	}
    	
    	if (r.getType() != Roi.POLYGON) {
    		IJ.showMessage(name, "ROI is not a polygon");   
    		return;
    	}
    	BufferedWriter bw = new BufferedWriter(new FileWriter(dir + filename));
    	
    	Polygon poly = r.getPolygon(); 
    	int[] pX =  poly.xpoints;
    	int[] pY =  poly.ypoints;
    	
    	// The thresholds are saved together with the shape, so reopening the file also restores
    	// the colour settings.
    	bw.write(minValue + " " + maxValue);
    	
    	for (int i=0; i<pY.length; i++){
    		bw.newLine();
    		bw.write(pX[i] + " " + pY[i]);
    	}    	
      bw.close();     
    } catch (IOException e) {
      IJ.error(name, e.getMessage());
    }
  }
  
  
  
  
  /**
   * A null file name means the dialog was cancelled.
   */
  private void openPolyDgl(){
 		
  	OpenDialog od = new OpenDialog("Open ROI", "");
		
  	String directory = od.getDirectory(); 
    String fileName = od.getFileName();
		
  	if (fileName==null){
		  return;
		}
  	
  	openPoly(directory, fileName);
  	
  }
  
  /**
   * Reads the savePoly layout back. The first line sets the thresholds, every later line must be
   * "x y", and the vertices become a polygon ROI on imp, after which the display is recoloured.
   */
  private void openPoly(String dir, String filename){
  	
  	try{
    	BufferedReader br = new BufferedReader(new FileReader(dir + filename));
    	
    	Vector<String> lines=new Vector<String>();
    	String line=br.readLine();
    	String[] val;
    	
    	// An empty file is sent through the same "This is not a ROI file" message as text that
    	// cannot be parsed.
    	if (line == null) {
    		br.close();
    		throw new NumberFormatException();
    	}
    	val = line.split(" ");
    	// The thresholds are applied and shown before any vertex line is read, so they stay
    	// changed even if a later line is rejected.
    	minValue=Integer.parseInt(val[0]);
      maxValue=Integer.parseInt(val[1]);

      SliderUpdate();
    	
    	line=br.readLine();
    	while (line != null){
    		lines.add(line);
    		line=br.readLine();    		
    	}
    	
    	// A file that holds only the threshold line has no vertices and is rejected the same way.
    	if (lines.size()==0) {
    		br.close();
    		throw new NumberFormatException();    		
    	}
    	
    	int[] xP = new int[lines.size()];
    	int[] yP = new int[lines.size()];
    	
    	for (int i=0; i< lines.size(); i++){
    		line = lines.get(i);
    		val = line.split(" ");
    		xP[i]=Integer.parseInt(val[0]);
    		yP[i]=Integer.parseInt(val[1]);
    	}
    	
		  // Vertex count is the number of lines after the first. Each line is split on single
		  // spaces, so extra spaces leave empty tokens that fail to parse.
		  PolygonRoi pR = new PolygonRoi(xP,yP,xP.length,Roi.POLYGON);
		  imp.setRoi(pR);		  
	    SetLUT();
	    
  		br.close();
  		
    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
    	// Also covers lines with fewer than two tokens, which throw ArrayIndexOutOfBoundsException
    	// on val[1].
    	IJ.error(name, "This is not a ROI file");
    } catch (FileNotFoundException e){
    	IJ.error(name, e.getMessage());
    } catch (IOException e) {
      IJ.error(name, e.getMessage());
    }
  	
  }

  /**
   * Weighted centre of the pixels inside the mask. mask is row-major, Width columns by Height
   * rows, and rt positions it in image coordinates. The result is in calibrated units.
   */
  private Coord CenterOfMass(ImageProcessor iP, byte[] mask, Rectangle rt, int Height, int Width){
  	// Calibration turns the pixel-space centre into physical units.
  	Calibration cbn = imp.getCalibration();
    Vector<Pixel> pixels = new Vector<Pixel>();
    int Count = 0;
    // Walks the mask row by row with one running index. Each non-zero mask byte marks an inside
    // pixel, whose image position is the mask position offset by rt.
    for (int y=0;y<Height; y++){
      for (int x=0;x<Width;x++){
        if (mask[Count]!=0) pixels.add(new Pixel(x+rt.x, y+rt.y, iP.get(x+rt.x, y+rt.y)));          
        Count++;
      }
    }
    
    // Weight table by grey level: 0 below minValue, a linear ramp (q - minValue + 1)/step from
    // minValue to maxValue, and 1 above maxValue. Example with min 10 and max 200: step = 191,
    // w[10] = 1/191, w[200] = 1, and 201..255 stay 1.
    double [] w = new double[256];
    double step = maxValue - minValue + 1;
    Arrays.fill(w, 1);  //here can adjust the weight
    for (int q=0;q<minValue;q++) w[q]=0;
    for (int q=minValue;q<=maxValue;q++) w[q]=(q - minValue +1)/step;
  
    
    
   
    
    // If every inside pixel is below minValue, Sum is 0 and both coordinates come out as NaN.
    double xSum=0, ySum=0, Sum=0;
    for (int i=0;i<pixels.size();i++){
      Pixel currPixel = pixels.get(i);      
      xSum+=w[(int)currPixel.value]*currPixel.coord.xK;
      ySum+=w[(int)currPixel.value]*currPixel.coord.yK;
      Sum+=w[(int)currPixel.value];
    }
    
    return new Coord(cbn.getX(xSum/Sum), cbn.getY(ySum/Sum));
  }

  /**
   * Plain Euclidean distance in the same units as the coordinates.
   */
  private double Distance(Coord c1, Coord c2){
  	return Math.sqrt(Math.pow(c1.xK-c2.xK,2) + Math.pow(c1.yK-c2.yK,2));
  }

  /**
   * Returns an array as long as the frame list. road[0] stays 0 and road[i] is the distance from
   * frame i-1 to frame i, which is why every caller reads from index 1. Example: 5 frames give 4
   * distances in road[1..4].
   */
  private float[] getResult(){
  	Coord[] CoM = getCoord();
  	if (CoM==null) return null;
  	float[] road = new float[CoM.length];  	
  	for (int i=1;i<road.length;i++){  		
  		road[i]=(float) Distance(CoM[i-1],CoM[i]);
  	}  	
  	return road;  	
  }

  
  /**
   * Returns one calibrated centre per slice in stack order, leaving out a MergeStack slice. It
   * returns null after telling the user when there is no polygon ROI.
   */
  private Coord[] getCoord(){
		ImageStack stk = imp.getStack();
		Roi r = imp.getRoi();		
		if (r == null) {
      IJ.showMessage(name, "No ROI is defined");     
      return null;      
    } else if (r.getType() != Roi.POLYGON) {
      IJ.showMessage(name, "ROI is not a polygon");     
      return null;
    } 
    
    // The mask covers only the ROI's bounding box, with non-zero bytes inside the polygon.
    ImageProcessor iP2 = r.getMask();
    byte[] maskArray = (byte[])iP2.getPixels();
    int width = iP2.getWidth();
    int height = iP2.getHeight();
    
    ImageProcessor iP = imp.getProcessor();
    // The processor's ROI rectangle is the offset that places the mask in image coordinates for
    // every slice.
    Rectangle rt = iP.getRoi();    
    
    
    // The array is one shorter when a projection slice exists, and idx advances only for real
    // frames, so the frames stay contiguous.
    int arraySize=stk.getSize();
    int mStk=findMergeStack();    
    if (mStk != -1) arraySize -= 1;
    
    Coord[] CoM = new Coord[arraySize];
    
    int idx=-1;
    for (int i=1; i<=stk.getSize(); i++){
  		if (i!=mStk){
  			idx++;
  			iP=stk.getProcessor(i);
  			CoM[idx] = CenterOfMass(iP, maskArray, rt, height, width);
  		}
    }
    return CoM;  	
  }
  
  
  
  /**
   * Draws the centre-of-mass path, scaled by zoom, as a line on a black RGB canvas, flattens it
   * into pixels, crops to the bounding box of the scaled points and shows the result.
   */
  private void createTrajectoryImg(double zoom){
		ImageStack stk = imp.getStack();
		Roi r = imp.getRoi();	
		
		if (r == null) {
      IJ.showMessage(name, "No Roi");     
      return;      
    } else if (r.getType() != Roi.POLYGON) {
      IJ.showMessage(name, "This is not a Polygon!");     
      return;
    } 
    
    ImageProcessor iP2 = r.getMask();    
    byte[] maskArray = (byte[])iP2.getPixels();
    int width = iP2.getWidth();
    int height = iP2.getHeight();
    
    ImageProcessor iP = imp.getProcessor();    
    Rectangle rt = iP.getRoi();    
    
   
    
    int arraySize=stk.getSize();
    int mStk=findMergeStack();    
    if (mStk != -1) arraySize -= 1;
    
    Coord[] CoM = new Coord[arraySize];
    
    int idx=-1;
    for (int i=1; i<=stk.getSize(); i++){
  		if (i!=mStk){
  			idx++;
  			iP=stk.getProcessor(i);
  			CoM[idx] = CenterOfMass(iP, maskArray, rt, height, width);
  		}
    }
		
		
		// Canvas size is the image size times zoom.
		width = (int) Math.round(imp.getWidth()*zoom);
		height = (int) Math.round(imp.getWidth()*zoom);
		
		byte[] lutArray = new byte[256];
		
		for (int i=0; i<256;i++) lutArray[i]=(byte)(i);
		new LUT(lutArray,lutArray,new byte[256]);
		
		
		
		ColorProcessor processor = new ColorProcessor(width,height);
		
		
		int nPoints = 0;
		float[] xPoints = new float[CoM.length];
		float[] yPoints = new float[CoM.length];
		// Tracks the bounding box of the scaled points so the flattened image can be cropped
		// around the path.
		float minX=Float.MAX_VALUE, minY=Float.MAX_VALUE, maxX=0, maxY=0;
		for (Coord coord : CoM) {
      if (coord == null) continue;
      if (maxX < coord.xK*zoom) maxX = (float) (coord.xK * zoom);
      if (minX > coord.xK*zoom) minX = (float) (coord.xK * zoom);
      if (maxY < coord.yK*zoom) maxY = (float) (coord.yK * zoom);
      if (minY > coord.yK*zoom) minY = (float) (coord.yK * zoom);
      xPoints[nPoints] = (float) (coord.xK*zoom);
      yPoints[nPoints] = (float) (coord.yK*zoom);
      nPoints++;
		}
		// Only the first nPoints entries are used, so skipped null centres leave no gaps.
		PolygonRoi fr = new PolygonRoi(xPoints, yPoints, nPoints, Roi.FREELINE);
		
		ImagePlus zImg2 = new ImagePlus("Trajectory", processor);
		
		
		
		// flatten burns the overlay into a new RGB image, which is the one that can be cropped.
		zImg2.setOverlay(new Overlay(fr));
		zImg2 = zImg2.flatten();		
		
		zImg2.setRoi(new Rectangle((int) minX,(int) minY,(int)maxX-(int)minX, (int)maxY-(int)minY));
		
		ImageProcessor ip = zImg2.getProcessor();
				
		zImg2 = new ImagePlus("Trajectory", ip.crop());
		zImg2.show();
	}
  
  
  
  
  /**
   * For step sizes 1..60 frames, collects the displacements between centres taken that many frames
   * apart, computes their mean and population standard deviation for each step, and puts the means
   * and then the deviations on the clipboard. Unlike getCoord, it uses every slice, including a
   * MergeStack slice if there is one.
   */
  private void Test1(){
		ImageStack stk = imp.getStack();
		Roi r = imp.getRoi();		
		if (r == null) {
      IJ.showMessage(name, "No Roi");     
      return;      
    } else if (r.getType() != Roi.POLYGON) {
      IJ.showMessage(name, "This is not a Polygon!");     
      return;
    } 
    
    ImageProcessor iP2 = r.getMask();
    byte[] maskArray = (byte[])iP2.getPixels();
    int width = iP2.getWidth();
    int height = iP2.getHeight();
    
    ImageProcessor iP = imp.getProcessor();
    Rectangle rt = iP.getRoi();    
    
		Coord[] CoM = new Coord[stk.getSize()];
    
		// The step goes up to 60, and tav1 needs a long enough stack for each step size.
		int maxlepes = 60;		
		float ido = (float) 0.5;
		float[][] road = new float[maxlepes][];
		for (int i=1; i<=CoM.length; i++){
			iP=stk.getProcessor(i);
			CoM[i-1] = CenterOfMass(iP, maskArray, rt, height, width);			
		}		
		for (int i=1; i<=maxlepes; i++){
			road[i-1]=tav1(CoM, i);			
		}
		
		
		String out = imp.getTitle();
		for (int j=0;j<road.length; j++){
			out = out + "\n" + ((j+1)*ido) + "\t\t";
			for (int i=0;i<road[j].length; i++){
				out = out + road[j][i] + "\t";
			}
		}
  
		// Mean per step size, averaged over the non-overlapping displacements from tav1.
		float [] atlag = new float[road.length];
		float [] szoras = new float[road.length];
		for (int j=0;j<road.length; j++){			
			for (int i=0;i<road[j].length; i++){
				atlag[j]= atlag[j]+road[j][i];				
			}
			atlag[j]=atlag[j]/road[j].length;
		}
		// The deviation divides by the count n, not n-1.
		for (int j=0;j<road.length; j++){			
			for (int i=0;i<road[j].length; i++){
				szoras[j]= szoras[j]+  (road[j][i]-atlag[j])*(road[j][i]-atlag[j]);
			}
			szoras[j]=(float) Math.sqrt(szoras[j]/road[j].length);
		}
		
		out = imp.getTitle();
		for (int i=0;i<atlag.length; i++){
			out = out + "\n" + atlag[i];
		}		
		// Every period becomes a comma, including any in the title.
		out = out.replace('.', ',');		
		TextTransfer TT = new TextTransfer();
		TT.setClipboardContents(out);
		IJ.error(name, "Result on the Clipboard atlag");
		
		
		out = imp.getTitle();
		for (int i=0;i<atlag.length; i++){
			out = out + "\n" + szoras[i];
		}		
		out = out.replace('.', ',');		
		TT.setClipboardContents(out);		
		IJ.error(name, "szoras");
		
  
  
  
  }


  /**
   * Distances between centres lepes frames apart, using the non-overlapping pairs (0,lepes),
   * (lepes,2*lepes) and so on. Example: 10 centres with lepes 3 give 10/3 - 1 = 2 values, for
   * pairs (0,3) and (3,6). lepes must not exceed k.length, or the array size is negative.
   */
  private float[] tav1(Coord[] k, int lepes){
		float[] road = new float[k.length/lepes -1];
		for (int i=0;i<road.length;i++){  		
			road[i]=(float) Distance(k[i*lepes],k[i*lepes + lepes]);
		}  	
		return road;
  }  
  
  /**
   * Shows one row per frame-to-frame distance, starting at road[1], in a table titled Road whose
   * column header carries the calibration unit.
   */
  private void  resultToTable(){  	

  	float[] road = getResult(); 
  	if (road==null) return;
  	
  	ResultsTable table = new ResultsTable();  
  	Calibration cbn = imp.getCalibration();
  	
  	for (int j=1; j<road.length; j++){
  		table.incrementCounter();
  		table.addValue("Distance ("+cbn.getUnit()+")", road[j]);
  	}  	
    table.show("Road");
  }
  
  
  
  
  /**
   * Puts the title, a blank line and one distance per line on the clipboard, with every period,
   * including any in the title, replaced by a comma.
   */
  private void resultToClipboard(){

	  	float[] road = getResult(); 
	  	if (road==null) return;
	  	
	  	String out = imp.getTitle()+"\n";	  	
	  	for (int j=1; j<road.length; j++){
	  		out = out + "\n" + road[j];
	  	}
	  	out = out.replace('.', ',');	  	
	  	TextTransfer TT = new TextTransfer();
	  	TT.setClipboardContents(out);
	  	IJ.error(name, "Result on the Clipboard");
	  }
  
  
  
  /**
   * The Initialize button can run with no image; every other action runs only when imp is set and
   * otherwise does nothing.
   */
  public void actionPerformed(ActionEvent e){
  	if (e.getSource() == f2fDistanceBtn) {
      if(imp!=null) exportf2fDistance();
    } else if (e.getSource() == openButton){
      if(imp!=null) openPolyDgl();
    } else if (e.getSource() == saveButton){
      if(imp!=null) savePolyDgl();
    } else if (e.getSource() == setImgButton){
      if (SetCurrentImage()) SetLUT();
    } else if (e.getSource() == resultButton){
    	if(imp!=null) resultToTable();
    } else if (e.getSource() == coordButton){
    	if(imp!=null) exportCoord();
    }
  }
  
  /**
   * Writes a tab-separated file with an "X\tY" header and one row per frame of calibrated centres,
   * leaving out the MergeStack slice.
   */
  private void exportCoord(){
  	SaveDialog sd = new SaveDialog("Save coordinates",FileName (imp.getTitle(), "_c.txt"), ".txt");
		
  	String directory = sd.getDirectory(); 
    String fileName = sd.getFileName();
		if (fileName==null){
	            return;
		}
		try{
    	// Without a ROI the chosen file is left as it was.
    	Coord[] CoM = getCoord();
    	if (CoM==null) return;
    	BufferedWriter bw = new BufferedWriter(new FileWriter(directory + fileName));
    	bw.write("X\tY");
    	for (int j=0; j<CoM.length; j++){
    		bw.newLine();
    		bw.write(CoM[j].xK + "\t" + CoM[j].yK);    		
    	}
    	bw.close();
		} catch (IOException e) {
      IJ.error(e.getMessage());
    }
  }
  
  
  
  /**
   * Writes a header with the calibration unit, then one distance per line starting at road[1]. The
   * distances are computed before the file is opened, so a missing ROI leaves the chosen file as
   * it was.
   */
  private void exportf2fDistance(){
  	SaveDialog sd = new SaveDialog("Save Frame to Frame distance",FileName (imp.getTitle(), "_d.txt"), ".txt");
		
  	String directory = sd.getDirectory(); 
    String fileName = sd.getFileName();
		if (fileName==null){
	            return;
		}  	
    float[] road = getResult();     
  	if (road==null) return;
  	  	
  	Calibration cbn = imp.getCalibration();
    try{
    	BufferedWriter bw = new BufferedWriter(new FileWriter(directory + fileName));
    	bw.write("Frame to Frame Distance ("+ cbn.getUnit() + ")");
    	for (int j=1; j<road.length; j++){
    		bw.newLine();
    		bw.write(""+road[j]);
    	}
    	bw.close();
    } catch (IOException e) {
      IJ.error(e.getMessage());
    }
  }
  
  
  /**
   * Nothing happens when an image opens; the user picks one with Initialize.
   */
  public void imageOpened(ImagePlus image) {

  }
  
  /**
   * Any image that closes clears the selection, not only the one held in imp, so Initialize is
   * needed again.
   */
  public void imageClosed(ImagePlus image){   
    imp=null;
    if (curImgLabel!=null) curImgLabel.setText("none");
  }
    
  public void imageUpdated(ImagePlus image){   
  }
  
  /**
   * The listener added in InitForm is removed with the frame.
   */
  public void close(){
    ImagePlus.removeImageListener(this);
    super.close();
  }


	/**
	 * Copies the checkbox states into the flags read by SetCurrentImage and SetLUT. projection
	 * stays false unless the optional projection checkbox exists and is checked.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		if (autoThresholdCb.getState()) autoThreshold = true;
		else autoThreshold = false;
		
		if (projectionCb != null && projectionCb.getState()) projection = true;
		else projection = false;
		
	}
  
}
