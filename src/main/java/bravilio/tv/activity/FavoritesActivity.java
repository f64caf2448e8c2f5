/*
 * Lists the user's favourite programmes, each with its other air times, loaded from the server
 * once in onCreate. getFavorites posts a "getFavoritos" request with "pagina" set to "0". It
 * rebuilds fav_list from the reply, giving each favourite a freshly built ScheduleData list, and
 * calls fillData to show either the list or the empty view. While the activity is resumed, a local
 * broadcast with action "my-event" carries a list position; the receiver sends the delete request
 * for that programme and removes the row immediately. A rightward fling closes the activity with a
 * slide animation.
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
import bravilio.tv.adaptor.FavAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.FavData;
import bravilio.tv.object.ScheduleData;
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

public class FavoritesActivity extends Activity {

    /**
     * Backing list for the adaptor. The receiver uses a broadcast's position directly as an index
     * into it, so positions must match the current order.
     */
    private ArrayList<FavData> fav_list;
    private ListView fav_listview;
    private FavAdaptor fav_adaptor;
    private FrameLayout empty_layout;
    private LinearLayout header_layout;
    private FrameLayout loader_layout;
    /**
     * Reassigned for every favourite while parsing, so after a load it refers only to the last
     * favourite's schedule; each FavData is given a distinct list.
     */
    private ArrayList<ScheduleData> schedule_list;
    private SharedPreferences prefs;
    private boolean is_darktheme;
    private GestureDetectorCompat gestureDetectorCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_favorites);
        prefs   = this.getSharedPreferences("bravilio.tv", MODE_PRIVATE);
        is_darktheme     = prefs.getBoolean("dark_theme", false);

        fav_list = new ArrayList<>();

        gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());


        loader_layout    =   (FrameLayout) findViewById(R.id.loader_layout);
        empty_layout    =   (FrameLayout) findViewById(R.id.empty_layout);
        header_layout        = (LinearLayout) findViewById(R.id.header_layout);

        fav_listview    = (ListView) findViewById(R.id.fav_listview);
        fav_adaptor = new FavAdaptor(FavoritesActivity.this,fav_list);
        fav_listview.setAdapter(fav_adaptor);

        if(is_darktheme){
            header_layout.setBackgroundResource(R.drawable.header_rect_dark);
        }
        else{
            header_layout.setBackgroundResource(R.drawable.header_rect_light);
        }

        // The only load; resuming the activity does not fetch again.
        getFavorites();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Active only between onResume and onPause, so remove requests broadcast while the
        // activity is paused are lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("my-event"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Shows the loader and posts the request. A non-null reply or an error ends with fillData and
     * the loader hidden; a null reply string leaves the screen unchanged.
     */
    private void getFavorites() {
        String request_tag = "get_favorites";
        loader_layout.setVisibility(View.VISIBLE);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://tvguide.example/1.2/operacion.php" + NewRequest(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        if(responce != null){

                            Log.i("Responce", responce.toString());
                            // Cleared first, so the result reflects this reply alone, including a
                            // partial one if parsing fails midway.
                            fav_list.clear();

                            try {
                                JSONObject jobj = new JSONObject(responce);
                                // The value is discarded, but a missing key throws JSONException
                                // and skips the parsing below, leaving the list empty.
                                jobj.getString("mensaje_error");

                                JSONArray resultados = jobj.getJSONArray("resultados");

                                // Only the first result object is used.
                                JSONObject robj = resultados.getJSONObject(0);

                                JSONObject tobj = robj.getJSONObject("respuesta");

                                JSONArray favoritos = tobj.getJSONArray("favoritos");



                                for(int i=0;i<favoritos.length();i++){

                                    JSONObject obj = favoritos.getJSONObject(i);
                                    // Also discarded; a favourite without "compartidos" throws and
                                    // ends the loop at that entry.
                                    obj.getJSONArray("compartidos");
                                    JSONArray otros_horarios = obj.getJSONArray("otros_horarios");

                                    // A new list per favourite, so schedules never mix between
                                    // entries.
                                    schedule_list = new ArrayList<ScheduleData>();
                                    for(int j=0;j<otros_horarios.length();j++){
                                        JSONObject sobj = otros_horarios.getJSONObject(j);
                                        // Adding at index j to a fresh list is the same as
                                        // appending in order; each schedule entry needs all four
                                        // fields.
                                        schedule_list.add(j, new ScheduleData(sobj.getString("id_evento"),sobj.getString("fecha_inicio"),sobj.getString("nombre_canal"),sobj.getString("logo_canal")));
                                    }
                                    // fav_list was cleared and gains one entry per pass, so index
                                    // i always equals its current size, which is a plain append.
                                    fav_list.add(i, new FavData(obj.getString("id_usuario"), obj.getString("id_programa"), obj.getString("titulo"), obj.getString("imagen"), obj.getString("mensaje"), schedule_list));
                                }


                                // Also called in the catch, so a parse failure still updates the
                                // empty view with whatever favourites were added before it.
                                fillData();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                fillData();
                            }
                            // Outside the try, so the loader is hidden whether parsing succeeded
                            // or not.
                            loader_layout.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Responce", error.toString());
                        // The list keeps its previous contents on error; on the first load it is
                        // empty, so the empty view appears.
                        fillData();
                        loader_layout.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject params_obj = new JSONObject();
                try {
                    // The request always asks with "pagina" set to "0"; no later request is made
                    // for other values.
                    params_obj.put("pagina", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The single form field "peticion" carries whatever getFeilds builds from the
                // operation name and parameters.
                params.put("peticion", new AppConstants().getFeilds("getFavoritos",params_obj));
                return params;
            }
        };
        // 60000 ms per-attempt timeout with Volley's default retries and backoff.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            // Defaults to 0 when missing; the value must be a valid index, because get and remove
            // both rely on it.
            int position = intent.getIntExtra("position",0);
            // The programme id is read before the row goes; removing shifts every later row down
            // by one.
            RemoveFavTask(fav_list.get(position).getProgramId());
            fav_list.remove(position);
            fillData();
            Log.d("receiver", "Got message: " + message);
        }
    };

    /**
     * Sends the delete and only logs the outcome. The row is already gone locally, so a failed
     * delete only shows on the next load.
     */
    private void RemoveFavTask(final String id_programa) {

        String request_tag = "remove_fav";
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
                    // The programme id is wrapped in a JSON object and handed to getFeilds with
                    // "deleteFavorito".
                    params_obj.put("id_programa", id_programa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("peticion", new AppConstants().getFeilds("deleteFavorito",params_obj));
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

    }

    /**
     * Only switches the empty view and asks the adaptor to redraw; the list itself is untouched.
     */
    protected void fillData() {
        if(fav_list.size()>0){
            empty_layout.setVisibility(View.GONE);
            fav_adaptor.notifyDataSetChanged();


        } else {
            empty_layout.setVisibility(View.VISIBLE);
            fav_adaptor.notifyDataSetChanged();
        }

    }
    @Override
    public void onBackPressed() {
        finish();
        // Must come right after finish to swap the default exit animation for a slide to the
        // right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private String NewRequest() {
        // A fresh UUID per call keeps each request URL distinct.
        String requestid = UUID.randomUUID().toString();
        String request = "?request=" + requestid;
        return request;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views handle the event first, but the activity returns the detector's result instead of
        // super's.
        super.dispatchTouchEvent(ev);
        return gestureDetectorCompat.onTouchEvent(ev);
    }

    /**
     * Recognises only a rightward fling; every other gesture falls through.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final float SWIPE_MAX_OFF_PATH = 700;
            final float SWIPE_MIN_DISTANCE = 400;
            final float SWIPE_THRESHOLD_VELOCITY = 400;
            // Vertical drift above 700 px rules out a back swipe whatever the horizontal movement.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // left to right swipe goes back
            if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                // Example: x from 50 to 500 with velocityX -900. The distance of 450 passes, and
                // the absolute velocity of 900 passes, so the activity closes.
                onBackPressed();
            }
            // Returns false on every path, so the fling is never reported as consumed.
            return false;
        }

    }
}
