/*
 * Touch callbacks that SurfaceView sends when a finger goes down and when it lifts.
 */
package com.rennobex.mc.game;

public interface ScrapeListener {
	void onStopScrap();

	void onStartScrap();
}
