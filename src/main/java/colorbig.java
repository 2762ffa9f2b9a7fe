/*
 * Runs an applet coloring book: the user picks paint from a palette tray, mixes it on a mixing pad
 * and clicks regions of a page to fill them. Each page image is turned into an 8-bit index map
 * whose low pixel byte names a region, and each page has its own stored palette. A fill changes
 * one palette entry and rebuilds the page image, so every pixel with that index changes colour at
 * once. Mouse clicks on the AWT thread pick a state in i_Draw_State. The animation thread in run
 * plays that state into the back buffer and then resets it to NO_ACTIVITY.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Vector;

/**
 * All state sits in instance fields shared by the event thread (mouseDown, paint) and the
 * animation thread (run). i_Draw_State is the hand-off between them, and mouseDown ignores clicks
 * until it is back to NO_ACTIVITY.
 */
public class colorbig extends Applet implements Runnable {

	//-----------------------------------------------------//
	//   Constants value                                   //
	//-----------------------------------------------------//
	public static final int RESERVED_LINE_COLOR_INDEX = 125;
	/**
	 * Pixels whose page value is 125 are moved to this index when a page is prepared, so index 125
	 * keeps only the black line pixels.
	 */
	public static final int RESERVED_LINE_COLOR_INDEX2 = 124;
	/**
	 * Size of the back buffer, which every drawing step targets before repaint copies it to the
	 * screen.
	 */
	public static final int i_APPLET_W = 620;
	public static final int i_APPLET_H = 300;

	/**
	 * The page covers applet x 60..399 and y 37..292, and the index map and scratch buffer both
	 * hold 340*256 = 87040 entries.
	 */
	public static final int i_PAGE_W = 340;
	public static final int i_PAGE_H = 256;
	public static final int i_PAGE_X = 60;
	public static final int i_PAGE_Y = 37;
	
	//next button
	public static final int i_NEXT_BTN_X0 = 447;
	/**
	 * mouseDown tests these button bounds with strict comparisons, so the edge pixels do not count
	 * as hits.
	 */
	public static final int i_NEXT_BTN_Y0 = 259;
	public static final int i_NEXT_BTN_X1 = 476;
	public static final int i_NEXT_BTN_Y1 = 287;

	//previous button
	public static final int i_PREV_BTN_X0 = 420;
	public static final int i_PREV_BTN_Y0 = 253;
	public static final int i_PREV_BTN_X1 = 446;
	public static final int i_PREV_BTN_Y1 = 287;

	//small pads
	public static final int i_NUM_COLOR = 12;
	public static final int i_COLOR_ADD = 10;

	/**
	 * Top-left corners of the 12 palette pad hit boxes, in parallel with the Y array and indexed
	 * by colour number 0..11.
	 */
	public static final int i_SMALL_PAD_COLOR_X[] = {570, 546, 514, 479, 459, 447, 446, 458, 482, 512, 545, 568};
	public static final int i_SMALL_PAD_COLOR_Y[] = {184, 207, 211, 204, 180, 154, 122, 96, 78, 67, 70, 92};
	
	/**
	 * Points inside each pad where Loading_Saving_Color_Pal samples that pad's colour from the
	 * background image.
	 */
	public static final int i_SMALL_PAD_MID_X[] = {579, 557, 522, 488, 465, 457, 456, 468, 494, 523, 555, 577};
	public static final int i_SMALL_PAD_MID_Y[] = {192, 217, 221, 213, 191, 163, 130, 105, 86, 76, 79, 100};
	/**
	 * Each pad hit box is 24 by 24 pixels, tested exclusively on all four sides.
	 */
	public static final int i_SMALL_PAD_W = 30-6;
	public static final int i_SMALL_PAD_H = 30-6;

	//animation padColor

	public static final int i_ANI_PAD_COLOR_X[] = {551, 537, 504, 466, 439, 431, 430, 439, 467, 503, 534, 549};
	/**
	 * Where the squeezed-tube frame for each colour is drawn during the tube animation.
	 */
	public static final int i_ANI_PAD_COLOR_Y[] = {168, 180, 185, 182, 170, 145, 109, 73, 54, 44, 50, 76};

	/**
	 * The first blob frame has a position for each colour, while the second blob frame is always
	 * drawn at one fixed point.
	 */
	public static final int i_BLOB1_X[] = {538, 533, 520, 510, 498, 493, 494, 498, 508, 519, 529, 536};
	public static final int i_BLOB1_Y[] = {151, 160, 160, 159, 154, 147, 139, 125, 120, 117, 114, 125};
	public static final int i_BLOB2_X = 522;
	public static final int i_BLOB2_Y = 146;

	//pad in big applet
	public static final int i_PAL_TRAY_X0 = 440;
	/**
	 * The tray spans x 440..612 and y 60..245, and the same rectangle serves both for click tests
	 * and for grabbing the pad colours from the background.
	 */
	public static final int i_PAL_TRAY_Y0 = 60;
	public static final int i_PAL_TRAY_W = 613-440;
	public static final int i_PAL_TRAY_H = 246-60;


	//mixing color on tray
	public static int i_MixPadArea[];
	/**
	 * The mixing pad image is 69 wide by 67 high and is drawn at this point in the tray.
	 */
	public static final int i_MIX_PAD_X0 = 490;
	public static final int i_MIX_PAD_Y0 = 115;
	public static final int i_MIX_PAD_W = 69;
	public static final int i_MIX_PAD_H = 181-115+1;
	/**
	 * Sample point (24,24) in the mix pad image gives its blank colour, at array index 24*69+24 =
	 * 1680.
	 */
	public static final int i_MIX_PAD_COLOR_MID_X = 24;
	public static final int i_MIX_PAD_COLOR_MID_Y = 24;

	//clear button
	private int i_CLEAR_BTN_X0 = 567;
	/**
	 * The clear rag hit box uses inclusive bounds and lies inside the tray rectangle, so mouseDown
	 * checks it before the pads.
	 */
	private int i_CLEAR_BTN_Y0 = 123;
	private int i_CLEAR_BTN_X1 = 600;
	private int i_CLEAR_BTN_Y1 = 154;

	//for PixelGrabber purpose
	private PixelGrabber pg_Grab;
	/**
	 * Scratch buffer sized for the page. It is reused for the page grab, the tray grab (173*186
	 * entries) and the mix pad backup (69*67 entries).
	 */
	private int i_TempData[];
	private byte by_Reds[];
	private byte by_Greens[];
	private byte by_Blues[];
	//color area
	private byte by_ColorArea[];

	//color pad store area
	private int i_PadColor[];
	/**
	 * Current mixed colour as 0xRRGGBB, and the colour that page fills use.
	 */
	private int i_MixPadColor;
	/**
	 * RGB of the mix pad's blank area. Pixels of this colour are the ones recoloured to show the
	 * mix.
	 */
	private int i_MixPad_Clear_Color;

