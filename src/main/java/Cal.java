/*
 * Shows a modal month calendar in which each day has a day type from schedRef.giornate, and lets
 * the user reassign those types. start builds the dialog and must run first. init_month then fills
 * the 7×7 days grid from two sources: a per-weekday type in periodics and dated overrides in
 * nonperiodics. CalDrawArea paints the grid into an off-screen buffer and turns mouse drags into
 * popup menus. Choosing a menu item lands in actionPerformed, which writes either periodics
 * (header row) or nonperiodics (date cells) and repaints. The drag coordinates and isDragged are
 * shared by the painting code, the mouse handlers and actionPerformed.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Also listens to its own popup items, combo boxes and windows, including the legend window.
 */
public class Cal extends JDialog implements ActionListener, ItemListener, WindowListener {

	/**
	 * Only sets owner and modality; the dialog stays empty until start is called.
	 */
	public Cal(Frame parent,boolean modal) {
		super(parent,modal);
	}	
	 		
	public CalDrawArea myDrawArea = new CalDrawArea();
	/**
	 * Lets the inner classes reach the dialog, since this names the inner object there; the popup
	 * items use it as their action listener.
	 */
	public Cal mySelf=this;			
						
	
	//colori legenda cal
	
	private final Color col_dixell = new Color(0x6593b1);
	/**
	 * Fill for cells inside the current drag selection.
	 */
	private final Color col_dragging = new Color(0xc85a00);
	private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private final Color col_feriale = new Color(0x00ff00);
	private final Color col_festivo = new Color(0xc0c0c0);
	private final Color col_festivo_ann = new Color(0x00b000);
	private final Color col_semifestivo = new Color(0xffff00);
	private final Color col_semifestivo_ann = new Color(0xc85a00);
	private final Color col_days= Color.pink;
	private final Color col_g_blu = new Color(0x6894b0);
	private final Color col_g_grigio = new Color(0x808080);
	private final Color col_g_azur = new Color(0xc8dce8);
	private final Color col_g_grigio_ch = new Color(0xc8dce8);
	private final Color col_g_button = new Color(0xd6d6d6);
	
	
	/**
	 * Top-left corner of the grid inside the drawing area, in pixels.
	 */
	private static final int x_start=2;
	private static final int y_start=2;
	/**
	 * Limits for a mouse release to open a day menu; a release outside them opens nothing.
	 */
	private static final int x_end=302;
	private static final int y_end=337;
	/**
	 * Press point and current or release point of the drag, in drawing-area pixels;
	 * actionPerformed reads them after the menu closes to decide which cells the chosen type
	 * applies to.
	 */
	private int dragstart_x;
	private int dragstart_y;
	private int dragend_x;
	private int dragend_y;
	/**
	 * Size of the grey background painted under the grid on every update.
	 */
	private static final int app_x=310;
	private static final int app_y=400;

	//Dimensioni di una cella del calendario
	private static final float xx=43.0f;
	/**
	 * With 7 columns and 7 rows the grid spans x 2 to 303 and y 2 to 331.
	 */
	private static final float yy=47.0f;
	
	public CalLeg legendaWin;
	/**
	 * Separate window listing each defined day type next to its colour swatch.
	 */
	public class CalLeg extends Frame {
		public CalLeg(String title){
			super(title);
			recalc();
		}

		/**
		 * Predicts the height paint will need so the window can be sized before it is drawn: 37
		 * pixels plus 14 per non-null slot, e.g. three types give 79. Slots 0 through giornateNr
		 * inclusive are scanned.
		 */
		public void recalc(){
			int num_g=0;
			
			for (int i=0;i<=schedRef.giornateNr;i++){
				if (schedRef.giornate[i]==null) continue;
				
				num_g++;
			}
				
			myYSize=37+num_g*14;
		}
		
		public int myYSize=0;
		
