package com.fenlavex.interfaces;

/** Told where a DragableObject was let go. */
public interface DragableListener {
	void releasedObject(float x, float y);
}