	//for what image applet has to keep
	private int i_Cur_Coloring_Pg = 0;
	/**
	 * Index of the palette colour just clicked, or -1 when none is selected.
	 */
	private int i_Cur_Mixing_Color = -1;
	private Image img_Bg;
	private Image img_ColorPage;
	private Image img_MixPad;
	private Image img_Header;
	private Image img_PadColor[];
	private Image img_Ani_PadColor[];
	private Image img_Blob1[];
	private Image img_Blob2[];
	private Image img_Product_Btn;
	private Image img_Email_Btn1;
	private Image img_Email_Btn2;
	private Image img_Next_Btn;
	private Image img_Previous_Btn;
	private Image img_Print_Btn2;
	private Image img_Print_Btn1;
	private Image img_Sound_Btn;
	private Image img_Plus_Btn;
	private Image img_Minus_Btn;
	private Image img_Clear_Rag;
	private Image img_Clear_Rag_Blank;
	private Image img_BackBuffer;
	private Graphics g_BackGC;
	private MediaTracker track_Tracker;

	private int i_Num_Coloring_Pg;
	/**
	 * True while the mix pad holds no paint. Fills then paint white, and the next pad click
	 * replaces the colour instead of blending.
	 */
	private boolean b_Clear_Mixing_Slot = true;

	/**
	 * Values of the Mode parameter: 0 replaces the pad colour on each pick, 1 blends toward the
	 * pick, and 2 also allows blending away from it.
	 */
	private final int i_USE_SOLID_COLOR = 0;
	private final int i_USE_MIXING_COLOR = 1;
	private final int i_USE_MIXING_PLUS_MINUS_COLOR = 2;

	/**
	 * In minus mode the blend moves away from the picked colour; see Add_MixPad.
	 */
	private final int i_PLUS_MODE = 0;
	private final int i_MINUS_MODE = 1;
	private int i_Mode = 0;
	private int i_Use_Color_Tray;
	private boolean b_Sound_On = true;

	//---------------------------------------------------------
	//  class for sounds
	//---------------------------------------------------------
	private URL url_CodeBase;
	private AudioClip sound_PgTurn;
	private AudioClip sound_Fill;
	private AudioClip sound_Squirt;
	private AudioClip sound_Btn;
	private AudioClip sound_Clear;
	private AudioClip sound_UnSquirt;

	/**
	 * FirstColor picks the squirt sound for the first pick after a clear. FirstColorAnim keeps the
	 * blob frames in forward order for that first pick.
	 */
	private boolean	FirstColor		=	true;
	private boolean FirstColorAnim	=	true;

	//---------------------------------------------------------
	//  multi-threading surface
	//---------------------------------------------------------
	Thread Thread_Main = null;
	/**
	 * Minimum spacing in ms between one Delay call returning and the next one ending.
	 */
	private long loopInterval = 85;
	private long n_Next_Time;

	/**
	 * Replaced by the animation_rate parameter in Loading_Images.
	 */
	private int i_Animation_Rate = 25; //miliseconds:: delay estimation

	//---------------------------------------------------------
	//  loading flag
	//---------------------------------------------------------
	private boolean b_Loading = true;

	//---------------------------------------------------------
	//  State variables
	//---------------------------------------------------------
	private int NO_ACTIVITY = -1;

	/**
	 * Animation states set by mouseDown and run by run. SOUND_ANI and MODE_ANI have no branch of
	 * their own in run.
	 */
	private int TUBE_ANI = 0;
	private int PRODUCT_ANI = 1;
	private int NEXT_ANI = 2;
	private int PREVIOUS_ANI = 3;
	private int PRINT_ANI = 4;
	private int SOUND_ANI = 5;
	private int CLEAR_ANI = 6;
	private int MODE_ANI = 7;
	private int FILLING_PAGE = 8;

	// current animation state
	private int i_Draw_State = NO_ACTIVITY;

	// fonts for the loading message
	private Font font_F1;
	private Font font_F2;
	private String s_URL_Link = "";
	private boolean b_Print = false;

	/**
	 * One 256-entry red, green and blue array per page. They are kept so that fills made on a page
	 * are still there when the user returns to it.
	 */
	private Vector theRedsCollection;
	private Vector theBluesCollection;
	private Vector theGreensCollection;

