package bravilio.tv.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import bravilio.tv.object.CategoryData;
import bravilio.tv.object.ChannelData;
import bravilio.tv.object.DateInfo;
import bravilio.tv.object.MeasurementData;
import bravilio.tv.object.ParrillaData;
import bravilio.tv.object.ProgramData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Single access point for the app's SQLite file and the "bravilio.tv" preferences. It keeps the
 * guide grid, categories, dates, per-program measurements, the selected profile channels and a
 * user-ordered channel list. Every method shares one cached writable connection from getDB().
 */
public class DataBase extends SQLiteOpenHelper {
	private final static String KEY_ID = "id";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_LAST_UPDATE = "ordered_channel_last_update";
	private final static String KEY_CHANNEL_NAME = "channel_name";
	private final static String KEY_CHANNEL_ICON = "channel_icon";
	
	private final static String KEY_DATE_FORMATED_NAME = "formated_name";
	private final static String KEY_FORMATED_VALUE = "formated_value";
	private final static String KEY_DATE_VALUE = "data_meta_value";
	private final static String KEY_CATEGORY_NAME = "nombre";
	private final static String KEY_CATEGORY_COLOR = "color";
	
	private final static String KEY_PROGRAM_ID = "id_programa";
	private final static String KEY_PROGRAM_CONTAINER = "id_contenedor";
	private final static String KEY_PROGRAM_CATEGORY_ID = "id_cat_padre";
	private final static String KEY_PROGRAM_CATEGORY_COLOR = "color_categoria";
	private final static String KEY_PROGRAM_NAME = "nombre_evento";
	private final static String KEY_PROGRAM_EVENT_NAME = "nombre_programa";
	private final static String KEY_PROGRAM_SEASON = "temporada";
	private final static String KEY_PROGRAM_EPISODE = "episodio";
	private final static String KEY_PROGRAM_START_DATE = "inicio";
	private final static String KEY_PROGRAM_END_DATE = "fin";
	private final static String KEY_PROGRAM_RECOMMENDS = "recomendacion";
	private final static String KEY_PROGRAM_FAVORITES = "favorito";
	private final static String KEY_PROGRAM_CHECKINS = "checkin";
	private final static String KEY_PROGRAM_ALERTS = "alerta";
	private final static String KEY_PROGRAM_LIKED = "me_gusta";
	private final static String KEY_PROGRAM_CHANNEL_ID = "program_channel_id";
	
	private static final String KEY_MEASUREMENT_PROGRAM_ID = "program_id";
	private static final String KEY_MEASUREMENT_PROGRAM_START_TIME = "program_start_time";
	private static final String KEY_MEASUREMENT_PROGRAM_END_TIME = "program_end_time";
	private static final String KEY_MEASUREMENT_PROGRAM_DURATION_TIME = "program_duration_time";
	private static final String KEY_MEASUREMENT_PROGRAM_BREAK_TIME = "program_break_time";
	
	
	// simple tables
	private final static String TABLE_ORDER_CHANNEL = "ordered_channel_list";
	private final static String TABLE_GUIDES_CHANNEL = "channel_guides";
	private final static String TABLE_GUIDES_PROGRAM = "guides_program";
	private final static String TABLE_GUIDES_DATE_META = "date_meta_info";
	private final static String TABLE_GUIDES_CATEGORY = "categorias";
	private final static String TABLE_GUIDES_DATE = "guide_dates";
	private static final String TABLE_PROGRAM_MEASUREMENT = "program_measured";
	private static final String TABLE_PROFILE_CHANNEL = "table_profile_channels";
	
	

	
		
	// db properties
	private static final int DATABASE_VERSION = 13;
	private static final String DATABASE_NAME = "buaalatv.db";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private TimeHelper time_helper;
	
