/**
 * One cell of the calendar grid, or one dated entry of Cal.nonperiodics: its caption, the index of
 * its day type in Sched.giornate (-1 for the weekday headers), and where the cell was last drawn.
 */
public class CalDay {

	public String caption;
	public int dayRef;
	public int x;
	public int y;

	/**
	 * x and y stay 0 until the cell is first drawn.
	 */
	public CalDay(String caption,int dayRef) {
		this.caption=caption;
		this.dayRef=dayRef;
	}
}
