/*
 * Lets a thread record the slot it occupies in a shared thread array so it can clear that slot
 * itself when done; setPosition must run before onReturn, or the array is null.
 */
package com.rennobex.mc.http_thread;

/**
 * Base class for requesting server
 */
public class BaseThread extends Thread {
	/**
	 * Thread array
	 */
	private BaseThread[] array;

	/**
	 * Position in array
	 */
	private int position;

	public BaseThread() {
		super();
	}

	/**
	 * Set position in array
	 * 
	 * @param position
	 *            - position in array
	 * @param array
	 *            - input thread array
	 */
	public void setPosition(int position, BaseThread[] array) {
		this.position = position;
		this.array = array;
	}

	/**
	 * Simple nulling thread in array for receiving again thread
	 */
	public void onReturn() {
		array[position] = null;
	}
}
