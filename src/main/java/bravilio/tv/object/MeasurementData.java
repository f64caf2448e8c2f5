/*
 * Collects an event's minute and seconds bounds and three durations through setters, then turns
 * the durations into widths by dividing by POINT, with every height fixed at 200. Fields start at
 * zero or null and nothing is derived until a width getter is called, so the setters must run
 * first.
 */
package bravilio.tv.object;

public class MeasurementData {
	private String event_id;
	private long program_break_duration;
	private long program_duration_accurate;
	private long fill_duration;
	private int program_start_min;
	private int program_end_min;
	private long calculateStartSeconds;
	private long calculateEndSeconds;
	/**
	 * Divisor for every width getter; because it is a float, the division is done in floating
	 * point before the int cast truncates toward zero, so 1803 / 5.0 = 360.6 gives 360 and -7
	 * gives -1.
	 */
	private final static float POINT = 5;

	
	public MeasurementData() {
		
	}
	
	public void setStartMinute(int minute) {
		this.program_start_min = minute;
	}
	
	public void setEndMinute(int minute) {
		this.program_end_min = minute;
	}
	
	public void setDurationAccurate(long duration) {
		this.program_duration_accurate = duration;
	}
	
	public void setBreakDuration(long duration) {
		this.program_break_duration = duration;
	}
	
	public int getStartMinute() {
		return this.program_start_min;
	}
	
	public int getEndMinute() {
		return this.program_end_min;
	}
	
	public long getBreakDuration() {
		return this.program_break_duration;
	}
	
	public void setEventID(String event_id) {
		this.event_id = event_id;
	}
	
	public void setEndSeconds(long calculateEndSeconds) {
		this.calculateEndSeconds = calculateEndSeconds;
	}
	
	public void setStartSeconds(long calculateStartSeconds) {
		this.calculateStartSeconds = calculateStartSeconds;
	}
	
	public long getStartSeconds() {
		return this.calculateStartSeconds;
	}
	
	public String getEventID() {
		return this.event_id;
	}
	
	public long getStopSeconds() {
		return this.calculateEndSeconds;
	}
	
	public long getDurationAccurateSeconds() {
		return this.program_duration_accurate;
	}
	
	public int getBreakDurationMeasuredWidth() {
		return (int) (this.program_break_duration/POINT);
	}
	
	public int getBreakDurationMeasuredHeight() {
		return 200;
	}
	
	public int getProgramDurationMeasuredWidth() {
		return (int) (this.program_duration_accurate/POINT);
	}
	
	public int getProgramDurationMeasuredHeight() {
		return 200;
	}
	
	/**
	 * Reads fill_duration, which only setFillDuration writes, so the result is 0 if that setter
	 * was never called.
	 */
	public int getProgramFillMeasuredWidth() {
		return (int) (this.fill_duration/POINT);
	}
	
	public void setFillDuration(long duration) {
		this.fill_duration = duration;
	}

}