	private SQLiteDatabase db;
	private static final String SAVED_DATE = "saved_date";
	


	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// This class keeps only the last fetch date (SAVED_DATE) in the preferences. The editor is
		// kept for setDataMeta.
		prefs = context.getSharedPreferences("bravilio.tv",
				context.MODE_PRIVATE);
		editor = prefs.edit();
		time_helper = new TimeHelper(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This table has the same id, name and icon layout as the guide channel table, plus the
		// last-update column. That lets addGuidesInfo insert one ContentValues into both.
		String CREATE_ORDERE_CHANNEL_TABLE = "CREATE TABLE " + TABLE_ORDER_CHANNEL + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_CHANNEL_NAME + " TEXT,"
				+ KEY_CHANNEL_ICON + " TEXT," + KEY_LAST_UPDATE + " TEXT" + ")";
		
		String CREATE_GUIDES_CHANNEL_TABLE = "CREATE TABLE " + TABLE_GUIDES_CHANNEL + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_CHANNEL_NAME + " TEXT,"
				+ KEY_CHANNEL_ICON + " TEXT" + ")";
		
		String CREATE_GUIDES_PROGRAM_TABLE = "CREATE TABLE " + TABLE_GUIDES_PROGRAM + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_PROGRAM_CATEGORY_ID + " INTEGER," + KEY_PROGRAM_CATEGORY_COLOR + " TEXT,"+ KEY_PROGRAM_NAME + " TEXT,"
				+ KEY_PROGRAM_SEASON + " TEXT," + KEY_PROGRAM_EPISODE + " TEXT," + KEY_PROGRAM_START_DATE + " TEXT,"
				+ KEY_PROGRAM_END_DATE + " TEXT," + KEY_PROGRAM_ID + " TEXT," + KEY_PROGRAM_CONTAINER + " TEXT,"
				+ KEY_PROGRAM_EVENT_NAME + " TEXT," + KEY_PROGRAM_RECOMMENDS + " INTEGER," + KEY_PROGRAM_FAVORITES + " INTEGER,"
				+ KEY_PROGRAM_CHECKINS + " INTEGER," + KEY_PROGRAM_ALERTS + " INTEGER," + KEY_PROGRAM_LIKED + " INTEGER,"
				+ KEY_PROGRAM_CHANNEL_ID + " INTEGER" + ")";
		
		String CREATE_GUIDES_CATEGORY_TABLE = "CREATE TABLE " + TABLE_GUIDES_CATEGORY + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_CATEGORY_NAME + " TEXT," + KEY_CATEGORY_COLOR + " TEXT" + ")";
		
		String CREATE_GUIDES_DATE_TABLE = "CREATE TABLE " + TABLE_GUIDES_DATE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_DATE_FORMATED_NAME + " TEXT," + KEY_FORMATED_VALUE + " TEXT" + ")";
		
		String CREATE_GUIDES_DATE_META_TABLE = "CREATE TABLE " + TABLE_GUIDES_DATE_META + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_DATE_VALUE + " TEXT" + ")";
		
		// The program id is the primary key: one row per program. addMeasureData looks it up and
		// updates the row instead of adding a duplicate.
		String CREATE_PROGRAM_MEASUREMENT_TABLE = "CREATE TABLE " + TABLE_PROGRAM_MEASUREMENT + "(" + KEY_MEASUREMENT_PROGRAM_ID
				+ " INTEGER PRIMARY KEY," + KEY_MEASUREMENT_PROGRAM_START_TIME + " BIGINT,"
				+ KEY_MEASUREMENT_PROGRAM_END_TIME + " BIGINT," + KEY_MEASUREMENT_PROGRAM_DURATION_TIME + " BIGINT,"
				+ KEY_MEASUREMENT_PROGRAM_BREAK_TIME + " BIGINT" + ")";
		
		String CREATE_PROFILE_CHANNEL_TABLE = "CREATE TABLE " + TABLE_PROFILE_CHANNEL + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_CHANNEL_ID + " TEXT" + ")";
		
		db.execSQL(CREATE_ORDERE_CHANNEL_TABLE);
		db.execSQL(CREATE_GUIDES_DATE_META_TABLE);
		db.execSQL(CREATE_GUIDES_CHANNEL_TABLE);
		db.execSQL(CREATE_GUIDES_PROGRAM_TABLE);
		db.execSQL(CREATE_GUIDES_CATEGORY_TABLE);
		db.execSQL(CREATE_GUIDES_DATE_TABLE);
		db.execSQL(CREATE_PROGRAM_MEASUREMENT_TABLE);
		db.execSQL(CREATE_PROFILE_CHANNEL_TABLE);
	}

