package com.rallebex.utils;

/** Touch gestures over the player; the player screen holds one but calls none of it. */
public class GestureHelper {
}
