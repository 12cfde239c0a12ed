/*
 * Checks Input's per-frame key state: a key pressed and released between frames shows in isPressed
 * only after nextFrame and for that one frame, isHeld ends at keyUp, and reset clears both.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputTest {

	@Test
	public void aTapInsideOneFrameCountsForExactlyTheNextFrame() {
		Input.keyDown(4096);
		Input.keyUp(4096);
		assertFalse("not before the frame begins", Input.isPressed(4096));
		Input.nextFrame();
		assertTrue(Input.isPressed(4096));
		// 20480 is 16384 plus 4096, so this mask shares one bit with the tapped key.
		assertTrue("any bit of the mask", Input.isPressed(20480));
		assertFalse(Input.isHeld(4096));
		Input.nextFrame();
		assertFalse(Input.isPressed(4096));
	}

	@Test
	public void heldLastsUntilReleaseAndResetConsumesTheKeys() {
		Input.keyDown(8);
		Input.nextFrame();
		assertTrue(Input.isHeld(8));
		Input.keyUp(8);
		assertFalse(Input.isHeld(8));
		Input.keyDown(8);
		Input.nextFrame();
		Input.reset();
		assertFalse(Input.isPressed(8));
		assertFalse("held again only once pressed again", Input.isHeld(8));
	}
}
