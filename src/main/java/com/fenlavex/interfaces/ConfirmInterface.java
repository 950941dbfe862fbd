package com.fenlavex.interfaces;

/** The answer to a yes/no question the platform asks the player. */
public interface ConfirmInterface {
	void yes();
	void no();
}
