package com.fenlavex.desktop;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.fenlavex.hamster.Main;

/**
 * Stand-in for the phone (AndroidLauncher): opens a 480x800 LWJGL3 window (800x480 while the game
 * is in landscape) and runs the real Main with the desktop Communicator and PvPCommunicator.
 * LWJGL3's own getTextInput only cancels, so text is asked through a Swing input dialog here.
 */
public class DesktopLauncher extends Lwjgl3Application {
	public DesktopLauncher(ApplicationListener listener, Lwjgl3ApplicationConfiguration config) {
		super(listener, config);
	}

	@Override
	public Lwjgl3Input createInput(Lwjgl3Window window) {
		return new DefaultLwjgl3Input(window) {
			@Override
			public void getTextInput(TextInputListener listener, String title, String text, String hint) {
				getTextInput(listener, title, text, hint, OnscreenKeyboardType.Default);
			}

			/** Asks on the Swing thread; the answer reaches listener on the game thread. */
			@Override
			public void getTextInput(final TextInputListener listener, final String title, final String text,
					final String hint, OnscreenKeyboardType type) {
				final Application app = Gdx.app;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						String message = hint == null || hint.isEmpty() ? title : hint;
						final Object answer = JOptionPane.showInputDialog(null, message, title,
								JOptionPane.QUESTION_MESSAGE, null, null, text);
						app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (answer == null) listener.canceled();
								else listener.input(answer.toString());
							}
						});
					}
				});
			}
		};
	}

	public static void main(String[] args) {
		DesktopCommunicator communicator = new DesktopCommunicator();
		Main main = new Main(communicator);
		communicator.main = main;
		main.setPvPCom(new DesktopPvPCommunicator());

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Hamster");
		config.setWindowedMode(480, 800);
		// Vsync and a frame cap keep the loop at 60 fps, also under Xvfb where vsync does nothing.
		config.useVsync(true);
		config.setForegroundFPS(60);
		new DesktopLauncher(main, config);
		// The Swing thread, once started by a dialog, would keep the JVM alive after the window closes.
		System.exit(0);
	}
}