		public void paint(Graphics g) {
			int num_g=0;
			int y;
			
			g.setColor(Color.white);
			g.fillRect(0,0,getSize().width,getSize().height);
			
			for (int i=0;i<=schedRef.giornateNr;i++){
				// The row position comes from num_g, not i, so null slots leave no gap; the first
				// baseline is 41 and its swatch spans 31 to 41.
				y=41+(num_g*14);
				
				if (schedRef.giornate[i]==null) continue;
				
				g.setColor(Color.black);
				g.drawString(schedRef.giornate[i].desc,25,y);
				g.setColor(schedRef.giornate[i].myColor);
				g.fillRect(10,y-10,10,10);
				g.setColor(Color.black);			
				g.drawRect(10,y-10,10,10);
				
				num_g++;
			}

			// Refreshed after each paint so the next openLeg sizing matches what was drawn.
			myYSize=37+num_g*14;
		}
		
	}
	

	/**
	 * True while a drag is in progress; only then does update highlight cells.
	 */
	public boolean isDragged=false;	
	/**
	 * Day-type index per weekday column, Sunday first, matching the columns of days; set from the
	 * header-row menu.
	 */
	public CalDay[] periodics = new CalDay[7];
	/**
	 * Dated overrides keyed " DD/MM/YYYY" for one year or " DD/MM/0000" for every year, with the
	 * leading space part of the key; each value's dayRef replaces the weekday type.
	 */
	public Hashtable nonperiodics = new Hashtable();
	
	//Area di disegno della griglia del calendario
	public class CalDrawArea extends JPanel implements MouseListener, MouseMotionListener {
	 
		////////////////////////////////////
		/// METHOD paint
		public void paint(Graphics g) {
	
			// Routes every repaint through the off-screen buffer.
			update(g);
		}
	
		////////////////////////////////////
		/// METHOD update
	
		public Image buffer;
		public Graphics gg;
		
		private static final int X_disp=30;
		private static final int Y_disp=70;
		
		public void update(Graphics g) {
			
			if (gg==null) {
				buffer = createImage(getSize().width,getSize().height);
				gg=buffer.getGraphics();
			}
			
			// The background is cleared each time, so every cell is redrawn from days on every
			// repaint.
			gg.setColor(col_g_grigio);
			gg.fill3DRect(0,0,app_x,app_y,true);
	
			// Turns true at the cell holding the drag start and false after the cell holding the
			// drag end, so cells are highlighted in reading order from start to end, across rows
			// if needed.
			boolean disegno_dragging=false;
	
			//Disegna il calendario
			for (int	j=1; j < 8; j++) for (int i=1; i < 8; i++) {
				// Outer loop is rows j, inner loop columns i, both from 1, drawing cell
				// days[i-1][j-1]; row 0 is the weekday header.
				gg.setFont(new Font("arial",Font.BOLD,11));
		        // Header cells have dayRef -1 and use col_days; other cells use the colour of
		        // their type in giornate.
		        if (days[i-1][j-1].dayRef==-1) gg.setColor(col_days);
		        else gg.setColor(schedRef.giornate[days[i-1][j-1].dayRef].myColor);
				
		        //Se durante il drag sto disegnando un box
		        
		        if (isDragged) {
		        	// days[i-1][j-2].y holds the bottom edge of the row above, which is the top
		        	// edge of this cell, so this tests whether the drag start lies inside the cell
		        	// being drawn. The header row is excluded by j>1.
		        	if (j>1 && days[i-1][j-2].x<dragstart_x && dragstart_x<days[i-1][j-2].x+xx && days[i-1][j-2].y<dragstart_y && dragstart_y<days[i-1][j-2].y+yy) disegno_dragging=true; 
		        	// Cell indices come from truncating (coordinate - start) / cell size, e.g.
		        	// x=100 gives column 2. A drag ending left of its start in the same or an
		        	// earlier row, or in any earlier row, highlights nothing; actionPerformed
		        	// applies the same test.
		        	if (((int)((dragend_x-x_start)/xx))<((int)((dragstart_x-x_start)/xx)) && ((int)((dragend_y-y_start)/yy))<=((int)((dragstart_y-y_start)/yy))) disegno_dragging=false;
		        	if (((int)((dragend_y-y_start)/yy))<((int)((dragstart_y-y_start)/yy))) disegno_dragging=false;
	
					if (disegno_dragging) gg.setColor(col_dragging);
		        } 
		      
			  // Filled one pixel larger than the cell so adjacent fills overlap and leave no gap.
			  gg.fill3DRect((int)(xx*(i-1) + x_start),(int)(yy*(j-1) + y_start),(int)xx+1,(int)yy+1,true);
			  
			  gg.setColor(Color.black);
		      gg.drawRect((int)(xx*(i-1) + x_start),(int)(yy*(j-1) + y_start),(int)xx,(int)yy);
		      // Caption baseline sits 3 pixels above the cell's bottom edge.
		      gg.drawString(days[i-1][j-1].caption,(int)(xx*(i-1) + x_start +3),(int)(yy*(j) +y_start-3));
		      
		      // Stores the left and bottom edges that the mouse handlers and actionPerformed
		      // hit-test against, so those tests depend on at least one paint having run.
		      days[i-1][j-1].x=(int)(xx*(i-1) + x_start);
		      days[i-1][j-1].y=(int)(yy*(j) +y_start);

		      //fine della zona selezionata col drag
		        if (isDragged) {
		        	// Clearing after the cell is drawn keeps the end cell itself highlighted.
		        	if (j>1 && days[i-1][j-2].x<=dragend_x && dragend_x<=days[i-1][j-2].x+xx && days[i-1][j-2].y<=dragend_y && dragend_y<=days[i-1][j-2].y+yy) disegno_dragging=false; 
		        }
		    }

			g.drawImage(buffer,0,0,this);

		}
	
