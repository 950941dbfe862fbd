package com.fenlavex.interfaces;

/** Told the name of each event a SpineObject's animation fires. */
public interface SpineListener {
	void onEvent(String event);
}