	//-----------------------------------------------------//
	//   Init parameters								   //
	//-----------------------------------------------------//
	public void init()
	{
		// The page buffers hold one entry per page pixel, row-major with a stride of i_PAGE_W.
		i_TempData	= new int[i_PAGE_W*i_PAGE_H];
		by_ColorArea = new byte[i_PAGE_W*i_PAGE_H];
		i_PadColor = new int[i_NUM_COLOR];	
		// Holds the original mix pad pixels. Put_Color_In_MixPad restores them after every
		// recolour.
		i_MixPadArea = new int[i_MIX_PAD_W*i_MIX_PAD_H];	
		showStatus("Prepare for back buffer..");	
		img_BackBuffer = createImage(i_APPLET_W, i_APPLET_H);
		g_BackGC = img_BackBuffer.getGraphics();
		i_Cur_Coloring_Pg	= 0;
		// Sounds load here, and images load later, from the first paint.
		Loading_Sound();
		// The first paint sees b_Loading true, draws the wait message and performs all image
		// loading.
		repaint();
	}
	//-----------------------------------------------------//
	//   Start thread									   //
	//-----------------------------------------------------//
	public void start()
	{
		// Only one animation thread is made, however many times start is called.
		if (Thread_Main == null)
		{
			Thread_Main = new Thread(this);
			Thread_Main.start();
		}	
	}
	//-----------------------------------------------------//
	//   Stop thread									   //
	//-----------------------------------------------------//
	public void stop()
	{
		if (Thread_Main != null)
		{
			Thread_Main.stop();
			Thread_Main = null;
		}	
	}
	//-----------------------------------------------------//
	//   For animaition purpose							   //
	//-----------------------------------------------------//
	public void run()
	{
		// Each pass waits for a state, plays its animation and then clears the state.
		while (Thread_Main != null) 
		{
			while (true)
			{
				// Polls for work. After the first call, Delay makes each wait about loopInterval
				// (85 ms) rather than 30.
				Delay(30);				
				if ((b_Loading == false) && (i_Draw_State != NO_ACTIVITY))
				{
					break;
				}	
			}
			// Redraws the whole scene for every state. This is the only visual update a SOUND_ANI
			// state gets.
			Paint_All();

			// Squeezes the tube and drops a blob onto the mix pad, then applies the colour through
			// Change_MixPad.
			if ((i_Draw_State == TUBE_ANI) && (i_Cur_Mixing_Color >= 0))
			{
  				g_BackGC.drawImage(img_Ani_PadColor[i_Cur_Mixing_Color], i_ANI_PAD_COLOR_X[i_Cur_Mixing_Color], i_ANI_PAD_COLOR_Y[i_Cur_Mixing_Color], this);
	  			repaint();

	  			Delay(i_Animation_Rate); 		
  				// In minus mode after the first pick, the two blob frames play in reverse order
  				// (second blob, then first) to show paint being taken back.
  				if((i_Use_Color_Tray==i_USE_MIXING_PLUS_MINUS_COLOR)&&(i_Mode==i_MINUS_MODE)&&(FirstColorAnim==false))
  					g_BackGC.drawImage(img_Blob2[i_Cur_Mixing_Color], i_BLOB2_X, i_BLOB2_Y, this);	
  				else 
  					g_BackGC.drawImage(img_Blob1[i_Cur_Mixing_Color], i_BLOB1_X[i_Cur_Mixing_Color], i_BLOB1_Y[i_Cur_Mixing_Color], this);	
	  			repaint();
	  
	  			Delay(i_Animation_Rate); 
				g_BackGC.drawImage(img_MixPad, i_MIX_PAD_X0, i_MIX_PAD_Y0, this);
				repaint();
  
	  			Delay(i_Animation_Rate); 
	  			if((i_Use_Color_Tray==i_USE_MIXING_PLUS_MINUS_COLOR)&&(i_Mode==i_MINUS_MODE)&&(FirstColorAnim==false))
  					g_BackGC.drawImage(img_Blob1[i_Cur_Mixing_Color], i_BLOB1_X[i_Cur_Mixing_Color], i_BLOB1_Y[i_Cur_Mixing_Color], this);	
	  			else 
	  				{
  					g_BackGC.drawImage(img_Blob2[i_Cur_Mixing_Color], i_BLOB2_X, i_BLOB2_Y, this);		
  					// Once one forward animation has played, later minus-mode picks use the
  					// reversed order until a clear sets this back to true.
  					FirstColorAnim	=	false;
  					}
	  			repaint();

	  			Delay(i_Animation_Rate); 		
	  			Paint_All();
  		
	   			// Change_MixPad also sets the state to NO_ACTIVITY, which the end of this pass
	   			// repeats.
	   			Change_MixPad();	
			} 
			else if ((i_Draw_State == PRODUCT_ANI) || (i_Draw_State == NEXT_ANI) || 
			    (i_Draw_State == PREVIOUS_ANI) || (i_Draw_State == PRINT_ANI) || (i_Draw_State == CLEAR_ANI))
			{	
				if (i_Draw_State == PRODUCT_ANI)
				{
					// Draws the pressed image of the clicked button for one animation step. The
					// next Paint_All then restores the normal scene.
					g_BackGC.drawImage(img_Product_Btn, 559, 249, this);
				} 
				else if (i_Draw_State == NEXT_ANI)  
				{
					g_BackGC.drawImage(img_Next_Btn, 450, 259, this);
				} 
				else if (i_Draw_State == PREVIOUS_ANI)  
				{
					g_BackGC.drawImage(img_Previous_Btn, 423, 259, this);
				} 
				else if (i_Draw_State == PRINT_ANI)  
				{
					g_BackGC.drawImage(img_Print_Btn2, 2, 245, this);
				}
				else if	(i_Draw_State == CLEAR_ANI)
				{
					// Blanks the rag at its tray spot and draws it over the mix pad to show
					// wiping.
					g_BackGC.drawImage(img_Clear_Rag_Blank, 565, 123, this);
					repaint();
					g_BackGC.drawImage(img_Clear_Rag, 503,123, this);				
				}
	  			repaint();
	  			Delay(i_Animation_Rate); 		

	  			if (i_Draw_State == CLEAR_ANI) 
	  			{
	  				int i_ra,i_ga,i_ba;		    		    
	  				// The alpha byte is dropped, so the mixed colour is a plain 0xRRGGBB value
	  				// like the values Add_MixPad builds.
	  				i_ra = (i_MixPad_Clear_Color&0x00ff0000)>>16;
	  				i_ga = (i_MixPad_Clear_Color&0x0000ff00)>>8;
	  				i_ba = (i_MixPad_Clear_Color&0x000000ff);
		    		i_MixPadColor = (i_ra<<16) + (i_ga<<8) + i_ba;
					// Recolouring with the blank colour shows an empty pad again.
					Put_Color_In_MixPad(i_MixPadColor);
		    			if (b_Clear_Mixing_Slot == false)
	   					b_Clear_Mixing_Slot = true;
	    	  			// Clears the selection and re-arms both first-pick flags, so the next pick
	    	  			// replaces the colour and plays forward.
	    	  			i_Cur_Mixing_Color = -1;
	    	    				g_BackGC.drawImage(img_MixPad, i_MIX_PAD_X0, i_MIX_PAD_Y0, this);
					FirstColorAnim	=	true;
					FirstColor			= true;				   			
	    						 
	   			} 
			
				Paint_All();
	   			repaint();
		 	}	
			// Reopens mouseDown for input. It also discards states that have no branch above.
			i_Draw_State = NO_ACTIVITY;
      		}
	}
	
	public void Delay(int t) {
		try {
			// Sleeps the larger of t and the time left until loopInterval after the last call. The
			// first call sees n_Next_Time 0, so it sleeps t. For example, Delay(25) right after
			// another Delay sleeps about 85 ms, but 100 ms later it sleeps 25.
			Thread.sleep(Math.max(t, n_Next_Time - System.currentTimeMillis()));
		}
		catch (InterruptedException e) { }
		// Marks the earliest end of the next Delay, measured from now.
		n_Next_Time = System.currentTimeMillis() + loopInterval;
	}
	//-----------------------------------------------------//
	//   just print out loading message					   //
	//-----------------------------------------------------//
	public void paint(Graphics g)
	{

		// While loading, the message is drawn into the back buffer, copied out, and the blocking
		// image load runs inside this paint call.
		if (b_Loading == true)
		{	
			Dimension d_size = size();	
			g_BackGC.setColor(Color.white);
			g_BackGC.fillRect(0, 0, d_size.width, d_size.height);
			String s1 = "Please wait";
			String s2 = "Loading...";
			font_F1 = new Font("TimesRoman",Font.BOLD, 28);
	  		font_F2 = new Font("Helvetica",Font.PLAIN, 16);
	  		FontMetrics fm1;
	  		FontMetrics fm2;
	  		fm1 = g.getFontMetrics(font_F1); 
	  		fm2 = g.getFontMetrics(font_F2); 

	  		// The first line is centred both ways in the applet, and the second is centred across
	  		// at one quarter of the height.
	  		int x1 = (d_size.width - fm1.stringWidth(s1))/2;
			int y1 = (d_size.height-fm1.getHeight())/2 + fm1.getAscent();

		  	int x2 = (d_size.width - fm2.stringWidth(s2))/2;
			int y2 = d_size.height/4;
		  	Print_Loading_Msg(g_BackGC, s1, s2, x1, y1, x2, y2);
		  	g.drawImage(img_BackBuffer, 0, 0, this);

			// This clears b_Loading once done, so later paints only copy the back buffer.
			Loading_Images();		
		} 
		else 
		g.drawImage(img_BackBuffer, 0, 0, this);
	}

