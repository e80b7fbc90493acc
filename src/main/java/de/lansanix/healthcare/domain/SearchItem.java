/*
 * Holds one entry of German and Turkish text, each paired with a replaced variant, as four
 * independent strings. It is Serializable and has no logic beyond getters and setters.
 */
package de.lansanix.healthcare.domain;

import java.io.Serializable;

public class SearchItem implements Serializable {

	private String german;
	private String germanReplaced;
	private String turkish;
	private String turkishReplaced;

	public SearchItem() {
	}

	/**
	 * All four arguments are Strings in the order German, German replaced, Turkish, Turkish
	 * replaced, so swapped arguments are not caught. The no-argument constructor leaves all four
	 * null.
	 */
	public SearchItem(String german, String germanReplaced, String turkish,
			String turkishReplaced) {
		this.german = german;
		this.germanReplaced = germanReplaced;
		this.turkish = turkish;
		this.turkishReplaced = turkishReplaced;
	}

	public void setGerman(String german) {
		this.german = german;
	}

	public String getGerman() {
		return this.german;
	}

	public void setGermanReplaced(String germanReplaced) {
		this.germanReplaced = germanReplaced;
	}

	public String getGermanReplaced() {
		return this.germanReplaced;
	}

	public void setTurkish(String turkish) {
		this.turkish = turkish;
	}

	public String getTurkish() {
		return this.turkish;
	}

	public void setTurkishReplaced(String turkishReplaced) {
		this.turkishReplaced = turkishReplaced;
	}

	public String getTurkishReplaced() {
		return this.turkishReplaced;
	}
}
