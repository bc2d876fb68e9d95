/*
 * Checks under Robolectric how GloftM3HP turns key presses and edit-box input into engine calls.
 * Each test starts a game with Games.start, reads engineSize before acting, and then compares
 * engine(from) with the calls it expects from those actions.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static com.solsatra.android.GAND.GloftM3HP.GameStartTest.engine;
import static com.solsatra.android.GAND.GloftM3HP.GameStartTest.engineSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInputTest {
	private static KeyEvent key(int action, int code, int meta) {
		// Arguments are downTime, eventTime, action, key code, repeat count and meta state. Times
		// and repeats are 0 because the tests don't depend on them.
		return new KeyEvent(0, 0, action, code, 0, meta);
	}

	@Test
	public void keysReachTheEngine() {
		GloftM3HP game = Games.start().get();
		int from = engineSize();
		int a = KeyEvent.KEYCODE_A;
		game.onKeyDown(a, key(KeyEvent.ACTION_DOWN, a, 0));
		game.onKeyUp(a, key(KeyEvent.ACTION_UP, a, 0));
		game.onKeyLongPress(a, key(KeyEvent.ACTION_DOWN, a, 0));
		// 29 is the value of KEYCODE_A. A long press is reported like a release, with false.
		assertEquals(List.of("keyboardEvent(29, true)", "keyboardEvent(29, false)", "keyboardEvent(29, false)"), engine(from));
	}

	@Test
	public void backMenuSearchAndTheLoadingOverlay() {
		GloftM3HP game = Games.start().get();
		int from = engineSize();
		int back = KeyEvent.KEYCODE_BACK, menu = KeyEvent.KEYCODE_MENU, search = KeyEvent.KEYCODE_SEARCH;
		assertTrue(game.onKeyDown(back, key(KeyEvent.ACTION_DOWN, back, 0)));
		assertTrue(game.onKeyUp(back, key(KeyEvent.ACTION_UP, back, 0)));
		assertTrue(game.onKeyUp(menu, key(KeyEvent.ACTION_UP, menu, 0)));
		// The same back key with Alt held is not consumed, so the result is false.
		assertFalse(game.onKeyDown(back, key(KeyEvent.ACTION_DOWN, back, KeyEvent.META_ALT_ON)));
		assertFalse(game.onKeyUp(back, key(KeyEvent.ACTION_UP, back, KeyEvent.META_ALT_ON)));
		assertTrue(game.onKeyDown(search, key(KeyEvent.ACTION_DOWN, search, 0)));
		assertTrue(game.onKeyUp(search, key(KeyEvent.ACTION_UP, search, 0)));
		assertTrue(game.onKeyLongPress(search, key(KeyEvent.ACTION_DOWN, search, 0)));
		GloftM3HP.showloading(0);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0)));
		assertTrue(game.onKeyUp(back, key(KeyEvent.ACTION_UP, back, 0)));
		// 4 and 82 are the values of KEYCODE_BACK and KEYCODE_MENU. Only five calls come from
		// these eleven key events, so some presses are consumed without any engine call.
		assertEquals(List.of("nativeHandleKey(4)", "nativeHideKeyboard()", "nativeHandleKey(82)", "keyboardEvent(123, true)",
				"keyboardEvent(123, false)"), engine(from));
	}

	@Test
	public void editBoxKeepsFifteenAllowedCharsAndHandsActionsToTheEngine() {
		GloftM3HP game = Games.start().get();
		game.m_EditBox.getText().append("ab c!d");
		// The space and the exclamation mark are dropped, leaving four characters.
		assertEquals("abcd", game.m_EditBox.getText().toString());
		game.m_EditBox.getText().append("efghij_-KLMNOPQ");
		// 4 kept plus 11 new characters reaches the 15-character cap, so NOPQ is cut off.
		// Underscore and hyphen are allowed.
		assertEquals("abcdefghij_-KLM", game.m_EditBox.getText().toString());

		int from = engineSize();
		game.m_EditBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// 6 is the value of IME_ACTION_DONE.
		assertEquals(List.of("nativeonEditorAction(object, 6, null)"), engine(from));
	}
}
