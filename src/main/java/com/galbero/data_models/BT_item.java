/*
 * A plain holder for one configuration entry. The loader copies the id, nickname and type out of
 * the entry's JSON and also keeps that JSON whole, so any other property can be looked up later.
 */
package com.galbero.data_models;

import org.json.JSONObject;

/**
 * One item of the app's configuration: a screen, or a child item (button) of a screen.
 */
public class BT_item {

	/**
	 * The string fields start empty, not null, so the getItemId().equals(...) calls in the screen
	 * lookups also work on an item whose setters were never called.
	 */
	private String itemId = "";
	private String itemNickname = "";
	private String itemType = "";
	private JSONObject jsonObject = new JSONObject();

	public String getItemId(){
		return itemId;
	}
	public void setItemId(String itemId){
		this.itemId = itemId;
	}

	public String getItemNickname(){
		return itemNickname;
	}
	public void setItemNickname(String itemNickname){
		this.itemNickname = itemNickname;
	}

	public String getItemType(){
		return itemType;
	}
	public void setItemType(String itemType){
		this.itemType = itemType;
	}

	public JSONObject getJsonObject(){
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject){
		this.jsonObject = jsonObject;
	}

}
