/*
 * Places, moves, edits and removes pieces by touch, and reads the game's piercing slots through
 * piece. A tap on the strip at y 600 adds the item under the finger. The row of buttons at y 175
 * acts on the piece being edited.
 */
package prinelix.smartpiercingtattooad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.Test;

/** Piercings and tattoos: placing them from the strip, moving, editing and dropping them. */
public class PieceTest extends Host {

	<T> T piece(int slot, String field) {
		// Reads one private field of a slot in the game's piercing array. T comes from the cast at
		// the call.
		return get(game().piercing[slot], field);
	}

	@Test
	public void aStripItemIsPlacedInTheFirstFreeSlot() {
		launch();
		// A tap on the first strip item fills slot 0 with type 0, item 0, at (200, 275) and size
		// 2, and starts the edit timer.
		tap(48, 600);
		assertEquals(1, (int) piece(0, "estado"));
		assertEquals(0, (int) piece(0, "tipo"));
		assertEquals(0, (int) piece(0, "numero"));
		assertEquals(200, (int) piece(0, "x"));
		assertEquals(275, (int) piece(0, "y"));
		assertEquals(2f, (float) piece(0, "size"), 0);
		assertTrue((int) get(game(), "piercingModificarTiempo") > 0);

		// Category 6 and then the second item: it goes into slot 1 with size 1 and becomes the
		// piece being edited.
		tap(426, 44);
		tap(144, 600);
		assertEquals(6, (int) piece(1, "tipo"));
		assertEquals(1, (int) piece(1, "numero"));
		assertEquals(1f, (float) piece(1, "size"), 0);
		assertEquals(1, (int) get(game(), "piercingModificar"));
	}

	@Test
	public void withAllSlotsTakenAnotherItemAddsNothing() {
		launch();
		// 31 taps for 30 slots. Summing estado counts the taken slots when each one is 0 or 1, and
		// the extra tap must add nothing.
		for (int i = 0; i < 31; i++) tap(48, 600);
		int taken = 0;
		for (int slot = 0; slot < 30; slot++) taken += (int) piece(slot, "estado");
		assertEquals(30, taken);
	}

	@Test
	public void aDraggedPieceMovesAndIsRemovedWhenDroppedOffThePhoto() throws Exception {
		launchWithPhoto();
		tap(48, 600);
		// Touching the piece's spot and dragging it moves the piece by the same 30 and 30.
		touch(MotionEvent.ACTION_DOWN, 200, 275);
		touch(MotionEvent.ACTION_MOVE, 230, 305);
		assertEquals(230, (int) piece(0, "x"));
		assertEquals(305, (int) piece(0, "y"));
		touch(MotionEvent.ACTION_UP, 230, 305);
		assertEquals(1, (int) piece(0, "estado"));

		touch(MotionEvent.ACTION_DOWN, 230, 305);
		// Dropping it at y 30, off the photo, empties the slot.
		touch(MotionEvent.ACTION_MOVE, 230, 30);
		touch(MotionEvent.ACTION_UP, 230, 30);
		assertEquals(0, (int) piece(0, "estado"));
	}

	@Test
	public void editButtonsTurnResizeWithinBoundsAndDelete() throws Exception {
		launchWithPhoto();
		tap(48, 600);
		// Each tap on a turn button changes rotation by 5 degrees: +5, then two taps of -5 give
		// -5.
		tap(60, 175);
		assertEquals(5f, (float) piece(0, "rotacion"), 0);
		tap(130, 175);
		tap(130, 175);
		assertEquals(-5f, (float) piece(0, "rotacion"), 0);

		// 12 grow taps end near 3 and 30 shrink taps end near 0.4. The delta of 0.11 allows for
		// the float steps.
		for (int i = 0; i < 12; i++) tap(200, 175);
		assertEquals(3f, (float) piece(0, "size"), 0.11f);
		for (int i = 0; i < 30; i++) tap(270, 175);
		assertEquals(0.4f, (float) piece(0, "size"), 0.11f);

		// Delete empties the slot and clears the edit timer.
		tap(360, 175);
		assertEquals(0, (int) piece(0, "estado"));
		assertEquals(0, (int) get(game(), "piercingModificarTiempo"));
	}

	@Test
	public void aTouchTakesTheNearestPieceInItsZoneAndALargeTattooWins() throws Exception {
		launchWithPhoto();
		// Slot 0 gets the first category-6 item, and slots 1 and 2 each get the first category-0
		// item.
		tap(426, 44);
		tap(48, 600);
		tap(150, 44);
		tap(48, 600);
		tap(48, 600);
		// Each row is {x, y, expected selected slot}. The last point is where the large tattoo in
		// slot 0 wins over the others.
		int[][] touches = {{245, 320, 1}, {285, 360, 2}, {225, 300, 0}};
		for (int[] at : touches) {
			touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
			assertEquals(at[2], (int) get(game(), "piercingSeleccionadoPantalla"));
			touch(MotionEvent.ACTION_UP, at[0], at[1]);
		}
	}
}
