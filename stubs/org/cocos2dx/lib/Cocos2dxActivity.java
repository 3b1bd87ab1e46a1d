// Stand-in for the Cocos2d-x engine's activity: no game, scene or GL. Its content view is one solid
// colour that stands for the game's surface, so that RAActivity lays its banner over it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View surface = new View(this);
		surface.setBackgroundColor(Color.DKGRAY);
		setContentView(surface);
	}
}
