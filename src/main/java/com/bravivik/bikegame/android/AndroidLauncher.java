/*
 * Android entry point that starts BikeGame with a callback and ties GGame to the activity
 * lifecycle. GGame is built in onCreate, and its listener hands each texture update, keyed by its
 * region string, to the static BikeGame.updateTexture. Once BikeGame sends READY, the fixed image
 * list in setupGGame goes to GGame.init, and later SHOW_ADS messages show an ad. onResume, onPause
 * and onDestroy pass through to GGame only when it exists.
 */
package com.bravivik.bikegame.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Texture;
import com.melvevio.GGame;
import com.melvevio.android.ads.RevmobAds;
import com.bravivik.bikegame.BikeGame;
import com.bravivik.bikegame.Callback;

public class AndroidLauncher extends AndroidApplication {
	private GGame gGame;
	private RevmobAds revmob;

	/**
	 * READY creates the ad object and then sets up GGame. SHOW_ADS shows an ad. Any other id
	 * is ignored.
	 */
	private Callback callback = new Callback() {
		@Override
		public void sendMessage(int id) {
			if (id == BikeGame.READY) {
				revmob = new RevmobAds(AndroidLauncher.this);
				revmob.setAutoLoad(true);

				// setupGGame always runs on the UI thread, whichever thread sends READY.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setupGGame();
					}
				});
			}

			// show revmob ad
			else if (id == BikeGame.SHOW_ADS) {
				// SHOW_ADS does nothing until READY has created the ad object.
				if (revmob != null) revmob.show();
			}
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The callback field is set up at construction, so BikeGame holds a working callback from
		// its first frame; gGame is still null at this point.
		initialize(new BikeGame(callback), config);

		// The click callback ignores its rewarded flag; only updateTexture does any work.
		gGame = new GGame(this,"YOUR_GGAME_ID",new GGame.Listener() {
			@Override
			public void onUnitClicked(boolean rewarded) {

			}

			@Override
			public void updateTexture(String reg, Texture texture) {
				BikeGame.updateTexture(reg, texture);
			}
		});

        gGame.setDebug(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gGame != null) {
			gGame.onResume();
		}
	}

	protected void setupGGame() {
		// Image unit names passed to gGame.init; the two under out/ match the backgrounds that the
		// Intro and LevelList screens load.
		String[] units = new String[]{
				"bike_back_damper.png",
				"bike_body.png",
				"bike_front_damper.png",
				"bike_wheel.png",
				"box.png",
				"cp_body.png",
				"cp_gate.png",
				"finish_body.png",
				"finish_flag.png",
				"level_bg.png",
				"rider_body.png",
				"rider_head.png",
				"rider_lower_arm.png",
				"rider_lower_leg.png",
				"rider_upper_arm.png",
				"rider_upper_leg.png",
				"stone.png",
                "out/intro_bg.png",
                "out/level_list_bg.png",
		};

		// Relies on gGame from onCreate, which runs before BikeGame can send READY.
		gGame.init(units);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gGame != null) {
			gGame.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gGame != null) {
			gGame.onDestroy();
		}
	}
}