	/**
	 * Any version change drops every table, including measurements, profile channels and the
	 * ordered list, so users lose that local state. The saved fetch date lives in preferences, not
	 * in these tables, so dropping them does not reset it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUIDES_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUIDES_PROGRAM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUIDES_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUIDES_DATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUIDES_DATE_META);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM_MEASUREMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE_CHANNEL);
		
		// Create tables again
		onCreate(db);
	}
	
	
	//Check if Guide need refresh or not >>>
		public boolean needRefreshGuides(String date_string) {
			boolean flag_updare_guide = false;
			String saved_date = prefs.getString(SAVED_DATE, "");
			// Plain string equality: any difference in format counts as a new date. A null
			// argument always yields true.
			if(saved_date.equals(date_string))
				flag_updare_guide = false;
			else
				flag_updare_guide = true;
			return flag_updare_guide;
		}
	//Check if Guide need refresh or not <<<

	//--------------------- Parrilla Tables management --------------->

	//Add Guides into DB >>>
	public void addGuidesInfo(ArrayList<ParrillaData> parrilla_list, String fetch_date) {
		// Channels and programs are wiped before inserting, without a transaction. An exception
		// partway leaves a partial guide, but the fetch date below is then not saved, so
		// needRefreshGuides keeps asking for a refresh. A failed insert throws nothing: insert()
		// returns -1 and the fetch date is saved.
		clearGuidesInfo();
		clearGuideProgramsInfo();
		
		SQLiteDatabase db = getDB();

		// This is checked once, before the loop. Inside the loop the first insert would make the
		// table non-empty. The ordered list is seeded only on first fill, so later guide refreshes
		// keep the user's order.
		boolean order_table_empty = checkOrderTableEmpty();
		
		for (int i = 0; i < parrilla_list.size(); i++) {
			ParrillaData channel_info = parrilla_list.get(i);
			
			ContentValues channel_values = new ContentValues();
			channel_values.put(KEY_ID, channel_info.getChannelID());
			channel_values.put(KEY_CHANNEL_NAME, channel_info.getChannelName());
			channel_values.put(KEY_CHANNEL_ICON, channel_info.getLogo());

			
			 // Inserting Row
	        db.insert(TABLE_GUIDES_CHANNEL, null, channel_values);
	        
	        // Seeded rows carry no last-update value, because channel_values has no
	        // KEY_LAST_UPDATE. Rows written by UpdateOrderChannels do carry one.
	        if(order_table_empty)
	        	db.insert(TABLE_ORDER_CHANNEL, null, channel_values);
	        
	        ArrayList<ProgramData> program_list = channel_info.getPrograms();
	        
	        for (int j = 0; j < program_list.size(); j++) {
	        	ProgramData program_info = program_list.get(j);
	
				ContentValues program_values = new ContentValues();
				program_values.put(KEY_ID, program_info.getID());
				program_values.put(KEY_PROGRAM_CATEGORY_ID, program_info.getCategoryID());
				program_values.put(KEY_PROGRAM_CATEGORY_COLOR, program_info.getColor());
				program_values.put(KEY_PROGRAM_NAME, program_info.getProgramTitle());
				program_values.put(KEY_PROGRAM_SEASON, program_info.getProgramSeason());
				program_values.put(KEY_PROGRAM_EPISODE, program_info.getEpisode());
				program_values.put(KEY_PROGRAM_START_DATE, program_info.getStartTime());
				program_values.put(KEY_PROGRAM_END_DATE, program_info.getEndTime());
				program_values.put(KEY_PROGRAM_ID, program_info.getProgramID());
				program_values.put(KEY_PROGRAM_CONTAINER, program_info.getProgramContainer());
				program_values.put(KEY_PROGRAM_EVENT_NAME, program_info.getTitle());
				program_values.put(KEY_PROGRAM_RECOMMENDS, program_info.geRecommends());
				program_values.put(KEY_PROGRAM_FAVORITES, program_info.getFavorites());
				program_values.put(KEY_PROGRAM_CHECKINS, program_info.getCheckins());
				program_values.put(KEY_PROGRAM_ALERTS, program_info.getAlerts());
				program_values.put(KEY_PROGRAM_LIKED, program_info.getLikes());
				program_values.put(KEY_PROGRAM_CHANNEL_ID, channel_info.getChannelID());
				
				// Inserting Programs Row
		        db.insert(TABLE_GUIDES_PROGRAM, null, program_values);
	        }
		}
		// This empties the caller's list. Callers must not read it after this call. The same holds
		// for the category and date lists passed to the other add methods.
		parrilla_list.clear();
		
		// The date is stored only after every row is written. commit() writes it synchronously, so
		// a refresh check straight after sees the new date.
		setDataMeta(fetch_date);
	}
	
	private boolean checkOrderTableEmpty() {
		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_CHANNEL;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);
		boolean flag_empty = false;
		
		// The table counts as empty only with zero rows. Any row, even one with null fields, keeps
		// the stored order.
		if(cursor.getCount() == 0){
			flag_empty = true;
			if (cursor != null)
				cursor.close();
		}else{
			if (cursor != null)
				cursor.close();
		}
		return flag_empty;
	}
	
	/**
	 * Deletes every ordered-channel row. After this, the next addGuidesInfo reseeds the order from
	 * the guide.
	 */
	private void clearOrderChannels() {
		SQLiteDatabase db = getDB();
		db.delete(TABLE_ORDER_CHANNEL, null, null);
	}

