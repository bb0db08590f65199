/*
 * Checks that a title bar's first gradient colour comes from its colour scheme when no header
 * background colour is set.
 */
package com.solvimex.android.modules.custom.base;

import static org.junit.Assert.assertEquals;

import com.solvimex.android.modules.params.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableGeneratorTest {

	@Test
	public void withoutAHeaderColourATitleBarTakesItsSchemesTitleColours() {
		// -1 marks the header colour as unset. The field is static, so the value persists for
		// later tests in the same process.
		Params.hearderBackgroundColor = -1;
		assertEquals(0xffc2736e, new DrawableGenerator(DrawableGenerator.ViewType.TITLEBAR, DrawableGenerator.ColorScheme.BLACK, 10, 50).itemGradientColors[0]);
		assertEquals(0xffd97375, new DrawableGenerator(DrawableGenerator.ViewType.TITLEBAR, DrawableGenerator.ColorScheme.RED, 10, 50).itemGradientColors[0]);
		assertEquals(0xffffcc33, new DrawableGenerator(DrawableGenerator.ViewType.TITLEBAR, DrawableGenerator.ColorScheme.YELLOW, 10, 50).itemGradientColors[0]);
	}
}
