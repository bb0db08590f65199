/*
 * Replacement for the kankan wheel widget (no registry serves it): a scrolling wheel of the
 * adapter's items, on Android's NumberPicker.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		super(context);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] labels = adapter.getLabels();
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(labels.length - 1, 0));
		setDisplayedValues(labels.length > 0 ? labels : null);
		setWrapSelectorWheel(false);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