	/**
	 * Rebuilds the whole scene in the back buffer from the current images and flags. Optional
	 * buttons are drawn only when they are enabled.
	 */
	public void Paint_All() {
		g_BackGC.drawImage(img_Bg, 0, 0, this);
		g_BackGC.drawImage(img_Header, 235,0, this);
		g_BackGC.drawImage(img_MixPad, i_MIX_PAD_X0, i_MIX_PAD_Y0, this);
		g_BackGC.drawImage(img_ColorPage, i_PAGE_X, i_PAGE_Y, this);

		if (b_Sound_On)
			g_BackGC.drawImage(img_Sound_Btn, 6, 133, this);

		if (i_Use_Color_Tray == i_USE_MIXING_PLUS_MINUS_COLOR)
		{
			if (i_Mode == i_PLUS_MODE)
				g_BackGC.drawImage(img_Plus_Btn, 505, 264, this);
			else
				g_BackGC.drawImage(img_Minus_Btn, 505, 264, this);
		}

		if (b_Print == true)
			g_BackGC.drawImage(img_Print_Btn1, 2, 245, this);

		g_BackGC.drawImage(img_Clear_Rag, 565, 123, this);
		repaint();
	}


	//-----------------------------------------------------//
	//   Just update						   			   //
	//-----------------------------------------------------//
	public void update(Graphics g)
	{
		// Overridden so AWT does not clear the screen first. The full back buffer is always copied
		// over it.
		paint(g);
	}

	//-----------------------------------------------------//
	//   Determine if the mouse button is pushed be	       //
	//                                                     //
	//-----------------------------------------------------//
	public boolean mouseDown(Event evt, int x, int y)
	{
	int xPaint, yPaint;
	int c;

		// Clicks are refused while an animation runs or images load, so state changes cannot
		// overlap.
		if ((i_Draw_State != NO_ACTIVITY) || (b_Loading == true))
			return false; 

		// Hit tests run in this order and the first match wins. For example, the product box is
		// tested before the plus/minus box, so it claims any overlap between them.
		Stop_All_Sound();
		// check if next button is pushed
		if (((x > i_NEXT_BTN_X0) && (y > i_NEXT_BTN_Y0)) && ((x < i_NEXT_BTN_X1) && (y < i_NEXT_BTN_Y1)))
		{
			Play_Sound(sound_PgTurn);
			// loading next pictures
			i_Cur_Coloring_Pg = (++i_Cur_Coloring_Pg) % i_Num_Coloring_Pg;
			// The new page loads synchronously on the event thread before the animation state is
			// set.
			Loading_Preparing_Coloring_Pg(i_Cur_Coloring_Pg);
			// and animate it
			i_Draw_State = NEXT_ANI;

			return true;
		} // check if previous button is pushed
		else if (((x > i_PREV_BTN_X0) && (y > i_PREV_BTN_Y0)) && ((x < i_PREV_BTN_X1) && (y < i_PREV_BTN_Y1)))
		{
			Play_Sound(sound_PgTurn);
			// Stepping back from page 0 wraps to the last page.
			i_Cur_Coloring_Pg--;
			if (i_Cur_Coloring_Pg < 0)
				i_Cur_Coloring_Pg = i_Num_Coloring_Pg-1;

			Loading_Preparing_Coloring_Pg(i_Cur_Coloring_Pg );
			// and animate it
			i_Draw_State = PREVIOUS_ANI;

			return true;
		} // check if the color pad in color tray is pushed
		else if (((x > i_PAL_TRAY_X0) && (y > i_PAL_TRAY_Y0)) && ((x < i_PAL_TRAY_X0+i_PAL_TRAY_W) && (y < i_PAL_TRAY_Y0+i_PAL_TRAY_H)))
		{	
			// The clear rag is tested first because its box lies inside the tray rectangle.
			if ((x >= i_CLEAR_BTN_X0) && (y >= i_CLEAR_BTN_Y0) && (x <= i_CLEAR_BTN_X1) && (y <= i_CLEAR_BTN_Y1))
			{
				Play_Sound(sound_Clear);
				i_Draw_State = CLEAR_ANI;
			}
			else
			{	
				// Sets i_Cur_Mixing_Color to a pad index or -1. A click on the tray outside every
				// pad starts no animation.
				Find_Color_Index(x, y);
				// if the color pad  is inside..
				if (i_Cur_Mixing_Color >= 0) 
					i_Draw_State = TUBE_ANI;
			}
		} // then the coloring area is clicked
		else if (((x >= i_PAGE_X) && (y >= i_PAGE_Y)) && ((x < i_PAGE_X+i_PAGE_W) && 
			(y < i_PAGE_Y+i_PAGE_H)))
		{	
			// Convert to page-local coordinates for the index map.
			xPaint = x-i_PAGE_X;
			yPaint = y-i_PAGE_Y;
			// The byte is signed, so indices above 127 read as negative. They still never equal
			// 125, so only line pixels are skipped.
			c = by_ColorArea[xPaint + i_PAGE_W * yPaint];
			if (c != RESERVED_LINE_COLOR_INDEX)
			{
				Fill_Color_Area(xPaint, yPaint);
				g_BackGC.drawImage(img_ColorPage, i_PAGE_X, i_PAGE_Y, this);
				repaint();
			}	
		} // check if the print button is pushed
		else if (((x >= 0) && (y >= 250)) && (((x <= 50) && (y <= 295)) && b_Print))
		{	
			// This button is live only when the Print parameter was 1.
			Play_Sound(sound_Btn);
			i_Draw_State = PRINT_ANI;
		} // product button is pushed
		else if (((x >= 558) && (y >= 256)) && ((x <= 618) && (y <=295)))
		{	
			Play_Sound(sound_Btn);
			i_Draw_State = PRODUCT_ANI;

			URL u = null;
			try {
				// A Link value that is not a valid URL leaves u null, and the click then only
				// plays the button animation.
				u= new URL(s_URL_Link );
			}catch (Exception e){				
			}
			if (u != null)getAppletContext().showDocument(u, "_blank");
		} //sound button is pushed
		else if ((x >= 6) && (y >= 133) && ((x <= 40) && (y <=165)))
		{	
			// Played directly rather than through Play_Sound, so the click is heard even when
			// sound is being turned off.
			sound_Btn.play();
			if (b_Sound_On)
				b_Sound_On = false;
			else
				b_Sound_On = true;
			i_Draw_State = SOUND_ANI;
		} // plus/minus button is pushed
		else if (((x >= 505) && (y >= 267)) && ((x <= 5370) && (y <=298) && (i_Use_Color_Tray == i_USE_MIXING_PLUS_MINUS_COLOR)))
		{	
			// Toggles plus and minus mode. It redraws at once instead of going through the
			// animation thread.
			Play_Sound(sound_Btn);
			if (i_Mode == i_PLUS_MODE)
				i_Mode = i_MINUS_MODE;
			else
				i_Mode = i_PLUS_MODE;
			Paint_All();
			repaint();
		} 
		// Every click handled outside the busy or loading case reports the event as consumed, even
		// when nothing was hit.
		return true;
	}

