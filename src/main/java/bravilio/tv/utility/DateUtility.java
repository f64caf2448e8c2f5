package bravilio.tv.utility;

import android.content.Context;
import android.content.res.Resources;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.DateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds the labelled day list for the guide. Labels come from checkToday, which reads the static
 * res, so res is set on every call before any label is built.
 */
public class DateUtility {

	private static Resources res;

	/**
	 * Example: prev_days 2, next_days 3 gives six entries, today-2 through today+3. With prev_days
	 * 0 the list begins at today.
	 */
	public static ArrayList<DateInfo> getDateRange(Context context, int prev_days, int next_days)
	{
		res = MainApplication.getInstance().getApplicationContext().getResources();
		ArrayList<DateInfo> date_info_array = new ArrayList<DateInfo>();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c.getTime());

		// display previous days
		for (int i = prev_days; i > 0; i--)
		{
			c = Calendar.getInstance();
			c.add(Calendar.DATE, -i);
			formattedDate = df.format(c.getTime());
			String date = checkToday(formattedDate); //apply logic for adding today, tomorrow, yesterday names to guide dates.
			date_info_array.add(new DateInfo(date, formattedDate));
		}

		// display next days
		for (int j = 0; j <= next_days; j++)
		{
			// Counted from today, as the loop above, so the first entry here is today.
			c = Calendar.getInstance();
			c.add(Calendar.DATE, j);
			formattedDate = df.format(c.getTime());
			String date = checkToday(formattedDate);
			date_info_array.add(new DateInfo(date, formattedDate));
		}

		return date_info_array;
	}

	/**
	 * Both dates are parsed from "yyyy-MM-dd" and sit at local midnight, so the same day compares
	 * as 0; Calendar.compareTo yields only -1, 0 or 1.
	 */
	private static String checkToday(String formattedDate)
	{
		String return_date;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Month names follow the default locale, e.g. "05 March".
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
		String current_date_str = df.format(new Date());
		Date target_date = null, now_date = null;
		Calendar c, dc, anotherCalendar = Calendar.getInstance();
		int compare, com; 

		try {
			target_date = df.parse(formattedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			now_date = df.parse(current_date_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		anotherCalendar.setTime(target_date);
		c = Calendar.getInstance(); 
		c.setTime(now_date);

		compare = c.compareTo(anotherCalendar);

		if (compare == 0)
		{
			//today's date
			return_date = res.getString(R.string.today);
		} 
		else if (compare == -1)
		{
			// target date is greater than today's date, check if tomorrow's date
			dc = Calendar.getInstance(); 
			dc.setTime(now_date);
			// Moving the target back one day makes it equal today only when the target is
			// tomorrow.
			anotherCalendar.add(Calendar.DATE, -1);

			com = dc.compareTo(anotherCalendar);
			if (com == 0)
			{
				return_date = res.getString(R.string.tomorrow);
			}
			else
			{
				return_date = sdf.format(target_date);
			}

		} 
		else if (compare == 1)
		{
			// target date is lesser than today's date , check if yesterday's date
			dc = Calendar.getInstance(); 
			dc.setTime(now_date);
			// Moving the target forward one day makes it equal today only when the target is
			// yesterday.
			anotherCalendar.add(Calendar.DATE, 1);

			com = dc.compareTo(anotherCalendar);
			if (com == 0)
			{
				return_date = res.getString(R.string.yesterday);
			}
			else
			{ 
				return_date = sdf.format(target_date);
			}
		}
		else 
		{
			return_date =  sdf.format(target_date);
		}

		return return_date;
	}

}
