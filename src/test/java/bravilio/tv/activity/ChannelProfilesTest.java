/*
 * Drives ChannelsActivity and the NewChannelProfileActivity editor it starts. Each test signs in a
 * new user, opens the list, acts through clicks and hand-dispatched drag events, then checks the
 * screens and, through ask, what the backend stored. Robolectric records started activities
 * without launching them, so editor() builds the editor from the recorded intent and results are
 * handed back to the list with receiveResult.
 */
package bravilio.tv.activity;

import static bravilio.tv.TestServer.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.adaptor.ChannelsProfileAdaptor;
import bravilio.tv.object.ChannelProfileData;

/** The signed-in user's channel profiles, made, edited and deleted in the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class ChannelProfilesTest {

	private ChannelsActivity channels;

	@Before
	public void signIn() throws Exception {
		TestServer.start();
		// The nanoTime suffix gives each test its own facebook id, so each one is a new user to
		// the backend.
		TestServer.signIn("8" + System.nanoTime());
	}

	@Test
	public void listShowsProfilesOrItsEmptyText() throws Exception {
		open();
		// A new user has no profiles, so the empty layout appears once the answer arrives.
		TestServer.waitFor(() -> channels.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(channels.getString(R.string.you_have_not_created_channel_profiles), text(channels.findViewById(R.id.empty_textView)));

		// Stores a profile straight through the backend, then opens a new list so it fetches
		// again.
		ask("setPerfilCanales", new JSONObject().put("nombre", "Deportes").put("canales", new JSONArray().put("6").put("1")));
		open();
		GridView grid = (GridView) channels.findViewById(R.id.profiles_gridView);
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 1);
		View cell = cell(grid, 0);
		assertEquals("Deportes", text(cell.findViewById(R.id.profilename_textView)));
		assertEquals("2 canales seleccionados", text(cell.findViewById(R.id.count_textView)));
		assertEquals(View.GONE, channels.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void createByDraggingChannelsInAndBack() throws Exception {
		open();
		channels.findViewById(R.id.createprofile_textView).performClick();
		Activity editor = editor();
		GridView all = (GridView) editor.findViewById(R.id.allchannels_gridView);
		GridView selected = (GridView) editor.findViewById(R.id.selectedchannels_gridView);
		// The grid is loaded once it holds as many cells as the backend's getCanales answer has
		// entries.
		TestServer.waitFor(() -> all.getAdapter().getCount() == ((JSONArray) ask("getCanales", null)).length());
		assertEquals(View.GONE, editor.findViewById(R.id.removeprofile_button).getVisibility());
		String first = name(cell(all, 0)), second = name(cell(all, 1));

		drag(cell(all, 1), selected);
		drag(cell(all, 0), selected);
		drag(cell(all, 0), selected);
		// The selection follows drop order: cell 1 went first, so the second name leads and the
		// first follows.
		assertEquals(3, selected.getAdapter().getCount());
		assertEquals(second, name(cell(selected, 0)));
		assertEquals(first, name(cell(selected, 1)));
		// Dropping the third selected cell on the all grid takes it out of the selection, and a
		// cell dropped back on its own grid changes nothing, leaving two.
		drag(cell(selected, 2), all);
		drag(cell(all, 0), all);
		// a drag of other content than a cell (as the name field's selected text) passes over the grids
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
			selected.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState("Favoritos").build());
		assertEquals(2, selected.getAdapter().getCount());
		// drag() hides the dragged cell; a drop on its own grid must show it again.
		assertEquals(View.VISIBLE, cell(all, 0).getVisibility());

		((EditText) editor.findViewById(R.id.profilename_editText)).setText("Favoritos");
		editor.findViewById(R.id.saveprofile_button).performClick();
		TestServer.waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Saving finished the editor with RESULT_OK; passing that result to the list by hand makes
		// it reload its profiles.
		shadowOf(channels).receiveResult(shadowOf(channels).peekNextStartedActivity(), Activity.RESULT_OK, new Intent());
		GridView grid = (GridView) channels.findViewById(R.id.profiles_gridView);
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Favoritos", text(cell(grid, 0).findViewById(R.id.profilename_textView)));
		assertEquals("2 canales seleccionados", text(cell(grid, 0).findViewById(R.id.count_textView)));
	}

	@Test
	public void editCancelSaveAndDelete() throws Exception {
		ask("setPerfilCanales", new JSONObject().put("nombre", "Series").put("canales", new JSONArray().put("2").put("3")));
		open();
		GridView grid = (GridView) channels.findViewById(R.id.profiles_gridView);
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 1);

		// A click on a profile opens the editor loaded with that profile, which shows the remove
		// button.
		grid.performItemClick(cell(grid, 0), 0, 0);
		Activity editor = editor();
		GridView selected = (GridView) editor.findViewById(R.id.selectedchannels_gridView);
		TestServer.waitFor(() -> selected.getAdapter().getCount() == 2);
		assertEquals("Series", text(editor.findViewById(R.id.profilename_editText)));
		assertEquals("Canal Dos", name(cell(selected, 0)));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.removeprofile_button).getVisibility());
		drag(cell(selected, 0), editor.findViewById(R.id.allchannels_gridView));
		editor.findViewById(R.id.cancel_button).performClick();
		// Cancel finishes without saving, so the backend still holds both channels despite the
		// drag out.
		assertTrue(editor.isFinishing());
		assertEquals(2, profile().getJSONArray("canales").length());

		grid.performItemClick(cell(grid, 0), 0, 0);
		editor = editor();
		GridView selected2 = (GridView) editor.findViewById(R.id.selectedchannels_gridView);
		TestServer.waitFor(() -> selected2.getAdapter().getCount() == 2);
		drag(cell(selected2, 0), editor.findViewById(R.id.allchannels_gridView));
		editor.findViewById(R.id.saveprofile_button).performClick();
		TestServer.waitFor(editor::isFinishing);
		// Dragging out the first channel and saving leaves only "3" stored.
		assertEquals("3", profile().getJSONArray("canales").getString(0));
		assertEquals(1, profile().getJSONArray("canales").length());

		grid.performItemClick(cell(grid, 0), 0, 0);
		Activity editor3 = editor();
		// Waits until the editor has loaded the profile and shows its remove button.
		TestServer.waitFor(() -> editor3.findViewById(R.id.removeprofile_button).getVisibility() == View.VISIBLE);
		editor = editor3;
		editor.findViewById(R.id.removeprofile_button).performClick();
		TestServer.waitFor(editor::isFinishing);
		// By the time the editor finishes, the delete has reached the backend.
		assertEquals(0, ((JSONArray) ask("getPerfilesCanales", null)).length());
		shadowOf(channels).receiveResult(shadowOf(channels).peekNextStartedActivity(), Activity.RESULT_OK, new Intent());
		TestServer.waitFor(() -> channels.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void recycledCellShowsItsOwnLogo() throws Exception {
		open();
		// Hands two profiles with distinct logos, the logo view id and the first logo URL to
		// MyListsTest.rebound, which does the checking.
		MyListsTest.rebound(new ChannelsProfileAdaptor(channels, Arrays.asList(new ChannelProfileData("1", "Deportes", MyListsTest.LOGO + "1.png", null),
				new ChannelProfileData("2", "Series", MyListsTest.LOGO + "2.png", null))), R.id.channelicon_imageView, MyListsTest.LOGO + "1.png");
	}

	private void open() {
		channels = Robolectric.buildActivity(ChannelsActivity.class, new Intent()).setup().get();
	}

	/** The profile editor ChannelsActivity started, for a result. */
	private Activity editor() {
		// Takes the recorded start-for-result and builds the editor from its intent; the class
		// check fails the test if another screen was started.
		Intent in = shadowOf(channels).getNextStartedActivityForResult().intent;
		assertEquals(NewChannelProfileActivity.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(NewChannelProfileActivity.class, in).setup().get();
	}

	private static JSONObject profile() throws Exception {
		return ((JSONArray) ask("getPerfilesCanales", null)).getJSONObject(0);
	}

	/** A long press on the cell starts its drag; the drop lands on the target. */
	private static void drag(View cell, View target) {
		// performLongClick is true only when a listener handled it; the cell then hides while
		// dragged.
		assertTrue(cell.performLongClick());
		assertEquals(View.INVISIBLE, cell.getVisibility());
		// Start, drop and end are sent to the target by hand, with the cell itself as local state,
		// which the grids use to tell a cell drag from other content.
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
			target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(cell).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View cell(GridView grid, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so i is an adapter position; a position
		// off screen gives null.
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	private static String name(View cell) {
		return text(cell.findViewById(R.id.channelname_textView));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
