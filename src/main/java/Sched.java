/**
 * What the scheduler's parts share: the day types, the edit rights, the display areas, and the
 * calendar they open.
 */
public class Sched {

	public SchedMain backref;
	
	// Slots may be null; giornateNr is the highest index in use.
	public SchedDay[] giornate;
	public int giornateNr;
	
	/**
	 * When false, left clicks on the grid open no menu and change nothing, but right clicks still
	 * do.
	 */
	public boolean canEditMostly=true;
	/**
	 * Set once the calendar assigns a day type; nothing shown here clears it.
	 */
	public boolean has_changed=false;
	
	public SchedDispArea[] dispAreas;
	// Index in dispAreas of the display area the calendar was last opened from.
	public int calledFromWhich=0;
	
	// Made on the first open and shown again on each later one, so it keeps what the user set.
	public Cal cal;
}
