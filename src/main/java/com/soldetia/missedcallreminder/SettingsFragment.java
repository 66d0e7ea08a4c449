package com.soldetia.missedcallreminder;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldetia.smartcallnotifier.R;

/**
 * The settings page of the main pager. The app's preferences are android.preference classes,
 * which a support Fragment cannot show, so this page holds a framework PreferenceFragment in its
 * view once the view is on screen.
 */
public class SettingsFragment extends Fragment {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout preferencesContainer = new FrameLayout(getActivity());
		preferencesContainer.setId(R.id.settings_container);
		return preferencesContainer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The framework fragment manager finds the container through the activity, so the
		// preferences are added once the pager has attached this page.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					getActivity().getFragmentManager().beginTransaction()
							.replace(R.id.settings_container, new PreferencesFragment())
							.commitAllowingStateLoss();
				}
			}
		});
	}

	public static class PreferencesFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			// The picked tone comes back to MainActivity as request 1000, which stores it.
			findPreference("prefnotificationTone").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
									RingtoneManager.TYPE_NOTIFICATION);
							getActivity().startActivityForResult(intent, 1000);
							return true;
						}
					});
		}
	}
}
