/*
 * Touch phase shared by photo pages: idle, one-finger pan or two-finger pinch zoom.
 */
package com.welvozo.nas;

enum ScaleMode{
	NONE,
	DRAG,
	ZOOM
}
