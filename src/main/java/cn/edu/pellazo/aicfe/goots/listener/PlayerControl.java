/*
 * Playback controls to start, hang up, pause, resume and destroy.
 */
package cn.edu.pellazo.aicfe.goots.listener;

public interface PlayerControl {

	void start();

	void hangUp();
	
	void pause();
	
	void resume();
	
	void destroy();
	
}
