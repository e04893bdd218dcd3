/*
 * Holds one message from the update response's message list, which Gson fills there; getters
 * expose the id, title, text and enabled value, but not app or locale.
 */
package com.renrilor.core.eulaclient;

public class AppMessageDTO {
	
	/**
	 * Gson matches JSON keys to these field names, so renaming a field stops it being filled from
	 * the service response.
	 */
	public long id;
	public String title;
	public String text;
	public String app;
	public int enabled;
	public String locale;
	
	
	
	public AppMessageDTO(long id, 
			             String title, 
			             String text,
			             String app,
			             int enabled,
			             String locale) {
		
		this.id = id;
		this.title = title;
		this.text = text;
		this.app = app;
		this.enabled = enabled;
		this.locale = locale;
	}
	
	public long getMessageId() {
		return id;
	}
	public String getMessageText() {
		return text;
	}
	public String getMessageTitle() {
		return title;
	}
	public int getMessageEnabled() {
		return enabled;
	}
}
