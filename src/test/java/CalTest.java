/*
 * Runs the scheduler as its main class builds it and drives the calendar the way a user would,
 * then checks the results in the calendar's maps and in the pixels of its painted grid. Each test
 * opens the calendar with the display area's button, sends synthetic mouse events to the grid's
 * centre points, and clicks popup menu items by their day type name. All Swing work goes through
 * the event thread, and the helpers that wait for it (invokeAndWait) keep the steps in order.
 * Cells are addressed as {column, row}, where row 0 holds the weekday headers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The calendar's jobs, driven through the program as main builds it: the display area's button,
 * mouse events on the grid, the popup menus, the month and year boxes and the Legenda button.
 */
public class CalTest {

	/**
	 * Colours of day types 0, 1, 2 and 3 as SchedMain makes them, to compare against painted
	 * pixels.
	 */
	private static final int WORKING=0x00ff00, HOLIDAY=0xc0c0c0, YEARLY_HOLIDAY=0x00b000, HALF_HOLIDAY=0xffff00;

	private SchedMain main;
	private Sched sched;
	private Cal cal;
	/**
	 * Read once, so all tests and helpers work in the same month even if the clock passes
	 * midnight.
	 */
	private LocalDate today=LocalDate.now();

	@Before
	public void startProgram() throws Exception {
		main=new SchedMain();
		sched=main.sched;
	}

	@After
	public void closeProgram() throws Exception {
		// Drops any popup a test left open, so the next test's menu() does not find it.
		SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		if (cal!=null) {
			close();
			cal.legendaWin.dispose();
			cal.dispose();
		}
		main.mainWin.dispose();
	}

	@Test
	public void buttonOpensCalendarOfThisMonth() throws Exception {
		open();
		assertEquals(0,sched.calledFromWhich);
		List<JComboBox> boxes=find(cal.getContentPane(),JComboBox.class);
		assertEquals("January",boxes.get(0).getItemAt(0));
		assertEquals(today.getMonthValue()-1,boxes.get(0).getSelectedIndex());
		// Sixteen years: this one and the next fifteen.
		assertEquals(16,boxes.get(1).getItemCount());
		assertEquals(String.valueOf(today.getYear()),boxes.get(1).getItemAt(0));
		assertEquals(String.valueOf(today.getYear()+15),boxes.get(1).getItemAt(15));

		LocalDate first=today.withDayOfMonth(1);
		BufferedImage img=grid();
		// Sunday's header cell is expected in this colour, not in a day type's.
		assertEquals(0xffafaf,colour(img,new int[] {0,0}));
		assertEquals(WORKING,colour(img,cell(first)));
		// A click on the cell under the 1st's weekday dates the 1st.
		mouse(MouseEvent.BUTTON1,cell(first),cell(first));
		choose("Holiday");
		assertEquals(Set.of(key(first)),cal.nonperiodics.keySet());
	}

	@Test
	public void monthAndYearBoxesRebuildTheGrid() throws Exception {
		open();
		LocalDate feb=LocalDate.of(today.getYear()+1,2,1);
		LocalDate last=feb.withDayOfMonth(feb.lengthOfMonth());
		pick(1,feb.getYear());
		mouse(MouseEvent.BUTTON1,cell(feb),cell(last));
		choose("Holiday");
		Set<String> all=new HashSet<>();
		for (LocalDate d=feb; !d.isAfter(last); d=d.plusDays(1)) all.add(key(d));
		assertEquals(all,cal.nonperiodics.keySet());

		// Going to March and back rebuilds February's grid, which must still show the stored
		// holiday on its last day.
		pick(2,feb.getYear());
		pick(1,feb.getYear());
		assertEquals(HOLIDAY,colour(grid(),cell(last)));
	}