	//-----------------------------------------------------//
	//   just print out loading message					   //
	//-----------------------------------------------------//
	public void Print_Loading_Msg(Graphics g, String s1, String s2, int x1, int y1, int x2, int y2)
	{
		g.setColor(Color.black);
		g.setFont(font_F1);
		g.drawString(s1, x1, y1);
	    g.setFont(font_F2);
		g.drawString(s2, x2, y2);
	}

	//-----------------------------------------------------//
	//   Load images and allocate memory					   //
	//-----------------------------------------------------//
	public void Loading_Images()
	{
		//--------------------------------------------------//
		//  Reading animation rate                          //
		//--------------------------------------------------//
		showStatus("Reading html tag");
		// Parameters read: Link, animation_rate, Total_Coloring_Page, Bg_File, Mode, Header_Img
		// and Print, plus page_N later. Each numeric one must be present and an integer, or
		// Integer.parseInt throws.
		s_URL_Link = getParameter("Link");

		String s = getParameter("animation_rate"); 
		i_Animation_Rate = Integer.parseInt(s); 

		//--------------------------------------------------//
		//  Allocating memory...							//
		//--------------------------------------------------//
		s = getParameter("Total_Coloring_Page"); 
		i_Num_Coloring_Pg = Integer.parseInt(s);

		// One palette set per page, in page order, so a page number indexes all three vectors.
		theRedsCollection=new Vector(i_Num_Coloring_Pg);
		theBluesCollection	= new Vector(i_Num_Coloring_Pg);
		theGreensCollection= new Vector(i_Num_Coloring_Pg);
	
		for (int h=0; h<i_Num_Coloring_Pg; h++)
		{
			theRedsCollection.addElement(new byte[256]);
			theBluesCollection.addElement(new byte[256]);
			theGreensCollection.addElement(new byte[256]);
			// Each page starts all white except index 125, which is black.
			initPalette(h);
		}

		String s_bg = getParameter("Bg_File"); 

		s = getParameter("Mode"); 
		i_Use_Color_Tray = Integer.parseInt(s); 

		// Plus mode is the start mode for both mixing modes. Mode 0 keeps the default i_Mode of 0,
		// which is also plus.
		if (i_Use_Color_Tray == i_USE_MIXING_COLOR)
			i_Mode = i_PLUS_MODE;
		else 
		if (i_Use_Color_Tray == i_USE_MIXING_PLUS_MINUS_COLOR)
			i_Mode = i_PLUS_MODE;

		String s_header = getParameter("Header_Img"); 
		s = getParameter("Print"); 
		b_Print = (Integer.parseInt(s)==1);


		//--------------------------------------------------//
		//  Loading images                                  //
		//--------------------------------------------------//
		showStatus("Loading Image.. Please wait");
		// All images share tracker ID 0, so one waitForID(0) waits for the whole set.
		track_Tracker = new MediaTracker(this);

		img_Bg = getImage(getDocumentBase(), s_bg);
		track_Tracker.addImage(img_Bg, 0);

		img_MixPad = getImage(getDocumentBase(), "img/mixpad.gif");
		track_Tracker.addImage(img_MixPad, 0);

		img_Header = getImage(getDocumentBase(), s_header);
		track_Tracker.addImage(img_Header, 0);

		img_Email_Btn1 = getImage(getDocumentBase(), "img/btn_email1.gif");
		track_Tracker.addImage(img_Email_Btn1, 0);

		img_Email_Btn2 = getImage(getDocumentBase(), "img/btn_email2.gif");
		track_Tracker.addImage(img_Email_Btn2, 0);

		img_Product_Btn = getImage(getDocumentBase(), "img/btn_product.gif");
		track_Tracker.addImage(img_Product_Btn, 0);

		img_Next_Btn = getImage(getDocumentBase(), "img/btn_next.gif");
		track_Tracker.addImage(img_Next_Btn, 0);

		img_Previous_Btn = getImage(getDocumentBase(), "img/btn_previous.gif");
		track_Tracker.addImage(img_Previous_Btn, 0);

		img_Print_Btn1 = getImage(getDocumentBase(), "img/btn_print1.gif");
		track_Tracker.addImage(img_Print_Btn1, 0);
	
		img_Print_Btn2 = getImage(getDocumentBase(), "img/btn_print2.gif");
		track_Tracker.addImage(img_Print_Btn2, 0);

		img_Sound_Btn = getImage(getDocumentBase(), "img/btn_sound.gif");
		track_Tracker.addImage(img_Sound_Btn, 0);

		// Plus and minus images load only in mode 2, the only mode in which Paint_All draws them.
		if (i_Use_Color_Tray == i_USE_MIXING_PLUS_MINUS_COLOR)
		{
			img_Plus_Btn = getImage(getDocumentBase(), "img/btn_plus.gif");
			track_Tracker.addImage(img_Plus_Btn, 0);
			img_Minus_Btn = getImage(getDocumentBase(), "img/btn_minus.gif");
			track_Tracker.addImage(img_Minus_Btn, 0);
		}	

		img_Clear_Rag = getImage(getDocumentBase(), "img/clr_rag.gif");
		track_Tracker.addImage(img_Clear_Rag, 0);

		img_Clear_Rag_Blank = getImage(getDocumentBase(), "img/clr_rag_blank.gif");
		track_Tracker.addImage(img_Clear_Rag_Blank, 0);

		img_Ani_PadColor = new Image[i_NUM_COLOR];
		img_Blob1 = new Image[i_NUM_COLOR];
		img_Blob2 = new Image[i_NUM_COLOR];

		// Files are numbered by colour index, so tube_3, blob3 and blob_3 belong to palette pad 3.
		for (int i = 0; i < i_NUM_COLOR; i++)
		{
			img_Ani_PadColor[i] = getImage(getDocumentBase(), "img/tube_" + i + ".gif");
	     		track_Tracker.addImage(img_Ani_PadColor[i], 0);
			img_Blob1[i] = getImage(getDocumentBase(), "img/blob" + i + ".gif");
	    	   	track_Tracker.addImage(img_Blob1[i], 0);
			img_Blob2[i] = getImage(getDocumentBase(), "img/blob_" + i + ".gif");
	    	   	track_Tracker.addImage(img_Blob2[i], 0);
		} // wait until all picture are loaded.

		showStatus("Wait until all images are fully loaded");
	
		try {
			// An interruption only shows a status message, and loading goes on with whatever has
			// arrived.
			track_Tracker.waitForID(0);		
		} catch (InterruptedException e) { 
			showStatus("The loading process was interupted"); }

		//--------------------------------------------------//
		//  Reading tray colors and first coloring page     //
		//--------------------------------------------------//
		Loading_Saving_Color_Pal();         

		// Needs the tracker and the palette vectors made above, and uses page 0 at startup.
		Loading_Preparing_Coloring_Pg(i_Cur_Coloring_Pg);

		// Clearing the flag releases the run loop and makes paint just copy the back buffer.
		b_Loading = false;
		Paint_All();
	}
  public void Loading_Sound()
  {
        //--------------------------------------------------//
	//  Reading url                                     //
	//--------------------------------------------------//
  try{
  	// If getting the code base fails, url_CodeBase stays null and is still passed to getAudioClip
  	// below.
  	url_CodeBase = getCodeBase();
	}catch (Exception e) { showStatus("Can't get URL.."); };
	sound_PgTurn = getAudioClip(url_CodeBase, "sound/page_turn.au");
	// Each clip is started through Play_Sound and stopped at once. At this point the state is
	// NO_ACTIVITY and sound is on, so each clip does start.
	Play_Sound(sound_PgTurn);
	sound_PgTurn.stop();
	sound_Fill = getAudioClip(url_CodeBase, "sound/fill.au");
	Play_Sound(sound_Fill);
	sound_Fill.stop();
	sound_Squirt = getAudioClip(url_CodeBase, "sound/squirt.au");
	Play_Sound(sound_Squirt);
	sound_Squirt.stop();
	sound_UnSquirt = getAudioClip(url_CodeBase, "sound/unsquirt.au");
	Play_Sound(sound_UnSquirt);
	sound_UnSquirt.stop();	
	sound_Clear	=	getAudioClip(url_CodeBase, "sound/clear.au");
	Play_Sound(sound_Clear);
	sound_Clear.stop();
	sound_Btn = getAudioClip(url_CodeBase, "sound/button_click.au");
	Play_Sound(sound_Btn);
	sound_Btn.stop();
  }

