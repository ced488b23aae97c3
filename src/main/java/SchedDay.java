import java.awt.Color;

/**
 * A day type: its name, its colour in the calendar, and whether a date given this type repeats
 * every year.
 */
public class SchedDay {

	public String desc;
	public Color myColor;
	/**
	 * A date given a yearly type is keyed with year 0000 and shows in every year.
	 */
	public boolean isYearly;

	public SchedDay(String desc,Color myColor,boolean isYearly) {
		this.desc=desc;
		this.myColor=myColor;
		this.isYearly=isYearly;
	}
}