	@Test
	public void draggedDatesTakeTheType() throws Exception {
		open();
		LocalDate from=today.withDayOfMonth(3), to=today.withDayOfMonth(10);
		Set<String> dated=new HashSet<>(), yearly=new HashSet<>();
		for (LocalDate d=from; !d.isAfter(to); d=d.plusDays(1)) {
			dated.add(key(d));
			// A yearly key keeps " dd/mm/" and ends in 0000, e.g. " 03/05/2024" becomes "
			// 03/05/0000".
			yearly.add(key(d).substring(0,7)+"0000");
		}
		mouse(MouseEvent.BUTTON1,cell(from),cell(to));
		choose("Holiday");
		assertEquals(dated,cal.nonperiodics.keySet());
		assertTrue(sched.has_changed);

		// A yearly type replaces this year's entries and shows in other years.
		mouse(MouseEvent.BUTTON1,cell(from),cell(to));
		choose("Yearly holiday");
		assertEquals(yearly,cal.nonperiodics.keySet());

		// A drag that ends before its start changes nothing.
		mouse(MouseEvent.BUTTON1,cell(to),cell(from));
		choose("Holiday");
		assertEquals(yearly,cal.nonperiodics.keySet());

		// Same month a year on: the yearly type must show there with no dated entry for that year.
		pick(today.getMonthValue()-1,today.getYear()+1);
		assertEquals(YEARLY_HOLIDAY,colour(grid(),cell(from.plusYears(1))));
	}

	@Test
	public void headerGivesAWeekdayTypeInEveryWeek() throws Exception {
		open();
		LocalDate dated=today.withDayOfMonth(15);
		mouse(MouseEvent.BUTTON1,cell(dated),cell(dated));
		choose("Holiday");
		int[] header={cell(dated)[0],0};
		sched.has_changed=false;
		mouse(MouseEvent.BUTTON1,header,header);
		choose("Half holiday");
		// periodics is indexed by column, and dayRef 3 is "Half holiday" in giornate.
		assertEquals(3,cal.periodics[header[0]].dayRef);
		assertTrue(sched.has_changed);

		BufferedImage img=grid();
		// The dated entry wins over the weekday type; a week earlier the weekday type shows, and
		// the day before keeps type 0.
		assertEquals(HOLIDAY,colour(img,cell(dated)));
		assertEquals(HALF_HOLIDAY,colour(img,cell(dated.minusDays(7))));
		assertEquals(WORKING,colour(img,cell(dated.minusDays(1))));

		// Row 2 always holds days 2 to 14 of its month, since the first week has at most six blank
		// cells before the 1st.
		pick(today.getMonthValue()%12,today.getYear()+1);
		assertEquals(HALF_HOLIDAY,colour(grid(),new int[] {header[0],2}));
	}

	@Test
	public void rightClickedTypeShowsInDisplayArea() throws Exception {
		open();
		LocalDate day=today.withDayOfMonth(20);
		mouse(MouseEvent.BUTTON1,cell(day),cell(day));
		choose("Half holiday");
		mouse(MouseEvent.BUTTON3,cell(day),cell(day));
		assertEquals(1,menu().getComponentCount());
		choose("Half holiday");
		assertSame(sched.giornate[3],sched.dispAreas[0].shownDay);

		// The last cell of the sixth week is never a day of the month.
		int[] blank={6,6};
		mouse(MouseEvent.BUTTON3,blank,blank);
		assertNull(menu());
	}

	@Test
	public void legendaShowsAndHidesTheLegend() throws Exception {
		// With slot 2 empty, four types are left, so the legend is expected to be 37 plus 14 per
		// type high.
		sched.giornate[2]=null;
		open();
		JButton legenda=null;
		for (JButton b : find(cal.getContentPane(),JButton.class)) if ("Legenda".equals(b.getText())) legenda=b;
		SwingUtilities.invokeAndWait(legenda::doClick);
		assertTrue(cal.legendaWin.isVisible());
		assertEquals(37+4*14,cal.legendaWin.getHeight());
		SwingUtilities.invokeAndWait(legenda::doClick);
		assertFalse(cal.legendaWin.isVisible());

		int[] start={5,2}, end={2,2};
		mouse(MouseEvent.BUTTON1,start,end);
		// Clears whatever popup the drag left, so the Legenda click reaches the button.
		SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		SwingUtilities.invokeAndWait(legenda::doClick);
		assertTrue(cal.legendaWin.isVisible());

		close();
		assertFalse(cal.legendaWin.isVisible());
	}

	@Test
	public void noEditRightsGiveNoMenuAndChangeNothing() throws Exception {
		// Without edit rights the left button gives no menu, yet the right button still does.
		sched.canEditMostly=false;
		open();
		LocalDate day=today.withDayOfMonth(5);
		mouse(MouseEvent.BUTTON1,cell(day),cell(day.plusDays(3)));
		assertNull(menu());
		int[] header={2,0};
		mouse(MouseEvent.BUTTON1,header,header);
		assertNull(menu());
		assertTrue(cal.nonperiodics.isEmpty());
		assertEquals(0,cal.periodics[2].dayRef);
		assertFalse(sched.has_changed);

		mouse(MouseEvent.BUTTON3,cell(day),cell(day));
		assertNotNull(menu());
	}

