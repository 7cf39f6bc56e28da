package com.netty.test;

public class Messaging {
	static void register() {
	}
}