  	public void Stop_All_Sound()
  {
  	// Stops every clip, so a new click's sound does not play over an earlier one.
  	sound_Fill.stop();
	sound_PgTurn.stop();
	sound_Squirt.stop();
	sound_UnSquirt.stop();
	sound_Clear.stop();
	sound_Btn.stop();
  }
  public void Play_Sound(AudioClip	snd)
  {
	// Plays only when idle and with sound on. mouseDown calls it before setting the new state, so
	// clicks are heard.
	if ((i_Draw_State == NO_ACTIVITY) && b_Sound_On)
	snd.play();
	return;


  }
	//-----------------------------------------------------//
	//      Set color to color pad in the tray             //
	//-----------------------------------------------------//
	public void Loading_Saving_Color_Pal()
	{
		//--------------------------------------------------//
		//  Reading color from mixing pad in the tray       //
		//--------------------------------------------------//
		pg_Grab = new PixelGrabber(img_MixPad, 0, 0, i_MIX_PAD_W, i_MIX_PAD_H, i_MixPadArea, 0, i_MIX_PAD_W);
		// The grab fills i_MixPadArea with the untouched mix pad image. Put_Color_In_MixPad later
		// treats this array as the original.
		try
		{			
			pg_Grab.grabPixels();
        	} catch (InterruptedException e) { showStatus("Can't do PixelGrabber for mixpad area"); }
		// The centre pixel defines the blank colour. Every pixel of exactly that RGB is what gets
		// recoloured later.
		i_MixPad_Clear_Color = i_MixPadArea[i_MIX_PAD_COLOR_MID_Y*i_MIX_PAD_W+i_MIX_PAD_COLOR_MID_X];

		//--------------------------------------------------//
		//  Reading color from small pads in the tray       //
		//--------------------------------------------------//
		showStatus("Store the basic 12 colors");
		// Grabs only the tray rectangle of the background into i_TempData, with a row stride of
		// 173.
		pg_Grab = new PixelGrabber(img_Bg, i_PAL_TRAY_X0, i_PAL_TRAY_Y0, i_PAL_TRAY_W, i_PAL_TRAY_H, i_TempData, 0, i_PAL_TRAY_W);
		try
		{			
			pg_Grab.grabPixels();
        	} catch (InterruptedException e) { showStatus("Can't do PixelGrabber for color page"); }

      for (int i = 0; i < i_NUM_COLOR; i++)
		{
			int x = 	i_SMALL_PAD_MID_X[i]-i_PAL_TRAY_X0;
			int y = 	i_SMALL_PAD_MID_Y[i]-i_PAL_TRAY_Y0;

			// Converts a sample point to tray-local coordinates. For example, pad 0 at (579,192)
			// becomes (139,132), which is array index 139 + 173*132.
			i_PadColor[i] = i_TempData[x+i_PAL_TRAY_W*y];
		}		
	}
	public void Loading_Preparing_Coloring_Pg(int page_num)
	 {
 		//--------------------------------------------------//
		//  Loading next coloring picture                   //
		//--------------------------------------------------//
		b_Loading = true;
		// The file name comes from the page_N parameter for this page number.
		String name = getParameter("page_" + page_num);

		img_ColorPage = getImage(getDocumentBase(), name);
		// Added under ID 0, so the wait below also covers images already loaded.
		track_Tracker.addImage(img_ColorPage, 0);

		showStatus("Wait until all images are fully loaded");

		try {
			track_Tracker.waitForID(0);		
		} catch (InterruptedException e) {
			showStatus("The loading process was interupted");	}

		showStatus("Prepare Color area");
		//--------------------------------------------------//
		//  Reading color area  -- area to store index colors //
		//--------------------------------------------------//
		pg_Grab = new PixelGrabber(img_ColorPage, 0, 0, i_PAGE_W, i_PAGE_H, i_TempData, 0, i_PAGE_W);			
		try
		{			
			// Grabs the page pixels as ARGB ints, row-major, into i_TempData.
			pg_Grab.grabPixels();
        	} 
        	catch (InterruptedException e) 
        	{ 
        		showStatus("Can't do PixelGrabber for color page"); 
        	}
		
		//--------------------------------------------------//
		//  Taking only index color                         //
		//--------------------------------------------------//
	int c;
	int i, size;
		size = i_PAGE_W*i_PAGE_H; 
		for (i = 0; i < size; i++)
		{
			// The low (blue) byte of each pixel becomes its region index.
			by_ColorArea[i] = (byte)(i_TempData[i]&0x000000ff);
			// Index 0 becomes the black line index 125, and a real 125 moves to 124. After this,
			// 125 marks only the outlines.
			if ((c = by_ColorArea[i]) == 0)
				by_ColorArea[i] = (byte)RESERVED_LINE_COLOR_INDEX;
			else if (c == RESERVED_LINE_COLOR_INDEX)
				by_ColorArea[i] = (byte)RESERVED_LINE_COLOR_INDEX2;
		}

		// Uses i_Cur_Coloring_Pg rather than page_num, so callers set that field first, as
		// mouseDown does.
		retrievePaletteForCurrentColorPage();

		showStatus("Filling image");
		// The page is rebuilt as an indexed image over the page's saved palette, so earlier fills
		// show again.
		img_ColorPage = createImage(new MemoryImageSource(i_PAGE_W, i_PAGE_H, new IndexColorModel(8, 256, by_Reds, by_Greens, by_Blues), by_ColorArea, 0, i_PAGE_W));		
		track_Tracker.addImage(img_ColorPage, 0);		
      
		try {
			track_Tracker.waitForID(0);
		} catch (InterruptedException e) { 
			showStatus("Can't add image (createImage) to tracker"); }

		showStatus("Coloring");
		b_Loading = false;		
	}

