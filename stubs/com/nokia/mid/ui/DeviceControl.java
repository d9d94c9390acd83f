/*
 * Stand-in for the phone's Nokia UI API, which no registry serves. The backlight belongs to the
 * device, which the emulator does not have, so setLights changes nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int num, int level) {
	}
}
