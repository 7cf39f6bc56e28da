/*
 * Enum used both as a bound parameter and as a result, with RED ordered before GREEN.
 */
package com.netty.test.controller;

public enum Color {
	RED, GREEN
}