	public void retrievePaletteForCurrentColorPage()
	{
		// These are the stored arrays themselves, so fills made through by_Reds and the others
		// persist in that page's palette.
		by_Reds		=	(byte[])theRedsCollection.elementAt(i_Cur_Coloring_Pg);
		by_Greens =	(byte[])theGreensCollection.elementAt(i_Cur_Coloring_Pg);
		by_Blues	=	(byte[])theBluesCollection.elementAt(i_Cur_Coloring_Pg);

	}

	public void initPalette(int colorPageNumber)
	{
		// The blue and green vectors are read here in the same page order they were filled in.
		byte[] theRedComponents		= (byte[])theRedsCollection.elementAt(colorPageNumber);
		byte[] theBlueComponents	= (byte[])theBluesCollection.elementAt(colorPageNumber);
		byte[] theGreenComponents		= (byte[])theGreensCollection.elementAt(colorPageNumber);

		for (int i = 0; i < 256; i++)
		{	
			theRedComponents[i]=-1;// skarpt hvid RGB=255,255,255			
			theGreenComponents[i]=-1;// skarpt hvid RGB=255,255,255			
			theBlueComponents[i]=-1;// skarpt hvid RGB=255,255,255			
		}
		// Index 125 is black, so outline pixels show in black on every page.
		theRedComponents[RESERVED_LINE_COLOR_INDEX] = 0;
		theGreenComponents[RESERVED_LINE_COLOR_INDEX] = 0;
		theBlueComponents[RESERVED_LINE_COLOR_INDEX] = 0;
	
	}
	//-----------------------------------------------------//
	//  just for mouse down - find color index according   //
	//  to the x, y position of mouse                      //
	//-----------------------------------------------------//
	public void Find_Color_Index(int x, int y)
	{
		// Resets the selection first, so a miss leaves -1 for mouseDown to test.
		int index = -1;
		i_Cur_Mixing_Color = -1;	
		for (int i = 0; i < i_NUM_COLOR; i++)
			
			if ((x > i_SMALL_PAD_COLOR_X[i]) && (y > i_SMALL_PAD_COLOR_Y[i]) && (x < i_SMALL_PAD_COLOR_X[i]+i_SMALL_PAD_W) && (y < i_SMALL_PAD_COLOR_Y[i]+i_SMALL_PAD_H))
			{
				// Pads are tested in index order, and the first hit is used.
				index = i;
				break;
			}

		if (index >= 0)
		{
			i_Cur_Mixing_Color = index;
			// In minus mode after the first pick the unsquirt sound plays. Otherwise the squirt
			// sound plays, and FirstColor is cleared.
			if ((i_Mode==i_MINUS_MODE) && (FirstColor==false))
				Play_Sound(sound_UnSquirt);
			else
				{
				Play_Sound(sound_Squirt);
				FirstColor	=	false;
			}
		}
	}

	public void Fill_Color_Area(int x, int y)
	{
		int i_c;
		// mouseDown passes only in-page offsets, so this holds for its calls.
		if ((x <= i_PAGE_W) && (y <= i_PAGE_H))
		{
		// index 0 is never recolored
		i_c = by_ColorArea[x+i_PAGE_W*y]&0xff;
		// Indices come from by_ColorArea masked to 0..255, so they fit the 256-entry palettes.
		if (i_c != 0)
		{	    		    
	    		int i_r,i_g,i_b;
		    	i_r =  255;
	    		i_g =  255; 
	    		i_b =  255;
			// With an empty mix pad the region is painted white, the palette's starting colour.
			if (b_Clear_Mixing_Slot == true)
				Play_Sound(sound_Clear);
			else
			{    		    
	    			i_r = (i_MixPadColor&0x00ff0000)>>16;
	    			i_g = (i_MixPadColor&0x0000ff00)>>8;
	    			i_b = (i_MixPadColor&0x000000ff);    	
	    			Play_Sound(sound_Fill);

			}	    			
	    		// Changing the palette entry recolours every pixel that shares this index, not
	    		// just the connected area clicked.
	    		by_Reds[i_c] = (byte)(i_r&0xff);
	    		by_Greens[i_c] = (byte)(i_g&0xff);
	    		by_Blues[i_c] = (byte)(i_b&0xff);	    
	      			// A new IndexColorModel is built from the updated arrays, so the rebuilt image
	      			// shows the new entry.
	      			img_ColorPage = createImage(new MemoryImageSource(i_PAGE_W, i_PAGE_H, new IndexColorModel(8, 256, by_Reds, by_Greens, by_Blues), by_ColorArea, 0, i_PAGE_W));		

			track_Tracker.addImage(img_ColorPage, 1);
			try {
				track_Tracker.waitForID(1); } 
			catch (InterruptedException e) { };			
			// Removed after the wait, so ID 1 holds no old page images.
			track_Tracker.removeImage(img_ColorPage, 1);
		}
		}
	}

