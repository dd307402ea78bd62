/*
 * Hosts the scratch card screen. onCreateView sets up a SurfaceView with the mask image as its
 * foreground, registers this fragment as its ScrapeListener and starts a download task for the
 * image named by GameActivity. The first touch starts a five second timer thread. When the timer
 * ends, the result is posted back to the fragment's thread, the step is saved in shared
 * preferences and GameActivity is switched to WON.
 */
package com.rennobex.mc.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Smoothie;
import com.rennobex.mc.view.McProgressBar;

public class ScrapeFragment extends Fragment implements ScrapeListener {

	private SurfaceView surfaceView;
	private McProgressBar progress;
	private Smoothie curentSmoothie;
	private ImageView title;
	private final Handler myHandler = new Handler();
	/**
	 * Non-null while a timer is pending, so further touches do not start a second one; it is reset
	 * on the handler thread when the timer ends.
	 */
	private Thread myThread = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.icespy_scrap_fragment, null);
		progress = (McProgressBar) view.findViewById(R.id.progressBarItem1);
		progress.setVisibility(View.VISIBLE);
		title = (ImageView) view.findViewById(R.id.imageTitleScrap); 
		title.setVisibility(View.GONE);
		surfaceView = (SurfaceView) view.findViewById(R.id.iceSurfaceView1);

		surfaceView.setForeground(McApplication.pathImageMASK_NEW);

		surfaceView.setOnScrapListener(this);

		String url = "https://service.example/" + ((GameActivity)getActivity()).getScraping_img_url();
		new BaseActivity.DownloadImageTask(surfaceView, progress).execute(url);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with the view so the fragment keeps no reference to the destroyed surface.
		surfaceView = null;
		title = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onPause() {
		super.onPause();
	
	}

	public void setCurentSmoothie(Smoothie curentSmoothie) {
		this.curentSmoothie = curentSmoothie;
	}

	@Override
	public void onStopScrap() {

	}

	@Override
	public void onStartScrap() {
		if (myThread == null) {
			myThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// myHandler belongs to the thread that built the fragment, so scrapFinished
					// reaches the activity on that thread, unless the screen was left meanwhile.
					myHandler.post(new Runnable() {

						@Override
						public void run() {
							if (getActivity() != null)
								scrapFinished();
							myThread = null;
						}

					});
				}
			});
			myThread.start();
		}
	}

	private void scrapFinished() {
		// Stores curr_step as 2 with a synchronous commit before switching, so the saved step is
		// written by the time the WON fragment takes over.
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putInt("curr_step", 2);
		mEditor.commit();

		((GameActivity)getActivity()).setCurentFragment(GameActivity.WON, this);
	}
}
