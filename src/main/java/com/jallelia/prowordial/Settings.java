package com.jallelia.prowordial;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

public class Settings extends PreferenceActivity {

	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only SettingsFragmentOne may be opened from a header; any other fragment name is
		// rejected.
		if (SettingsFragmentOne.class.getName().equals(fragmentName))
			return true;

		return false;		
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// with input from res/xml/prefheaders.xml, a 'Header' will show up for each fragment menu list shown in the first level
		loadHeadersFromResource(R.xml.prefheaders, target);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		ListView lv = getListView();
		// A transparent hint keeps the list background from being painted over while scrolling.
		lv.setCacheColorHint(Color.TRANSPARENT);
	}

	public static class SettingsFragmentOne extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// initialize with data from res/xml/preffragment1.xml
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preffragment1);
		}
		
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			return rootView;
		}
	}

}
