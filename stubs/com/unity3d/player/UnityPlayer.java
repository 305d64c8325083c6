/*
 * Stand-in for Unity's player (not available here): UnitySendMessage hands a message to a
 * GameObject's method in C#; here each one is printed and kept, in order, for the host to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** Each message as "object method message", in the order sent. */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(gameObject + " " + method + " " + message);
		System.out.println("UnitySendMessage: " + gameObject + " " + method + " " + message);
	}
}
