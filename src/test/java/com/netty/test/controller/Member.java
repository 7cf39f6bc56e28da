/*
 * A User subclass adding title and level.
 */
package com.netty.test.controller;

/**
 * 继承User的实体,level的set方法参数类型不同,不能绑定
 */
public class Member extends User {

	private int level;
	private String title;

	public int getLevel() {
		return level;
	}

	public void setLevel(String level) {
		// Stores the length of the given string, so "abc" gives 3.
		this.level = level.length();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
