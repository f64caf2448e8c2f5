/*
 * Formats an hour position as a zero-padded "HH:00" label.
 */
package bravilio.tv.object;

public class TimeData {
	
	private int position;

	public TimeData(int pos) {
		this.position = pos;
	}
	
	public String getFormatedTime() {
		
		// Pads to two digits and never wraps, so 7 gives "07:00" and 25 gives "25:00".
		String formated_time = String.format("%02d", position) + ":00";
		
		return formated_time;
	}
}
