package com.fenlavex.interfaces;

/** Told by a Transition when the screen is fully black; status is the value start() was given. */
public interface TransitionListener {
	void transitionDone(int status);
}