		public void mousePressed( MouseEvent me) {
			
			// Without edit rights no drag starts, so nothing gets highlighted.
			if (!schedRef.canEditMostly) return;
			
			// Start and end begin equal, so a plain click selects just the pressed cell.
			dragend_x=dragstart_x=me.getX();
			dragend_y=dragstart_y=me.getY();
			isDragged=true;
			
			if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0){                          
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
		}
	 
		/**
		 * Ends the drag. For the left button in an editable calendar, with the release inside the
		 * grid limits, it offers the defined day types in a popup.
		 */
		public void mouseReleased( MouseEvent me) {
			dragend_x=me.getX();
			dragend_y=me.getY();
			isDragged=false;
	
			if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {                          
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));        
	
				if (!schedRef.canEditMostly) return;
				if (!(dragend_y<y_start || dragend_y>y_end || dragend_x<x_start || dragend_x>x_end)) {
	
					// A release in the header row (y below 49) uses pdaymenu for a weekday-wide
					// type; any lower release uses daymenu for the selected dates. Both list the
					// same items, and actionPerformed tells them apart again by dragend_y.
					if (dragend_y<yy+y_start) {
						pdaymenu.removeAll();
						JMenuItem tempItem;
						
						for(int i=0;i<=schedRef.giornateNr;i++){
							// Null slots are skipped, but each item keeps its array index in
							// "SD-"+i, so the chosen index maps straight back into giornate.
							if (schedRef.giornate[i]==null) continue;
			
							tempItem=new JMenuItem(schedRef.giornate[i].desc);
							tempItem.setActionCommand("SD-"+i);
							tempItem.addActionListener(mySelf);
			
							pdaymenu.add(tempItem);
						}
						pdaymenu.show(this,dragend_x,dragend_y);
					} else {
						daymenu.removeAll();
						JMenuItem tempItem;			
			
						for(int i=0;i<=schedRef.giornateNr;i++){
							if (schedRef.giornate[i]==null) continue;
			
							tempItem=new JMenuItem(schedRef.giornate[i].desc);
							tempItem.setActionCommand("SD-"+i);
							tempItem.addActionListener(mySelf);
			
							daymenu.add(tempItem);
						}
						daymenu.show(this,dragend_x,dragend_y);
					}
				}
				}
		}
	 
		/**
		 * Leaving or entering the panel cancels any highlight.
		 */
		public void mouseExited( MouseEvent me) {
			isDragged=false;
			repaint();     	
		}
	 
		public void mouseEntered( MouseEvent me) {
			isDragged=false;
			repaint();
		}
	 
		/**
		 * A right click shows the type of the clicked date, using the point stored by
		 * mouseReleased, which AWT delivers before mouseClicked.
		 */
		public void mouseClicked( MouseEvent me) {
	
			if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
			    for (int	j=0; j < 6; j++) {
					for (int i=0; i < 7; i++) {
						// Row j's stored edges frame the cell one row down, hence the j+1 below;
						// header cells are never matched.
						if (days[i][j].x<dragend_x && dragend_x<days[i][j].x+xx && days[i][j].y<dragend_y && dragend_y<days[i][j].y+yy) { 
							// Blank cells outside the month get no menu.
							if (days[i][j+1].caption.equals(" ")) return;
											
							infomenu.removeAll();
							JMenuItem tempItem=new JMenuItem(schedRef.giornate[days[i][j+1].dayRef].desc);
						    // The command carries the type index, which actionPerformed forwards.
						    tempItem.setActionCommand("PREVM-"+days[i][j+1].dayRef);
							tempItem.addActionListener(mySelf);
			
							infomenu.add(tempItem);
			
							infomenu.show(this,dragend_x,dragend_y); 
	
							return;
						}       
					}
				}
			}
	 
		}
	 
		  /**
		   * Moves the drag end and repaints so the highlight follows the mouse.
		   */
		  public void mouseDragged( MouseEvent me) {
			isDragged=true;
			dragend_x=me.getX();
			dragend_y=me.getY();
			repaint();            
		  }
	 
		  public void mouseMoved( MouseEvent me) {
			isDragged=false;
		  }
	 
	}

	private GregorianCalendar mycal;
	/**
	 * Indexed [column][row]; row 0 holds the weekday names and rows 1 to 6 the weeks.
	 */
	private CalDay days[][]= new CalDay[7][7];
	
	private JPopupMenu daymenu;
	private JPopupMenu pdaymenu;
	private JPopupMenu infomenu;
	private int month;
	private int year;
	private JComboBox month_list;
	private JComboBox year_list;
	
	/**
	 * Set by start; the day types, language strings and edit rights are all read through it.
	 */
	public Sched schedRef;
	
	public void init(){
			
	}
	
	/**
	 * Must run once before the dialog is shown, and sets every weekday to type 0. schedRef is
	 * assigned before CalLeg is built because its constructor reads giornate through recalc.
	 */
	public void start(Sched schedRef){
		
		setModal(true);
		
		this.schedRef=schedRef;
		
		setTitle("Calendar");
		setResizable(false);
		
		legendaWin= new CalLeg("Calendar Legenda");
		legendaWin.addWindowListener(this);
		
		setFont(new Font("arial",Font.BOLD,12));
		
		setBackground(Color.white);
		mycal=new GregorianCalendar();
		mycal.setTime(new Date());
		month = mycal.get(Calendar.MONTH);
		year=mycal.get(Calendar.YEAR);
			
	    GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		getContentPane().setLayout(gbl);
		
		//Alloca il coso che tiene le informazioni sui giorni
		for(int i=0;i<7;i++) periodics[i] = new CalDay("",0);
		  
		daymenu = new JPopupMenu();
		getContentPane().add(daymenu);
		pdaymenu= new JPopupMenu();
		getContentPane().add(pdaymenu);
		infomenu= new JPopupMenu();
		getContentPane().add(infomenu);
					  	  
		year_list = new JComboBox();
		year_list.setForeground(Color.black);
		// Year choices are the current year and the 15 after it.
		for (int i=0; i < 16; i++) {
			year_list.addItem(String.valueOf(year+i));
		}
		year_list.addItemListener(this);
	  
		JPanel calCtrlPanel= new JPanel();
		calCtrlPanel.setBackground(col_g_blu);
		
		month_list = new JComboBox();
		month_list.setForeground(Color.black);
		// Month names are language entries 704 to 715 in Calendar.MONTH order, so a selected index
		// equals the month value.
		month_list.addItem(schedRef.backref.langStrings[704]);
		month_list.addItem(schedRef.backref.langStrings[705]);
		month_list.addItem(schedRef.backref.langStrings[706]);
		month_list.addItem(schedRef.backref.langStrings[707]);
		month_list.addItem(schedRef.backref.langStrings[708]);
		month_list.addItem(schedRef.backref.langStrings[709]);
		month_list.addItem(schedRef.backref.langStrings[710]);
		month_list.addItem(schedRef.backref.langStrings[711]);
		month_list.addItem(schedRef.backref.langStrings[712]);
		month_list.addItem(schedRef.backref.langStrings[713]);
		month_list.addItem(schedRef.backref.langStrings[714]);
		month_list.addItem(schedRef.backref.langStrings[715]);
		   
		month_list.addItemListener(this);

	    // The listener is already attached, so selecting any month other than the first triggers
	    // itemStateChanged and init_month here.
	    month_list.setSelectedIndex(month);
	    calCtrlPanel.add(month_list);
	    calCtrlPanel.add(year_list);
	    
		JButton buttonl=new JButton("Legenda");
		buttonl.setForeground(Color.white);
		buttonl.setBackground(col_dixell);
		buttonl.setActionCommand("openLeg");	    
		buttonl.addActionListener(this);
		
		JPanel temppn=new JPanel();
		temppn.setBackground(col_g_blu);
		calCtrlPanel.add(temppn);

		JPanel temppc=new JPanel();
		temppc.setBackground(col_g_blu);
		calCtrlPanel.add(temppc);
		
		calCtrlPanel.add(buttonl);
	
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.anchor = GridBagConstraints.CENTER;
	    gbc.weightx = 0.0;
	    gbc.weighty = 0.0;

	    //Aggiunge la parte di comandi di cambio data
		getContentPane().add(calCtrlPanel, gbc);
		
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.anchor = GridBagConstraints.NORTH;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    
	    //Aggiunge la parte principale di calendario
		getContentPane().add(myDrawArea, gbc); 
		  
		 
		// Fills days before the mouse listeners are attached, since update and the handlers read
		// every cell.
		init_month();
		  
		myDrawArea.addMouseListener(myDrawArea);
		myDrawArea.addMouseMotionListener(myDrawArea);
		addWindowListener(this);
  	}

	public void windowActivated( WindowEvent we ) { } 
	public void windowClosed( WindowEvent we ) { }
	
	public void windowClosing( WindowEvent we ) 
	{
		// Shared by the dialog and the legend window: closing the dialog hides the legend too, and
		// either window is hidden rather than disposed, so it can be shown again.
		if (we.getWindow()==mySelf) if (legendaWin!=null) if (legendaWin.isVisible()) legendaWin.setVisible(false);
		we.getWindow().setVisible( false );
	}
	
	public void windowDeactivated( WindowEvent we ) { }
	public void windowDeiconified( WindowEvent we ) { }
	public void windowIconified( WindowEvent we ) { }
	public void windowOpened( WindowEvent we ) { }

	////////////////////////////////////
	/// METHOD init_month
 
	//Riempie la griglia del mese con i giorni e i tipi di giornata
	
	public void init_month(){
		 // Cells before the 1st and after the last day get caption " " and stay blank. mycal
		 // starts on the 1st and is stepped with roll, which wraps inside the month, so a day
		 // below j marks the end. If the 1st is a Wednesday, DAY_OF_WEEK is 4, columns 0 to 2 of
		 // row 1 stay blank and column 3 gets " 1".
		 int j=1;
		 
		 String t=" ";
		 String day_pad=""; 
		 boolean done=false;
			  
		 mycal.set(year,month,1);
		 // Row 0 holds the weekday names, entries 716 to 722, Sunday first; dayRef -1 marks them
		 // as headers.
		 days[0][0] = new CalDay(schedRef.backref.langStrings[716],-1);
		 days[1][0] = new CalDay(schedRef.backref.langStrings[717],-1);
		 days[2][0] = new CalDay(schedRef.backref.langStrings[718],-1);
		 days[3][0] = new CalDay(schedRef.backref.langStrings[719],-1);
		 days[4][0] = new CalDay(schedRef.backref.langStrings[720],-1);
		 days[5][0] = new CalDay(schedRef.backref.langStrings[721],-1);
		 days[6][0] = new CalDay(schedRef.backref.langStrings[722],-1);
	
		 for (int	jj=1; jj < 7; jj++) {
			for (int i=0; i < 7; i++) {
			   if (t.equals(" ") && done==false) {
					if (((mycal.get(Calendar.DAY_OF_WEEK))-1)==i){
						t=" "+j;
					}
				} else{
					// After the month ends, rolling continues but the day stays below j, so the
					// remaining cells stay blank.
					mycal.roll(Calendar.DAY_OF_MONTH,true);
				
					if (mycal.get(Calendar.DAY_OF_MONTH)<j) {
						t=" ";
						done=true;
					}
					else{
						j++;
						t=" "+j;
					}
				}                         
	
	    		// Every cell starts with its weekday's type; dated overrides follow.
	    		days[i][jj] = new CalDay(t,periodics[i].dayRef);
	    		
	                
	            if (!t.equals(" ") && done==false) {
					day_pad="";
					String month_pad="";
					
	    			if (j<10) day_pad="0";
	                if (month+1<10) month_pad="0";
	                
	    			// The every-year key is checked first, then this year's key, so an entry for
	    			// this exact year wins. For 5 March 2024, " 05/03/0000" is checked, then "
	    			// 05/03/2024".
	    			String key=" "+day_pad+j+"/"+month_pad+(month+1)+"/0000";
					
					if (nonperiodics.containsKey(key)) {
						days[i][jj].dayRef=((CalDay) nonperiodics.get(key)).dayRef;
					}
					
	    			key=" "+day_pad+j+"/"+month_pad+(month+1)+"/"+year;
					
					if (nonperiodics.containsKey(key)) {
						days[i][jj].dayRef=((CalDay) nonperiodics.get(key)).dayRef;
					}
				}
			}
		 }
	}

	/**
	 * Handles the legend button and the popup items; menu items act on the drag coordinates left
	 * by the mouse handlers.
	 */
	public void actionPerformed( ActionEvent ae ) {
	
		boolean disegno_dragging=false;
	
		if (ae.getActionCommand().startsWith("openLeg")){
			if (!legendaWin.isVisible()) {
				Point pos=mySelf.getLocation();
				Dimension siz=mySelf.getSize();
	
				legendaWin.repaint();
				
				legendaWin.setResizable(false);
				
				// Placed next to the dialog, 200 wide and as tall as the last recalc or paint
				// computed.
				legendaWin.setBounds(pos.x+siz.width,pos.y,200,legendaWin.myYSize);
				legendaWin.setVisible(true);
			} else {
				legendaWin.setVisible(false); 
			}
	
			return;
		}
	
		// A drag that ends before its start (left and not below, or above) cancels the menu items
		// that follow it; the legend button above is not a part of the drag.
		if (((int)((dragend_x-x_start)/xx))<((int)((dragstart_x-x_start)/xx)) && ((int)((dragend_y-y_start)/yy))<=((int)((dragstart_y-y_start)/yy))) return;
		if (((int)((dragend_y-y_start)/yy))<((int)((dragstart_y-y_start)/yy))) return;
	
		if (ae.getActionCommand().startsWith("PREVM-")) {
			// Forwards the type index as a "GIO-" command to the display area recorded in
			// calledFromWhich, with schedRef as source.
			schedRef.dispAreas[schedRef.calledFromWhich].actionPerformed(new ActionEvent(schedRef,ActionEvent.ACTION_PERFORMED,"GIO-"+Integer.parseInt(ae.getActionCommand().substring(6))));
	
			return;
		}
			
			
		if (ae.getActionCommand().startsWith("SD-")) {
			newIdRef = Integer.parseInt(ae.getActionCommand().substring(3));
	        isDragged=false;
	        
	        repaint();
	        // For a header-row release the column comes from x: x=100 gives (100-2)/43 = 2, the
	        // third weekday column.
	        if (dragend_y<yy+y_start) {
	                
	        	int column=(int) ((dragend_x-x_start)/xx);
					
	        	periodics[column].dayRef=newIdRef;
				schedRef.has_changed=true;
					
				// Rebuilt from periodics and nonperiodics, so the dated entries of this month
				// still win over the weekday's type.
				init_month();
			} else {
				// Walks cells in reading order with the same start/end rule as update; the stored
				// edges of row j frame the cell in row j+1.
				for (int	j=0; j < 6; j++) {
					for (int i=0; i < 7; i++) {
	    				if (days[i][j].x<dragstart_x && dragstart_x<days[i][j].x+xx && days[i][j].y<dragstart_y && dragstart_y<days[i][j].y+yy) disegno_dragging=true; 
						if (disegno_dragging) {
							// A blank cell in the range ends the whole update, skipping the reset
							// and repaint below; cells already set keep their new type.
							if (days[i][j+1].caption.equals(" ")) return;
														
							days[i][j+1].dayRef=newIdRef;
							// Only dayRef of the stored entry is read back by init_month.
							CalDay entry=new CalDay(null,days[i][j+1].dayRef);
		
							String month_pad="";
								
							// Caption " 7" gives 7 and the key prefix " 07", matching the keys
							// init_month builds.
							int myday=Integer.parseInt(days[i][j+1].caption.substring(1));
							String myday_s;
							
							if (myday<10) myday_s=" 0"+myday;
							else myday_s=" "+myday;
								
							if (month+1<10) month_pad="0";
							
							String key;	
							
							// A yearly type replaces both the every-year entry and this year's
							// entry, since a year entry would otherwise win in init_month; a
							// one-year type replaces only its own year's entry.
							if (schedRef.giornate[days[i][j+1].dayRef].isYearly) {
								key=myday_s+"/"+month_pad+(month+1)+"/0000";
								nonperiodics.remove(myday_s+"/"+month_pad+(month+1)+"/0000");
								nonperiodics.remove(myday_s+"/"+month_pad+(month+1)+"/"+year);
							}
							else {
								key=myday_s+"/"+month_pad+(month+1)+"/"+year;
								nonperiodics.remove(myday_s+"/"+month_pad+(month+1)+"/"+year);
							}
								
							nonperiodics.put(key,entry);
								
						}
						// The end cell is processed before the range closes.
						if (days[i][j].x<dragend_x && dragend_x<days[i][j].x+xx && days[i][j].y<dragend_y && dragend_y<days[i][j].y+yy) disegno_dragging=false;
							
	
						schedRef.has_changed=true;
					}
				}
	
			}
	        
	        // With all four at zero, start and end give the same cell index, since (0-2)/43
	        // truncates to 0, so the backward-drag test lets later menu commands through.
	        dragend_x=dragstart_x=dragend_y=dragstart_y=0;
	        
	        repaint();
			return;				
		}
	
		// Any other command just ends the drag and redraws.
		isDragged=false;
		repaint();
	}

	/**
	 * Last type index chosen from a day menu.
	 */
	public int newIdRef=0;	
	
	/**
	 * Reads each combo box only if it exists, then rebuilds and redraws; year items are the
	 * strings added in start, so parseInt recovers the year.
	 */
	public void itemStateChanged( ItemEvent ie ) {
		if (month_list!=null) month=month_list.getSelectedIndex();
		if (year_list!=null) year=Integer.parseInt((String) year_list.getSelectedItem());
		init_month();
		repaint(); 
	}
		
 	/**
 	 * Returns a fixed two-line description text.
 	 */
 	public String getAppletInfo() { 
		return("Cal/Sched applet for Acme Controls\n" +"by Jan Example 2004/2005\n"); 
	}

	
}
