/*
 * While the handle's polling flag is non-zero, checks the display orientation every 300 ms and
 * reapplies the saved ratio when it changes. Clearing the flag stops the rescheduling.
 */
package com.ixvanor.cache;

class OrientationPoller implements Runnable {
	OrientationPoller(DragHandle handle) {
		this.handle = handle;
	}

	@Override
	public void run() {
		if (handle.polling != 0) {
			int orientation = handle.getDisplayOrientation();
			if (orientation != handle.lastOrientation) {
				handle.applyRatio();
				handle.lastOrientation = orientation;
			}
			handle.handler.postDelayed(this, 300);
		}
	}

	final DragHandle handle;
}
