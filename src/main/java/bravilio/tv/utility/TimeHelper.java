/*
 * Turns guide times held as "yyyy-MM-dd HH:mm:ss" strings into clock text, second offsets from
 * midnight, durations, "starts in" status text and progress percentages. Each method builds its
 * own SimpleDateFormat instances, so no formatter is shared between calls. Local time in the
 * default zone is used throughout, except that fmtUTCtoGMT reads its input as UTC. Parse errors
 * are printed and replaced by a fallback value. CalculateIsToday changes the ProgramData passed to
 * it, clipping its times to today's day and to the next program's start.
 */
package bravilio.tv.utility;

import android.content.Context;
import android.content.res.Resources;

import bravilio.tv.R;
import bravilio.tv.object.ProgramData;
import bravilio.tv.object.ProgramState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {

	private Context context;
	private Resources res;

	/**
	 * The context is kept so that getPstatus can read localized status strings.
	 */
	public TimeHelper(Context context){
		this.context = context;
		res = context.getResources();
	}

	/**
	 * Keeps only the hour and minute, for example "… 20:30:00" gives "20:30". Input that does not
	 * parse is returned unchanged.
	 */
	public String CalculateClock(String date_time)
	{
		String clock;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat scf = new SimpleDateFormat("HH:mm");
		Date parsed_date;

		try {
			parsed_date = sdf.parse(date_time);
			clock = scf.format(parsed_date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			clock = date_time;
		}
		return clock;
	}

	/**
	 * Gives seconds from today's local midnight to the program end. An end at 01:00 tomorrow gives
	 * 90000, and an end before today gives a negative number. A parse failure gives 0.
	 */
	public long CalculateEndSeconds(ProgramData program_info)
	{
		String end_time = program_info.getEndTime();
        Date end_date;
        long seconds;
        
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sd =  new SimpleDateFormat("yyyy-MM-dd");
        
        try {
            end_date = sdf.parse(end_time);
            String fmtnow_date = sd.format(new Date());
            Date now_date = sd.parse(fmtnow_date);
            seconds = (end_date.getTime() - now_date.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            seconds = 0;
        }
        return seconds;
	}
	
	public long CalculateStartSeconds(ProgramData program_info)
	{
		String start_time = program_info.getStartTime();
		Date start_date, that_date;
		long seconds;

		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sd =  new SimpleDateFormat("yyyy-MM-dd");

		try {
			start_date = sdf.parse(start_time);
			// The date-only format reads just the leading date of the same string, giving that
			// day's midnight. A start at 20:30:00 therefore gives 73800 seconds into its day.
			that_date = sd.parse(start_time);
			seconds = (start_date.getTime() - that_date.getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			seconds = 0;
		}
		return seconds;
	}

	/**
	 * Gives end minus start in seconds; for example, 20:30:00 to 21:45:00 on the same day gives
	 * 4500.
	 */
	public long CalculateDuration(ProgramData program_info)
	{
		String start_time = program_info.getStartTime();
		String end_time = program_info.getEndTime();
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start_date = null;
		try {
			start_date = sdf.parse(start_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date end_date = null;
		try {
			end_date = sdf.parse(end_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long seconds = (end_date.getTime() - start_date.getTime()) / 1000;
		return seconds;
	}

	/**
	 * Parses the text as UTC and formats it again with the same pattern in the device's default
	 * zone. In a zone at UTC+2, 10:00:00 becomes 12:00:00.
	 */
	public String fmtUTCtoGMT(String date)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date inputDate = null;
		try {
			inputDate = fmt.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		fmt.setTimeZone(TimeZone.getDefault());
		String formattedDate = fmt.format(inputDate);
		return formattedDate;
	}

	/**
	 * Keeps the date of sdate and replaces its time with a count of minutes into that day.
	 */
	public String ClockToDate(String sdate, int minute)
	{
		String time_str;   
		String time_date = "";
		String date_str;

		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sd =  new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat scf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date parsed_date;

		try {
			parsed_date = sdf.parse(sdate);
			time_date = sd.format(parsed_date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//split minutes of the day into hours and minutes
		int start_hours = minute / 60;
		int start_minutes = minute % 60;

		time_str = time_date + " " + start_hours + ":" + start_minutes;

		try {
			parsed_date = scf.parse(time_str);
			date_str = sdf.format(parsed_date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			// If sdate did not parse, time_date is still "" and this second parse fails too, so
			// sdate is returned as it was.
			date_str = sdate;
		}
		return date_str;
	}

	public String getToday()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String date = df.format(Calendar.getInstance().getTime());
		return date;
	}

	/**
	 * Gives the absolute gap in seconds, so argument order does not matter: 10:00:00 against
	 * 09:45:00 gives 900 either way.
	 */
	public long CalculateBreakDuration(String startTime, String prev_program_end)
	{
		long diffrence;
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start_date = null;
		try {
			start_date = sdf.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date end_date = null;
		try {
			end_date = sdf.parse(prev_program_end);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int compare = start_date.compareTo(end_date);
		if (compare == 0)
		{
			diffrence = start_date.getTime() - end_date.getTime();
		}
		else if (compare > 0){
			diffrence = start_date.getTime() - end_date.getTime();
		}
		else if (compare < 0){
			diffrence = end_date.getTime() - start_date.getTime();
		}
		else {
			diffrence = 0;
		}

		long seconds = diffrence / 1000;
		return seconds;
	}

	/**
	 * Places a program relative to today's midnight (now_date) and the next midnight. It sets
	 * isToday, may rewrite the program's start or end in place, and wraps the program in a
	 * ProgramState. When next_program_info is given, an end after that program's start is cut back
	 * to it. Date.compareTo returns only -1, 0 or 1, so the == checks cover every ordering.
	 */
	public ProgramState CalculateIsToday(String today_date, ProgramData program_info, ProgramData next_program_info)
	{
		Date start_date = null, end_date = null, now_date = null;
		ProgramState pstate = new ProgramState();

		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat nsdf =  new SimpleDateFormat("yyyy-MM-dd");

		String new_start_date_string = program_info.getStartTime();
		String new_end_date_string;

		try 
		{
			start_date = sdf.parse(program_info.getStartTime());
			end_date = sdf.parse(program_info.getEndTime());
			now_date = nsdf.parse(today_date);
			// Today's midnight in the full pattern; only the last branch uses it, as the new start
			// of a program that began before today.
			new_start_date_string = sdf.format(now_date.getTime()); //convert from yyyy-MM-dd to yyyy-MM-dd hh:mm:ss format
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		int compare_start = start_date.compareTo(now_date);
		int compare_end = end_date.compareTo(now_date);
		Date next_date;

		// The program starts after today's midnight.
		if (compare_start == 1 && compare_end == 1)
		{
			//end_date is greater than today's date, check if it's today or tomorrow program request.
			Calendar c = Calendar.getInstance(); 
			c.setTime(now_date); 
			c.add(Calendar.DATE, 1);
			next_date = c.getTime();
			int compare_next = end_date.compareTo(next_date);

			// An end past the next midnight is cut to that midnight, unless the program starts
			// there or later and so is not today's. end_date keeps the original value, so the
			// overlap test below still uses it.
			if (compare_next == 1 && start_date.compareTo(next_date) < 0)
			{
				new_end_date_string = sdf.format(next_date.getTime());
				program_info.setEndDate(new_end_date_string);
			}
			pstate.setIsToday(start_date.compareTo(next_date) < 0);

			//set enddate to start date of next program (if it overlaps).
			if (next_program_info!=null) {
				Date next_start_date = null;
				try {
					next_start_date = sdf.parse(next_program_info.getStartTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (end_date.compareTo(next_start_date) > 0)
				{
					program_info.setEndDate(next_program_info.getStartTime());
				}
			}
			pstate.setProgram(program_info);
		} 

		// startDate is equal to today's date, and end date will always be greater (selected program is today's program)

		else if (compare_start == 0 && compare_end == 1)
		{
			pstate.setIsToday(true);

			//set enddate to start date of next program (if it overlaps).
			if (next_program_info!=null)
			{
				Date next_start_date = null;
				try {
					next_start_date = sdf.parse(next_program_info.getStartTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (end_date.compareTo(next_start_date) > 0)
				{
					program_info.setEndDate(next_program_info.getStartTime());
				}
			}
			pstate.setProgram(program_info);
		} 

		// end_date < today.
		else if (compare_start == -1 && compare_end == -1)
		{
			pstate.setIsToday(false);
			pstate.setProgram(program_info);
		} 

		// start_date otherday , end secondday
		else 
		{
			pstate.setIsToday(true);
			program_info.setStartDate(new_start_date_string);
			//set enddate to start date of next program (if it overlaps).
			if (next_program_info!=null) {
				Date next_start_date = null;
				try {
					next_start_date = sdf.parse(next_program_info.getStartTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (end_date.compareTo(next_start_date) > 0)
				{
					program_info.setEndDate(next_program_info.getStartTime());
				}
			}
			pstate.setProgram(program_info);
		}
		return pstate;
	}
	
	/**
	 * Returns true only for a strictly later stop, so equal stop times count as an overlap.
	 */
	public boolean CalculateIsNotOverlap(long now_stop_secs, long prev_stop_seconds)
	{
		boolean is_not_overlap;
		if (now_stop_secs > prev_stop_seconds)
		{
			is_not_overlap = true;
		}
		else
		{
			is_not_overlap = false;
		}
		return is_not_overlap;
	}

	/**
	 * Produces the weekday, day of month, month name and 24-hour time in the default locale,
	 * followed by "h". On a parse failure only "h" is returned.
	 */
	public String formatEventTime(String startDate)
	{
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat tdf =  new SimpleDateFormat("EEEE, d MMMM HH:mm");
		String formatted_date = "";
		Date start_date;
		try {
			start_date = sdf.parse(startDate);
			formatted_date = tdf.format(start_date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatted_date + "h";
	}

	/**
	 * Returns "" if either time is missing or does not parse. It returns have_finished once the
	 * end is past; otherwise it gives a "starts in" text or have_started.
	 */
	public String getPstatus(String start_time, String end_time)
	{
		Resources res = context.getResources();
		Date now_date, start_date = null, end_date = null;
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String return_status;
		if (start_time != null)
		{
			try {
				start_date = sdf.parse(start_time);
				end_date = sdf.parse(end_time);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		now_date = new Date(System.currentTimeMillis());
		// No times, no status.
		if (start_date == null || end_date == null)
		{
			return "";
		}

		int comp_one = end_date.compareTo(now_date); 
		// if comp one < 0, it has already 'finished'

		if (comp_one < 0)
		{
			return_status = res.getString(R.string.have_finished);
		} 
		else
		{
			long minutes;
			long diffrence = start_date.getTime() - now_date.getTime();
			long seconds = diffrence / 1000;
			minutes = seconds / 60;

			// Minutes are truncated toward zero. A start 59 seconds away gives 0 and so
			// have_started; 45 minutes gives "45 min"; 90 minutes gives "1h 30 min".
			if (minutes > 0) 
			{
				if (minutes < 60)
				{
					return_status = res.getString(R.string.starts_in) + " " + minutes + " min";
				}
				else {
					int h = (int) (minutes / 60L);
					int m = (int) (minutes % 60L);
					return_status = res.getString(R.string.starts_in) + " " + h+"h " + m + " min";
				}

			} else {
				return_status = res.getString(R.string.have_started);
			}
		}
		return return_status;
	}

	/**
	 * Gives the whole percentage of the program already elapsed, and 0 when the times are missing
	 * or unparseable.
	 */
	public int CalculateTimeProgress(String start_time, String end_time)
	{
		Date now_date, start_date = null, end_date = null;
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int progress = 0;

		if (start_time != null)
		{
			try {
				start_date = sdf.parse(start_time);
				end_date = sdf.parse(end_time);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		now_date = new Date(System.currentTimeMillis());
		if (start_date == null || end_date == null)
		{
			return progress;
		}
		int comp_one = start_date.compareTo(now_date);
		int comp_two = end_date.compareTo(now_date);

		//if event has started 
		if (comp_one == -1 && comp_two == 1) 
		{
			long total_diffrence = end_date.getTime() - start_date.getTime();
			long total_seconds = total_diffrence / 1000;
			long now_diffrence = now_date.getTime() - start_date.getTime();
			long secs_past = now_diffrence / 1000;
			float percent  = ((float)secs_past/total_seconds)*100;
			progress = (int)percent;
		}
		return progress;
	}

	/**
	 * Makes the same checks as getPstatus and is true exactly when that method would report
	 * have_started. It is false when the program has finished, starts a minute or more ahead, or
	 * its times are missing.
	 */
	public boolean IsEventHaveStarted(String start_time, String end_time)
	{
		Date now_date, start_date = null, end_date = null;
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (start_time != null)
		{
			try {
				start_date = sdf.parse(start_time);
				end_date = sdf.parse(end_time);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		now_date = new Date(System.currentTimeMillis());
		if (start_date == null || end_date == null)
		{
			return false;
		}
		int comp_one = end_date.compareTo(now_date); 

		if (comp_one < 0)
		{
			return false;
		} 
		else
		{ 
			long minutes; 
			long diffrence = start_date.getTime() - now_date.getTime();
			long seconds = diffrence / 1000;
			minutes = seconds / 60;

			if (minutes > 0) 
			{
				return false; 
			} 
			else
			{
				return true; 
			}
		}
	}
	
	/**
	 * Reads the text as local time and returns milliseconds since the epoch.
	 */
	public long getTimeinMilisecs(String date_time)
	{
		Date inputDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			inputDate = sdf.parse(date_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return inputDate.getTime();
	}
	
	/**
	 * Today's date in the default locale, as day, " de ", month name and year.
	 */
	public String getDeToday()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
		SimpleDateFormat df = new SimpleDateFormat("d");
		String date = sdf.format(Calendar.getInstance().getTime());
		String date_two = df.format(Calendar.getInstance().getTime());
		return date_two + " de " + date;
	}
	
	/**
	 * Builds "weekday, day de month a las HH:mmh". On a parse failure the parts stay empty,
	 * leaving " de  a las h".
	 */
	public String formatDeEventTime(String startDate)
	{
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat tdf =  new SimpleDateFormat("MMMM");
		SimpleDateFormat tf =  new SimpleDateFormat("HH:mm");
		SimpleDateFormat df =  new SimpleDateFormat("EEEE, d");
		String day_text = "";
		String month_text = "";
		String time_text = "";
		Date start_date;
		try {
			start_date = sdf.parse(startDate);
			day_text = df.format(start_date.getTime());
			month_text = tdf.format(start_date.getTime());
			time_text = tf.format(start_date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day_text + " de " + month_text + " a las " + time_text + "h";
	}
	
	/**
	 * Turns epoch milliseconds into local "yyyy-MM-dd HH:mm:ss", the reverse of getTimeinMilisecs
	 * down to the second.
	 */
	public String CalculateDateTime(long start_time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start_date = new Date();
		start_date.setTime(start_time);
		return sdf.format(start_date.getTime());
	}
}
