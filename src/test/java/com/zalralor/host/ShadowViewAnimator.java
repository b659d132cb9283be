package com.zalralor.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host only: Robolectric's shadow of ViewAnimator (ViewFlipper's base) switches the shown
 * child without its in and out animations, so their listeners never hear a flip. This empty
 * shadow puts the framework's own code back.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {}
