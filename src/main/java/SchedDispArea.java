import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Display area of the main window: its button opens the calendar, and it shows the day type that
 * the calendar sends back with "GIO-n".
 */
public class SchedDispArea extends JPanel implements ActionListener {

	public Sched schedRef;
	public int myIndex;
	public SchedDay shownDay;
	public JButton calButton=new JButton("Calendar");

	public SchedDispArea(Sched schedRef,int myIndex) {
		this.schedRef=schedRef;
		this.myIndex=myIndex;
		
		setBackground(Color.white);
		setPreferredSize(new Dimension(250,70));
		calButton.setActionCommand("openCal");
		calButton.addActionListener(this);
		add(calButton);
	}

	public void actionPerformed( ActionEvent ae ) {
	
		if (ae.getActionCommand().startsWith("openCal")) {
			if (schedRef.cal==null) {
				schedRef.cal=new Cal(schedRef.backref.mainWin,true);
				schedRef.cal.start(schedRef);
				// The grid is 303x331 below the month and year bar.
				schedRef.cal.setSize(320,440);
			}
			// Set on every open, not only the first, so the calendar reports to the area whose
			// button was pressed.
			schedRef.calledFromWhich=myIndex;
			schedRef.cal.setVisible(true);
			return;
		}
		
		// The number after "GIO-" is the index of the day type to show.
		if (ae.getActionCommand().startsWith("GIO-")) {
			// A null slot leaves shownDay null, so nothing is drawn; a suffix that is not a number
			// throws NumberFormatException.
			shownDay=schedRef.giornate[Integer.parseInt(ae.getActionCommand().substring(4))];
			repaint();
		}
	}

	// Shows the day type as the calendar legend draws a row.
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Only the white background shows until a day type arrives.
		if (shownDay==null) return;
		
		g.setColor(Color.black);
		g.drawString(shownDay.desc,25,55);
		g.setColor(shownDay.myColor);
		g.fillRect(10,45,10,10);
		g.setColor(Color.black);
		// The outline goes after the fill so the black border stays on top of the colour.
		g.drawRect(10,45,10,10);
	}
}