	private void setDataMeta(String fetch_date) {	
		editor.putString(SAVED_DATE, fetch_date);
		editor.commit();
	}	
	
	//Add Guides into DB <<<
	
	//Clear Guide Programs Table Info
	private void clearGuideProgramsInfo() {
		SQLiteDatabase db = getDB();
		 // Delete All
        db.delete(TABLE_GUIDES_PROGRAM, null, null);
	}

	//Clear Guides Table Info
	private void clearGuidesInfo() {
		SQLiteDatabase db = getDB();
		 // Delete All
        db.delete(TABLE_GUIDES_CHANNEL, null, null);
	}
	
	//Add Guide Category into DB <<<
	public void addGuideCategoryInfo(ArrayList<CategoryData> category_list) {
		clearGuideCategoryInfo();
		SQLiteDatabase db = getDB();

		for (int i = 0; i < category_list.size(); i++) {
			CategoryData cat_info = category_list.get(i);
			ContentValues values = new ContentValues();
			values.put(KEY_ID, cat_info.getCategoryID());
			values.put(KEY_CATEGORY_NAME, cat_info.getCategoryName());
			values.put(KEY_CATEGORY_COLOR, cat_info.getCategoryColor());
			 // Inserting Row
	        db.insert(TABLE_GUIDES_CATEGORY, null, values);
		}
		category_list.clear();
	}
	
	//Clear Guide Categories
	public void clearGuideCategoryInfo() {
		SQLiteDatabase db = getDB();
		 // Delete All
        db.delete(TABLE_GUIDES_CATEGORY, null, null);
	}
	
	//Add Guide Dates into DB <<<
	public void addGuideDates(ArrayList<DateInfo> guide_dates) {
		clearGuideDates();
		SQLiteDatabase db = getDB();

		for (int i = 0; i < guide_dates.size(); i++) {
			DateInfo date_info = guide_dates.get(i);
			ContentValues values = new ContentValues();
			values.put(KEY_DATE_FORMATED_NAME, date_info.getFormatedName());
			values.put(KEY_FORMATED_VALUE, date_info.getFormatedValue());
			 // Inserting Row
	        db.insert(TABLE_GUIDES_DATE, null, values);
	        Log.i("addGuideDates", "getFormatedName=" + date_info.getFormatedName());
	        Log.i("addGuideDates", "getFormatedValue=" + date_info.getFormatedValue());
		}
		guide_dates.clear();
	}
	