	public void Add_MixPad(int color)
	{

	int i_ra, i_ga, i_ba;
	int i_rc,i_gc,i_bc, i_r_delta,i_g_delta,i_b_delta;

		/* Retrieve Red component from color*/
		i_ra = (color&0x00ff0000)>>16;
    		/* Retrieve Green component from color*/
		i_ga = (color&0x0000ff00)>>8;
    		/* Retrieve Blue component from color*/
		i_ba = (color&0x000000ff);    	

    		/* Retrieve Red component from mixpad color*/
		i_rc = (i_MixPadColor&0x00ff0000)>>16;
    		/* Retrieve Green component from mixpad color*/
		i_gc = (i_MixPadColor&0x0000ff00)>>8;
    		/* Retrieve Blue component from mixpad color*/
		i_bc = (i_MixPadColor&0x000000ff);   

		// Minus mode reflects the picked colour through the current one, so the blend moves away
		// from it. For example, current 100 and pick 40 give a target of 160, clamped to 0..255.
		if (i_Mode == i_MINUS_MODE)
		{
			i_ra = (2*(i_rc)-(i_ra));
			i_ga = (2*(i_gc)-(i_ga));
			i_ba = (2*(i_bc)-(i_ba));
			if (i_ra < 0) i_ra = 0; else
				if (i_ra > 255) i_ra = 255;
			if (i_ga < 0) i_ga = 0; else
				if (i_ga > 255) i_ga = 255;
			if (i_ba < 0) i_ba = 0; else
				if (i_ba > 255) i_ba = 255;
		} 

		// A positive delta means the channel must go down toward the target, and a negative delta
		// means it must go up.
		i_r_delta = (i_rc-i_ra);
      		i_g_delta = (i_gc-i_ga);
		i_b_delta = (i_bc-i_ba);

		// Each channel moves a tenth of the gap, rounded toward zero. For example, red 200 with
		// target 100 becomes 190, while a gap under 10 (100 toward 105) moves nothing.
		if (i_r_delta > 0)
		{
			if (i_rc >= 10)
			{
			i_rc -= (i_r_delta/10);
			} else i_rc = 0;
		} else if (i_r_delta < 0)
		{
			// Near the ends a channel snaps to the limit. For example, 250 rising becomes 255, and
			// 5 falling becomes 0.
			if ((i_rc) < 245)
				i_rc += ((i_ra-i_rc)/10);
			else i_rc = 255;
		}
		if (i_g_delta > 0)
		{
			if (i_gc >= 10)
			{
				i_gc -= (i_g_delta/10);
			} else i_gc = 0;
		} else if (i_g_delta < 0)
		{
			if (i_gc < 245)
			{
				i_gc += ((i_ga-i_gc)/10);
			} else i_gc = 255;
		}
		if (i_b_delta > 0)
		{
			if (i_bc >= 10)
			{
				i_bc -= (i_b_delta/10);
			} else i_bc = 0;
		} else if (i_b_delta < 0)
			if (i_bc < 245)
			{
				i_bc = i_bc+((i_ba-i_bc)/10);
			} else i_bc = 255;

      		// Packs the channels back into 0xRRGGBB with no alpha.
      		i_MixPadColor = (i_rc<<16) + (i_gc<<8) + i_bc;
		Put_Color_In_MixPad(i_MixPadColor);
		
		
	}

	public void Change_MixPad()
	{
		// Does nothing when no pad was hit.
		if (i_Cur_Mixing_Color < 0) 
			return;

		// The first pick after a clear always replaces the pad colour, whatever the mode.
		if (b_Clear_Mixing_Slot == true)
		{
			i_MixPadColor = i_PadColor[i_Cur_Mixing_Color];
			Put_Color_In_MixPad(i_PadColor[i_Cur_Mixing_Color]);
			b_Clear_Mixing_Slot = false;
		} 
		else
		if ((i_Use_Color_Tray == i_USE_MIXING_COLOR) || (i_Use_Color_Tray == i_USE_MIXING_PLUS_MINUS_COLOR))
		{
			// Both mixing modes blend. Add_MixPad reads i_Mode to choose toward or away.
			Add_MixPad(i_PadColor[i_Cur_Mixing_Color]);
		} 
		else 
		{
			// Mode 0 replaces the pad colour with the pick each time.
			Put_Color_In_MixPad(i_PadColor[i_Cur_Mixing_Color]);
		}

		// Draws the rebuilt mix pad image made by Put_Color_In_MixPad.
		g_BackGC.drawImage(img_MixPad, i_MIX_PAD_X0, i_MIX_PAD_Y0, this);
		i_Draw_State = NO_ACTIVITY;
		repaint();

	}
	//-----------------------------------------------------//
	//     function passing color to mixing pad color area //
	//-----------------------------------------------------//
	public void Put_Color_In_MixPad(int color)
	{
	int i, size;

 		// Only the RGB of the argument is used. Each pixel keeps its own alpha.
 		int rc = (color&0x00ff0000)>>16;
    	int gc = (color&0x0000ff00)>>8;
    	int bc = (color&0x000000ff);

		int c, a, r, g, b, r2, g2, b2;

		/* Save the mixpad area so it can be restored after the image is built. */
		size = i_MIX_PAD_W * i_MIX_PAD_H;
		// Backs up the original pad pixels in the first entries of i_TempData.
		for (i = 0; i < size; i++)
				i_TempData[i] = i_MixPadArea[i];

    	for (i = 0; i < size; i++)
		{
	    	c = (i_MixPadArea[i]);
	    	// The shift keeps the sign, so an opaque pixel gives -1. a<<24 below restores
	    	// 0xff000000 all the same.
	    	a = (c&0xff000000)>>24;
		    r = (c&0x00ff0000)>>16;
	    	g = (c&0x0000ff00)>>8;
	    	b = (c&0x000000ff);

	    	r2 = (i_MixPad_Clear_Color&0x00ff0000)>>16;
	    	g2 = (i_MixPad_Clear_Color&0x0000ff00)>>8;
	    	b2 = (i_MixPad_Clear_Color&0x000000ff);
	
	    	// if it is the color to be cleared, change to the new color
	    	if ((r == r2) && (g == g2) && (b == b2))
	    	{
	    		// Only pixels that exactly match the blank colour change, so outlines and shading
	    		// stay as drawn.
	    		c = (a<<24)|(rc<<16)|(gc<<8)|bc;
	    		i_MixPadArea[i] = c; 
			}
    	} //end for..

		// Create mixpad image
		img_MixPad = createImage(new MemoryImageSource(i_MIX_PAD_W, i_MIX_PAD_H, i_MixPadArea, 0, i_MIX_PAD_W));

		// Waits until the new pad image is built before the array is restored below.
		track_Tracker.addImage(img_MixPad, 1);
		try {
			track_Tracker.waitForID(1);
		} catch (InterruptedException e) { 
			showStatus("Can't add image (createImage) to tracker"); }

		/* Restore the saved mixpad area. */
		for (i = 0; i < size; i++)
			i_MixPadArea[i] = i_TempData[i];

		// The same colour is stored in i_MixPadColor, which later fills and blends read.
		i_MixPadColor = color;
  
	} //end Put_Color...
	
} // End colorbig
