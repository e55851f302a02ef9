/*
 * Holds one span with its start, end and flag, and converts it to and from JSON. toJson writes the
 * span's type id and its string data array. fromJson reads them back and rebuilds the span through
 * SpanCollection.createSpan.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpanData {
	private ISpan span;
	private int start;
	private int end;
	private int flag;
	
	public SpanData(){
	}
	
	public SpanData(ISpan span, int start, int end, int flag){
		this.span = span;
		this.start = start;
		this.end = end;
		this.flag = flag;
	}
	
	public ISpan getSpan(){
		return span;
	}
	
	public int getStart(){
		return start;
	}
	
	public int getEnd(){
		return end;
	}
	
	public int getFlag(){
		return flag;
	}

	/**
	 * Takes a SpanData parameter, so it overloads rather than overrides Object.equals. Collections
	 * calling equals(Object) don't use it. The span is compared with its own equals, and the three
	 * ints are compared exactly.
	 */
	public boolean equals(SpanData sd){
		if(sd == null){
			return false;
		}
		
		if(!this.getSpan().equals(sd.getSpan())){
			return false;
		}
		
		if(this.getStart() != sd.getStart()){
			return false;
		}

		if(this.getEnd() != sd.getEnd()){
			return false;
		}

		if(this.getFlag() != sd.getFlag()){
			return false;
		}
		
		
		return true;
	}
	
	private static final String KEY_START = "start";
	private static final String KEY_END = "end";
	private static final String KEY_FLAG = "flag";
	private static final String KEY_SPAN = "span";
	private static final String KEY_DATA = "data";
	
	/**
	 * Returns null on JSONException. A null data array is written as an empty array.
	 */
	public JSONObject toJson(){
		JSONObject j = new JSONObject();
		try {
			j.put(KEY_START, start);
			j.put(KEY_END, end);
			j.put(KEY_FLAG, flag);
			j.put(KEY_SPAN, span.getTypeId());
			JSONArray dataArr = new JSONArray();
			String[] data = span.getData();
			if(data != null){
				for(String ele : data){
					dataArr.put(ele);
				}
			}
			j.put(KEY_DATA, dataArr);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return j;
	}
	
	/**
	 * Fields are assigned as they are read, so a failure part-way leaves earlier fields changed.
	 * It returns false when a key is missing or createSpan returns null for the type id.
	 */
	public boolean fromJson(JSONObject json){
		
		
		if(json == null){
			return false;
		}
		
		try {
			this.start = json.getInt(KEY_START);
			this.end = json.getInt(KEY_END);
			this.flag = json.getInt(KEY_FLAG);
			
			int typeId = json.getInt(KEY_SPAN);
			
			JSONArray dataArray = json.getJSONArray(KEY_DATA);
			int len = dataArray.length();
			String[] data = new String[len];
			for(int i=0;i<len;i++){
				data[i] = dataArray.getString(i);
			}
			span = SpanCollection.createSpan(typeId, data);
			
			if(span == null){
				return false;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