	//Clear Guide Dates
	public void clearGuideDates() {
		SQLiteDatabase db = getDB();
		 // Delete All
        db.delete(TABLE_GUIDES_DATE, null, null);
	}
	
	// Getting All Guides
	public ArrayList<ParrillaData> getGuidesArray() {
		ArrayList<ParrillaData> parrilla_list = new ArrayList<ParrillaData>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_GUIDES_CHANNEL;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Adding channel with its programs to list
				ArrayList<ProgramData> program_list = getGuideProgramsArray(cursor.getInt(0));
				// SELECT * returns columns in CREATE order: id, name, icon. The id is read as int
				// to look up programs and as text for the channel object.
				ParrillaData parrilla_data = new ParrillaData(cursor.getString(0), cursor.getString(1), cursor.getString(2), program_list);
				parrilla_list.add(parrilla_data);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return parrilla_list;
	}
	
	private ArrayList<ProgramData> getGuideProgramsArray(int channel_id){
		ArrayList<ProgramData> program_list = new ArrayList<ProgramData>();
		String selectQuery = "SELECT  * FROM " + TABLE_GUIDES_PROGRAM + " where " + KEY_PROGRAM_CHANNEL_ID + " = " + channel_id;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Adding program to list
				ProgramData program_info = new ProgramData(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
						cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13),
						cursor.getInt(14), cursor.getInt(15));
				program_list.add(program_info);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		// Start times are compared as text, so the order is chronological only when they share a
		// fixed, zero-padded format. For example, "09:30" sorts before "10:00", but "9:30" sorts
		// after it.
		Collections.sort(program_list, new Comparator<ProgramData>() {
	        @Override
	        public int compare(ProgramData program1, ProgramData program2)
	        {
	            return  program1.getStartTime().compareTo(program2.getStartTime());
	        }
	    });
		return program_list;
	}
	
	//---------------------Program Measurement table management --------------->
	public void addMeasureData(ArrayList<MeasurementData> measure_list) {
		SQLiteDatabase db = getDB();
		String Query;
		
		for (int i = 0; i < measure_list.size(); i++) {
			MeasurementData measure_info = measure_list.get(i);
			ContentValues values = new ContentValues();
			values.put(KEY_MEASUREMENT_PROGRAM_ID, measure_info.getEventID());
			values.put(KEY_MEASUREMENT_PROGRAM_START_TIME, measure_info.getStartSeconds());
			values.put(KEY_MEASUREMENT_PROGRAM_END_TIME, measure_info.getStopSeconds());
			// The accurate duration, not a stop-minus-start value, goes into the duration column.
			values.put(KEY_MEASUREMENT_PROGRAM_DURATION_TIME, measure_info.getDurationAccurateSeconds());
			values.put(KEY_MEASUREMENT_PROGRAM_BREAK_TIME, measure_info.getBreakDuration());
			
	        // Inserting or updating Row
			Query = "Select * from " + TABLE_PROGRAM_MEASUREMENT + " where " + KEY_MEASUREMENT_PROGRAM_ID + " = ?";
			// Manual upsert keyed by program id: one row per program. A later measurement for the
			// same program overwrites the earlier one.
			Cursor cursor = db.rawQuery(Query, new String[] { String.valueOf(measure_info.getEventID()) });
			
			if(cursor.getCount() == 0)
				db.insert(TABLE_PROGRAM_MEASUREMENT, null, values);
			else
				db.update(TABLE_PROGRAM_MEASUREMENT, values, KEY_MEASUREMENT_PROGRAM_ID + " = ?", new String[]
		        {
		            String.valueOf(measure_info.getEventID())
		        });
			if (cursor != null)
				cursor.close();
		}
	}
	
	public MeasurementData getMeasurementInfo(int program_id) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(TABLE_PROGRAM_MEASUREMENT, new String[] { KEY_MEASUREMENT_PROGRAM_ID,
				KEY_MEASUREMENT_PROGRAM_START_TIME, KEY_MEASUREMENT_PROGRAM_END_TIME, KEY_MEASUREMENT_PROGRAM_DURATION_TIME, KEY_MEASUREMENT_PROGRAM_BREAK_TIME}, KEY_MEASUREMENT_PROGRAM_ID + "=?",
				new String[] { String.valueOf(program_id) }, null, null, null, null);
		
		MeasurementData measure_info = null;
		if (cursor != null){
			// No stored measurement for this program leaves the result null
			if (cursor.moveToFirst()) {
				measure_info = new MeasurementData();
				// The program id comes back as the text of the stored integer, for example 42
				// becomes "42".
				measure_info.setEventID(String.valueOf(cursor.getLong(0)));
				measure_info.setStartSeconds(cursor.getLong(1));
				measure_info.setEndSeconds(cursor.getLong(2));
				measure_info.setDurationAccurate(cursor.getLong(3));
				measure_info.setBreakDuration(cursor.getLong(4));
			}
			cursor.close();
		}
		return measure_info;
	}
	//---------------------Program Measurement table management <---------------
	
	
	private SQLiteDatabase getDB(){
		// The connection is opened lazily on first use and then reused by every method. Nothing
		// here closes it, so calls on one instance all go through the same handle.
		if (db == null) {
			db = getWritableDatabase();
		}
		return db;
	}
	
	
	//---------------------- Get from all Tables >>>------------------------------------
	// Getting All Dates
	public ArrayList<DateInfo> getGuideDates() {
		ArrayList<DateInfo> date_list = new ArrayList<DateInfo>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_GUIDES_DATE;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Adding date to list
				DateInfo date_info = new DateInfo(cursor.getString(1), cursor.getString(2));
				date_list.add(date_info);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		Log.i("get Guides", "size=" + date_list.size());
		return date_list;
	}
	
	
	// Getting All Categories
	public List<CategoryData> getGuideCategories() {
		ArrayList<CategoryData> category_list = new ArrayList<CategoryData>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_GUIDES_CATEGORY;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Adding category to list
				CategoryData category_info = new CategoryData(cursor.getString(0), cursor.getString(1), cursor.getString(2));
				category_list.add(category_info); 
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		Log.i("get Category", "size=" + category_list.size());
		return category_list;
	}
	
	//--------------------- Preferred Profile Channels list management -------------------> 
	// Getting All Selected Preferred Profile Channels, null when none are stored
	public ArrayList<String> getProfileChannels() {
		ArrayList<String> channels_list = new ArrayList<String>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_PROFILE_CHANNEL;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.getCount() == 0){
			cursor.close();
			channels_list = null;
		} else {
			if (cursor.moveToFirst()) {
				do {
					// Adding channel id to list
					channels_list.add(cursor.getString(1));
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			
			Log.i("DB", "getProfileChannels" + channels_list.size());
		}
		return channels_list;
	}	
	
	// Add Selected Profile Channels
	public void addSelectedProfile(ArrayList<String> channelsList) {
		SQLiteDatabase db = getDB();
		// Existing selections are always deleted first, so a null or empty list leaves no profile
		// channels.
		db.delete(TABLE_PROFILE_CHANNEL, null, null);
		
		if (channelsList != null) {
			for (int i = 0; i < channelsList.size(); i++) {
				String channel_id = channelsList.get(i);
				ContentValues values = new ContentValues();
				values.put(KEY_CHANNEL_ID, channel_id);
				// Inserting Profile Channel Row
				db.insert(TABLE_PROFILE_CHANNEL, null, values);
			}
			Log.i("DB", "addSelectedProfile" + channelsList.size());
		}
	}
	
	//--------------------- Ordered Channels Table management>>> -----------------------------
	
	//Get channel list from DB ordered by last update
	public ArrayList<ChannelData> getOrderedChannels() {
		ArrayList<ChannelData> channel_list = new ArrayList<ChannelData>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_CHANNEL;
		SQLiteDatabase db = getDB();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ChannelData channel_info = new ChannelData(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3));
				channel_list.add(channel_info);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		
		//Sort channel by last update
		Collections.sort(channel_list , new Comparator<ChannelData>() {
			@Override
			public int compare(ChannelData channel1, ChannelData channel2){
				// Last update is stored as millisecond text. Equal-length values, such as two
				// 13-digit stamps, compare the same as their numbers. Seeded rows have none and
				// keep the table's order.
				return String.valueOf(channel1.getChannelLastUpdate()).compareTo(String.valueOf(channel2.getChannelLastUpdate()));
			}
		});
		
		return channel_list;
	}
	
	//Replace the ordered channels, stamping each with the current time as last update
	public void UpdateOrderChannels(ArrayList<ChannelData> allchannels_list) {
		SQLiteDatabase db = getDB();
		db.delete(TABLE_ORDER_CHANNEL, null, null);
		
		if(allchannels_list != null){
			for (int i = 0; i < allchannels_list.size(); i++) {
				ChannelData channel_info = allchannels_list.get(i);
				
				ContentValues channel_values = new ContentValues();
				channel_values.put(KEY_ID, channel_info.getChannelId());
				channel_values.put(KEY_CHANNEL_NAME, channel_info.getChannelName());
				channel_values.put(KEY_CHANNEL_ICON, channel_info.getLogo());
				// one millisecond apart in list order, since a save writes them all within the same millisecond
				channel_values.put(KEY_LAST_UPDATE, String.valueOf(System.currentTimeMillis() + i));
				
				// Inserting Channels Row
		        db.insert(TABLE_ORDER_CHANNEL, null, channel_values);
			}
		}
	}
	//--------------------- Ordered Channels Table management <<<-----------------------------
	
