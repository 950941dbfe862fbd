package com.fenlavex;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.IntBuffer;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.hamster.Main;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.PvPCommunicator;

/**
 * Runs the real Main headless on the test thread: a HeadlessApplication that renders nothing by
 * itself, a mocked GL that answers where libGDX checks, a 480x800 screen, touches the test sets,
 * preferences in a folder of their own, and mocked platform communicators.
 */
public class GameHarness {
	public static final float FRAME = 1 / 30f;

	public final Communicator communicator = mock(Communicator.class);
	public final PvPCommunicator pvp = mock(PvPCommunicator.class);
	public final Input input = mock(Input.class);
	public Main main;
	/** Listeners the text input was asked with; the test answers them. */
	public final Array<Input.TextInputListener> textInputs = new Array<Input.TextInputListener>();
	/** What the game set as input processor; touches go to it too. */
	InputProcessor processor;
	HeadlessApplication app;
	final String prefsDir = ".hamster-test/" + UUID.randomUUID() + "/";
	int touchX, touchY;
	boolean touched, justTouched;

	public GameHarness() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		config.preferencesDirectory = prefsDir;
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> { ((IntBuffer) i.getArgument(2)).put(0, 1); return null; })
				.when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
		doAnswer(i -> { ((IntBuffer) i.getArgument(2)).put(0, (int) i.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0); return null; })
				.when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenAnswer(i -> main != null && !main.portrait ? 800 : 480);
		when(graphics.getHeight()).thenAnswer(i -> main != null && !main.portrait ? 480 : 800);
		when(graphics.getDeltaTime()).thenReturn(FRAME);
		when(graphics.getGLVersion()).thenReturn(null);
		when(graphics.getGL20()).thenReturn(gl);
		Gdx.graphics = graphics;
		when(input.getX()).thenAnswer(i -> touchX);
		when(input.getY()).thenAnswer(i -> touchY);
		when(input.isTouched()).thenAnswer(i -> touched);
		when(input.justTouched()).thenAnswer(i -> justTouched);
		doAnswer(i -> { textInputs.add(i.getArgument(0)); return null; }).when(input)
				.getTextInput(any(Input.TextInputListener.class), any(), any(), any());
		doAnswer(i -> { processor = i.getArgument(0); return null; }).when(input).setInputProcessor(any());
		when(input.getInputProcessor()).thenAnswer(i -> processor);
		Gdx.input = input;
		when(communicator.getLanguage()).thenReturn("en");
		when(communicator.getAPI()).thenReturn(28);
		doAnswer(i -> { ((ConfirmInterface) i.getArgument(0)).yes(); return null; })
				.when(communicator).showGDPR(any(ConfirmInterface.class));
		doAnswer(i -> { Gdx.app.postRunnable(() -> main.g.onCompletedVideoAd(i.getArgument(0))); return null; })
				.when(communicator).showRewardedVideo(anyInt());
		when(communicator.getPackage()).thenReturn("com.fenlavex.hamster");
		when(communicator.getListingDetails()).thenReturn(new String[0]);
	}

	/** Creates Main and runs frames until the home (or the introduction) is up. */
	public Main start() {
		main = new Main(communicator);
		main.setPvPCom(pvp);
		main.create();
		// Assets load on a thread of their own, so a busy machine gets a minute, not a count of frames.
		long end = System.currentTimeMillis() + 60000;
		while ((main.g.mainRoom == null || main.assetTransition.active()) && System.currentTimeMillis() < end) frame();
		if (main.g.mainRoom == null) throw new IllegalStateException("the game never loaded");
		return main;
	}

	/** Starts with the introduction already done, so the game opens at home. */
	public Main startHome() {
		Gdx.app.getPreferences("cat").putBoolean("introductionCompleted", true).putBoolean("shownGDPR", true).flush();
		return start();
	}

	/** Ends this run as the platform would (pause and dispose) and starts Main again. */
	public Main restart() {
		main.pause();
		main.dispose();
		return start();
	}

	public void frame() {
		app.executeRunnables();
		main.render();
		justTouched = false;
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) frame();
	}

	public void seconds(float seconds) {
		frames(Math.round(seconds / FRAME));
	}

	/** Runs frames until the condition holds, failing after a minute of game time. */
	public void until(BooleanSupplier condition) {
		for (int i = 0; i < 1800 && !condition.getAsBoolean(); i++) frame();
		assertTrue(condition.getAsBoolean());
	}

	/** Opens game id from the apps window's loader and runs until it has loaded and the fade is over. */
	public AppHandler openGame(int id) {
		main.g.appLoader.loadGame(id);
		return untilOpen();
	}

	/** Opens room id from the apps window's loader and runs until it has loaded and the fade is over. */
	public AppHandler openRoom(int id) {
		main.g.appLoader.loadRoom(id);
		return untilOpen();
	}

	AppHandler untilOpen() {
		until(() -> main.g.app != null && !main.g.app.loadingAssets && !main.g.appTransition.active());
		return main.g.app;
	}

	/** Drags from one point to another in ten steps, one frame each, and keeps the finger down. */
	public void drag(float x0, float y0, float x1, float y1) {
		press(x0, y0);
		frame();
		for (int i = 1; i <= 10; i++) {
			press(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			frame();
		}
	}

	/** A tap at x, y of the 480x800 (or, in landscape, 800x480) layout, y from the bottom. */
	public void tap(float x, float y) {
		press(x, y);
		frame();
		release();
		frame();
	}

	/** Puts the finger down at x, y, or moves it there while it is down. */
	public void press(float x, float y) {
		touchX = Math.round(x);
		touchY = Math.round((main.portrait ? 800 : 480) - y);
		justTouched = !touched;
		if (processor != null) {
			if (touched) processor.touchDragged(touchX, touchY, 0);
			else processor.touchDown(touchX, touchY, 0, 0);
		}
		touched = true;
	}

	public void release() {
		if (touched && processor != null) processor.touchUp(touchX, touchY, 0, 0);
		touched = false;
		justTouched = false;
	}

	/** Answers the oldest pending text input. */
	public void answerTextInput(String text) {
		textInputs.removeIndex(0).input(text);
	}

	public void dispose() {
		app.exit();
		deleteAll(new File(System.getProperty("user.home"), prefsDir));
	}

	static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) deleteAll(child);
		file.delete();
	}
}
