/*
 * Retained fragment that keeps the loaded xPhrase list across activity recreation. onCreate starts
 * it empty, and setData replaces the list reference without copying it.
 */
package com.veltarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class cDataFra extends Fragment{
	
	ArrayList<xPhrase> gl_loaded_phrases;
	xPhrase current_phrase;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gl_loaded_phrases = new ArrayList<xPhrase>();
		setRetainInstance(true);
	}
	
	public void setData(ArrayList<xPhrase> data) {
		this.gl_loaded_phrases = data;
	}

	public ArrayList<xPhrase> getData() {
		return gl_loaded_phrases;
	}
	
}
