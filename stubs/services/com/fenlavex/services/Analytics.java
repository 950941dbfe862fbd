package com.fenlavex.services;

/** Stand-in for the analytics service. No SDK for it is in the tree: events are only logged. */
public class Analytics {
	public void send(String category, String action, String label) {
		System.out.println("[Analytics] " + category + " / " + action + " / " + label);
	}
}