//---------------------- Get from all Tables <<<-----------------------------------------------
	
	public final static String ACTION_SET_ALERT = "set_alert"; 
	public final static String ACTION_SET_INTRESTED = "set_intrested";
	public final static String ACTION_SET_CHECKED = "set_checked";
	public final static String ACTION_SET_FAVORATE = "set_favorate";
	public final static String ACTION_SET_LIKE = "set_like";	
	public final static String ACTION_REMOVE_ALERT = "remove_alert"; 
	public final static String ACTION_REMOVE_INTRESTED = "remove_intrested";
	public final static String ACTION_REMOVE_CHECKED = "remove_checked";
	public final static String ACTION_REMOVE_FAVORATE = "remove_favorate";
	public final static String ACTION_REMOVE_LIKE = "remove_like";
	
	/**
	 * Rows are matched on the row id (KEY_ID), not on the program id column. Only the alert,
	 * checkin, favorite and like actions map to a column, each set to 1 or 0; the others change
	 * no row.
	 */
	public void applyChanges(String id_event, String action){
		SQLiteDatabase db = getDB();
		ContentValues values = new ContentValues();
		
		if(action.equals(ACTION_SET_ALERT))
			values.put(KEY_PROGRAM_ALERTS, 1);
		else if(action.equals(ACTION_REMOVE_ALERT))
			values.put(KEY_PROGRAM_ALERTS, 0);	
		else if(action.equals(ACTION_SET_CHECKED))
			values.put(KEY_PROGRAM_CHECKINS, 1);	
		else if(action.equals(ACTION_REMOVE_CHECKED))
			values.put(KEY_PROGRAM_CHECKINS, 0);
		else if(action.equals(ACTION_SET_FAVORATE))
			values.put(KEY_PROGRAM_FAVORITES, 1);
		else if(action.equals(ACTION_REMOVE_FAVORATE))
			values.put(KEY_PROGRAM_FAVORITES, 0);
		else if(action.equals(ACTION_SET_LIKE))
			values.put(KEY_PROGRAM_LIKED, 1);
		else if(action.equals(ACTION_REMOVE_LIKE))
			values.put(KEY_PROGRAM_LIKED, 0);
	
		if (values.size() > 0)
			db.update(TABLE_GUIDES_PROGRAM, values, KEY_ID + " = ?", new String[]
    	        { String.valueOf(id_event) });
	}

}