	// Presses the display area's button, as main's window offers it, and waits for the calendar.
	private void open() throws Exception {
		// invokeLater, so the click runs on the event thread while this thread polls until the
		// window is on screen.
		SwingUtilities.invokeLater(sched.dispAreas[0].calButton::doClick);
		while (sched.cal==null || !sched.cal.isShowing()) Thread.sleep(20);
		cal=sched.cal;
		// Paints once, so the grid has been drawn before any mouse event arrives.
		grid();
	}

	private void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> cal.dispatchEvent(new WindowEvent(cal,WindowEvent.WINDOW_CLOSING)));
	}

	// Picks a month (0 = January) and a year in the boxes, then paints the new grid.
	private void pick(int month,int year) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JComboBox> boxes=find(cal.getContentPane(),JComboBox.class);
			boxes.get(0).setSelectedIndex(month);
			boxes.get(1).setSelectedItem(String.valueOf(year));
		});
		grid();
	}

	// Column (0 = Sunday) and row (1 = first week) of a day in its month's grid.
	private static int[] cell(LocalDate day) {
		// getValue gives Monday 1 to Sunday 7, and %7 makes Sunday 0; e.g. a month starting on
		// Wednesday puts the 10th at n = 3 + 9 = 12, column 5, row 2.
		int n=day.withDayOfMonth(1).getDayOfWeek().getValue()%7+day.getDayOfMonth()-1;
		return new int[] {n%7,n/7+1};
	}

	private static String key(LocalDate day) {
		// The leading space and the dd/mm/yyyy form match the keys the tests expect in
		// nonperiodics.
		return String.format(" %02d/%02d/%d",day.getDayOfMonth(),day.getMonthValue(),day.getYear());
	}

	// A press on one cell and a release on another, dragged between; a click where they are one.
	private void mouse(int button,int[] from,int[] to) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			send(MouseEvent.MOUSE_PRESSED,button,from);
			if (!Arrays.equals(from,to)) send(MouseEvent.MOUSE_DRAGGED,button,to);
			send(MouseEvent.MOUSE_RELEASED,button,to);
			if (Arrays.equals(from,to)) send(MouseEvent.MOUSE_CLICKED,button,to);
		});
	}

	private void send(int id,int button,int[] cell) {
		// Only drags carry the left button's down mask, as a real drag with a held button does.
		int mods=id==MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		// Cells are 43 by 47 pixels from an offset of 2, so this hits a cell's centre.
		cal.myDrawArea.dispatchEvent(new MouseEvent(cal.myDrawArea,id,System.currentTimeMillis(),mods,2+43*cell[0]+21,2+47*cell[1]+23,1,false,button));
	}

	// The popup menu open now, or null.
	private JPopupMenu menu() {
		MenuElement[] path=MenuSelectionManager.defaultManager().getSelectedPath();
		// The first element of the selected path is the popup itself.
		return path.length==0 ? null : (JPopupMenu) path[0];
	}

	// Clicks the item of the open menu that names the day type, as a user picks it.
	private void choose(String desc) throws Exception {
		JMenuItem chosen=null;
		for (Component c : menu().getComponents()) if (desc.equals(((JMenuItem) c).getText())) chosen=(JMenuItem) c;
		JMenuItem item=chosen;
		SwingUtilities.invokeAndWait(() -> {
			// Closes the menu first, as a real pick does, so a later menu() returns null unless a
			// new one opens.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			item.doClick(0);
		});
	}

	// Paints the grid as the screen gets it.
	private BufferedImage grid() throws Exception {
		// Large enough for the 303 by 331 grid.
		BufferedImage img=new BufferedImage(310,340,BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> cal.myDrawArea.paint(img.getGraphics()));
		return img;
	}

	private static int colour(BufferedImage img,int[] cell) {
		// Masks off the alpha byte so values compare with plain RGB constants.
		return img.getRGB(2+43*cell[0]+21,2+47*cell[1]+23)&0xffffff;
	}

	private static <T> List<T> find(Container in,Class<T> type) {
		List<T> found=new ArrayList<>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			// Recurses so boxes and buttons inside nested panels are found too, in component
			// order.
			if (c instanceof Container) found.addAll(find((Container) c,type));
		}
		return found;
	}
}
