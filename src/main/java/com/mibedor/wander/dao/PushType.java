/*
 * Declares an enum with two constants, push and feed.
 */
package com.mibedor.wander.dao;

public enum PushType {
	push,
	feed
}
