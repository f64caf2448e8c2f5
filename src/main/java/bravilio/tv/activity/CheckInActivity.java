/*
 * Shows the user's check-ins in a list that is loaded from the server once, when the activity is
 * created, and lets single entries be removed. onCreate binds the views, sets the header
 * background from the saved dark_theme flag and calls getCheckins, whose Volley callbacks refill
 * checkins_list and then call fillData to switch between the list and the empty view. While the
 * activity is resumed, a local broadcast with action "remove_check" names a list position. The
 * receiver sends the delete request for that event and drops the row at once, without waiting for
 * the reply. A rightward fling anywhere on the screen closes the activity with a slide animation.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.CheckInAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.CheckInData;
import bravilio.tv.utility.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInActivity extends Activity {

    /**
     * Backing list for the adaptor. getCheckins clears and refills it, and the receiver shrinks
     * it; a broadcast's position is used directly as an index into this list.
     */
    private ArrayList<CheckInData> checkins_list;
    private ListView checkins_listview;
    private CheckInAdaptor checkin_adaptor;
    private FrameLayout checkinempty_layout;
    private LinearLayout header_layout;
    private FrameLayout checkinloader_layout;
    private SharedPreferences prefs;
    /**
     * Read once in onCreate and used here only for the header background, so a changed preference
     * shows after the activity is recreated.
     */
    private boolean is_darktheme;
    private GestureDetectorCompat gestureDetectorCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_check_in);
        prefs   = this.getSharedPreferences("bravilio.tv", MODE_PRIVATE);
        is_darktheme     = prefs.getBoolean("dark_theme", false);

        // Must exist before the adaptor is built from it below.
        checkins_list = new ArrayList<>();

        gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());


        checkinloader_layout    =   (FrameLayout) findViewById(R.id.checkinloader_layout);
        checkinempty_layout    =   (FrameLayout) findViewById(R.id.checkinempty_layout);
        header_layout        = (LinearLayout) findViewById(R.id.header_layout);

        checkins_listview    = (ListView) findViewById(R.id.checkins_listview);
        checkin_adaptor = new CheckInAdaptor(CheckInActivity.this, checkins_list);
        checkins_listview.setAdapter(checkin_adaptor);

        if(is_darktheme){
            header_layout.setBackgroundResource(R.drawable.header_rect_dark);
        }
        else{
            header_layout.setBackgroundResource(R.drawable.header_rect_light);
        }

        // The only load; coming back to a resumed activity does not reload the list.
        getCheckins();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so remove broadcasts sent while the
        // activity is paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("remove_check"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Shows the loader and posts the request. On a non-null reply or on an error it ends with
     * fillData and hides the loader; a null reply string changes nothing.
     */
    private void getCheckins() {
        String request_tag = "get_checkin";
        checkinloader_layout.setVisibility(View.VISIBLE);

        // The random suffix from NewRequest makes every request URL distinct.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://tvguide.example/1.2/operacion.php" + NewRequest(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        if(responce != null){

                            Log.i("Responce", responce.toString());
                            // Cleared before parsing, so a reply that fails partway leaves only
                            // the rows read before the failure. For example, if the third check-in
                            // lacks "mensaje", the list holds two.
                            checkins_list.clear();
                            try {
                                JSONObject jobj = new JSONObject(responce);
                                // The value is not kept, but getString throws JSONException when
                                // the key is missing, which skips all the parsing below.
                                jobj.getString("mensaje_error");

                                JSONArray resultados = jobj.getJSONArray("resultados");

                                // Only the first element of "resultados" is read.
                                JSONObject robj = resultados.getJSONObject(0);

                                JSONObject tobj = robj.getJSONObject("respuesta");

                                JSONArray checkins = tobj.getJSONArray("checkins");

                                for(int i=0;i<checkins.length();i++){

                                    JSONObject obj = checkins.getJSONObject(i);
                                    // Every field is required; a missing one throws and ends the
                                    // loop at this entry.
                                    checkins_list.add(new CheckInData(obj.getString("id_usuario"), obj.getString("id_evento"), obj.getString("titulo"), obj.getString("imagen"), obj.getString("temporada"), obj.getString("episodio"), obj.getString("nombre_canal"), obj.getString("fecha_inicio"), obj.getString("fecha_fin"), obj.getString("mensaje")));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // Placed after the try, so the empty view and adaptor update whether
                            // parsing succeeded or not.
                            fillData();
                            checkinloader_layout.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Responce", error.toString());
                        // The list is not cleared on error, so it keeps whatever it held; on the
                        // first load that is nothing, and the empty view is shown.
                        fillData();
                        checkinloader_layout.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The whole body is the single form field "peticion", whose value
                // AppConstants.getFeilds builds from the operation name.
                params.put("peticion", new AppConstants().getFeilds("getCheckins"));
                return params;
            }
        };
        // 60000 ms per-attempt timeout, with Volley's default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

    }

    /**
     * Sends the delete and only logs the reply or error. The caller removes the row locally right
     * after calling this, so a failed delete shows again only on the next load.
     */
    protected void RemoveCheckTask(final String id_evento) {
        String request_tag = "remove_checked";
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://tvguide.example/1.2/operacion.php" + NewRequest(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        if(responce != null){

                            Log.i("Responce", responce.toString());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Responce", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject params_obj = new JSONObject();
                try {
                    // The event id goes to getFeilds as a JSON object alongside "deleteCheckin".
                    params_obj.put("id_evento", id_evento);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("peticion", new AppConstants().getFeilds("deleteCheckin",params_obj));
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            // Defaults to 0 when the extra is absent; it must index an existing row, since both
            // get and remove use it.
            int position = intent.getIntExtra("position",0);
            // The id is read before the row is removed. Removal shifts later rows down by one, so
            // a position is only valid for the list as it stands when the broadcast arrives.
            RemoveCheckTask(checkins_list.get(position).getEventId());
            checkins_list.remove(position);
            fillData();
            Log.d("receiver", "Got message: " + message);
        }
    };

    /**
     * Only toggles the empty view and tells the adaptor to redraw; it never changes the list.
     */
    protected void fillData() {
        if(checkins_list.size()>0){
            checkinempty_layout.setVisibility(View.GONE);
            checkin_adaptor.notifyDataSetChanged();


        } else {
            checkinempty_layout.setVisibility(View.VISIBLE);
            checkin_adaptor.notifyDataSetChanged();
        }

    }
    @Override
    public void onBackPressed() {
        finish();
        // Called after finish to replace the default exit animation with a slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private String NewRequest() {
        // Gives, for example, "?request=" followed by a 36-character UUID string.
        String requestid = UUID.randomUUID().toString();
        String request = "?request=" + requestid;
        return request;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views still receive the event first. The detector then sees every event, and its result,
        // not super's, is what the activity returns.
        super.dispatchTouchEvent(ev);
        return gestureDetectorCompat.onTouchEvent(ev);
    }

    /**
     * Acts only on a rightward fling; every other gesture falls through unhandled.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final float SWIPE_MAX_OFF_PATH = 700;
            final float SWIPE_MIN_DISTANCE = 400;
            final float SWIPE_THRESHOLD_VELOCITY = 400;
            // A fling that drifts more than 700 px vertically is not taken as a back swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // left to right swipe goes back
            if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                // Example: start x 100, end x 600, vertical drift 50, velocityX 1200. Since 500 >
                // 400 and 1200 > 400, the activity closes.
                onBackPressed();
            }
            // Returns false even after going back.
            return false;
        }
    }
}
