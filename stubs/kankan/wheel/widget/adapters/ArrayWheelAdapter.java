/*
 * Replacement for the kankan wheel widget (no registry serves it): the items a WheelView shows.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public String[] getLabels() {
		String[] labels = new String[items.length];
		for (int i = 0; i < items.length; i++)
			labels[i] = String.valueOf(items[i]);
		return labels;
	}
}
