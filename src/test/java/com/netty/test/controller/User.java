/*
 * A bean used both for binding requests and for object results. The email field carries
 * @RequestParam("mail"), nick carries a display name with isNull false, and friend nests another
 * User.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.FeildAttribute;
import com.netty.web.server.annotaction.RequestParam;

public class User {

	private String name;
	private int age;
	@RequestParam("mail")
	private String email;
	@FeildAttribute(displayName = "昵称", isNull = false)
	private String nick;
	private User friend;

	public User() {
	}

	/**
	 * Used when building results, while the empty constructor above serves the other cases.
	 */
	public User(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public User getFriend() {
		return friend;
	}

	public void setFriend(User friend) {
		this.friend = friend;
	}
}
