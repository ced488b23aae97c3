import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The scheduler's main class: loads the language strings, makes the day types and the main window
 * with its display area, and shows it.
 */
public class SchedMain {

	// Texts by index, from langStrings.properties: 704-715 month names, 716-722 weekdays from Sunday.
	public String[] langStrings=new String[723];
	public Sched sched=new Sched();
	public Frame mainWin=new Frame("Sched");

	public static void main(String[] args) throws IOException {
		new SchedMain();
	}

	public SchedMain() throws IOException {
		Properties texts=new Properties();
		
		// A missing resource makes load throw, so the program cannot start without the texts.
		try (InputStream in=SchedMain.class.getResourceAsStream("/langStrings.properties")) {
			texts.load(in);
		}
		// Every key must be a whole number from 0 to 722; any other key throws here.
		for (String key : texts.stringPropertyNames()) langStrings[Integer.parseInt(key)]=texts.getProperty(key);
		
		// The calendar reaches its owner window through this link.
		sched.backref=this;
		// The order fixes each type's index, which the "GIO-n" commands and the calendar's cells
		// use, e.g. 3 is "Half holiday".
		sched.giornate=new SchedDay[] {
			new SchedDay("Working day",new Color(0x00ff00),false),
			new SchedDay("Holiday",new Color(0xc0c0c0),false),
			new SchedDay("Yearly holiday",new Color(0x00b000),true),
			new SchedDay("Half holiday",new Color(0xffff00),false),
			new SchedDay("Yearly half holiday",new Color(0xc85a00),true)
		};
		// Five types fill indices 0 to 4.
		sched.giornateNr=4;
		sched.dispAreas=new SchedDispArea[] { new SchedDispArea(sched,0) };
		
		mainWin.add(sched.dispAreas[0]);
		mainWin.addWindowListener(new WindowAdapter() {
			public void windowClosing( WindowEvent we ) {
				// Closing the main window ends the program, calendar included.
				System.exit(0);
			}
		});
		mainWin.pack();
		mainWin.setVisible(true);
	}
}
