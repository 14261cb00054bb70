/*
 * Adds nothing to BottomPlayerView; implementing it only tags the type.
 */
package com.prinolor.nocopyrightsounds.view;

public interface FullBottomPlayerView extends BottomPlayerView {
}
