package com.evmenex.goban;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own shadow calls the selection listener at once from setSelection(int); a device
 * calls it only from the next layout, which the site spinner relies on. This one does as a device.
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinnerShadow extends ShadowAbsSpinner {
	@RealObject
	private AbsSpinner mSpinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(AbsSpinnerReflector.class, mSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
