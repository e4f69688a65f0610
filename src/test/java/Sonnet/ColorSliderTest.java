/*
 * Checks ColorSlider blending: a step of 50 out of 100 mixes two colours halfway, and a brightness
 * multiplier then scales or lightens the mix.
 */
package Sonnet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ColorSliderTest {

	@Test
	void plainBlendLandsInTheHoldersOwnArray() {
		double own[] = { 9, 9, 9 };
		ColorSlider color = new ColorSlider(own);
		ColorSlider result = (ColorSlider) color.ColorSliderFunction(100, 50, new ColorSlider(new double[] { 0, 0, 255 }),
				new ColorSlider(new double[] { 255, 100, 55 }));
		// Each channel is the midpoint, for example (255 + 55) / 2 = 155, and it is written into
		// the array passed to the constructor.
		assertArrayEquals(new double[] { 127.5, 50, 155 }, own);
		assertSame(own, result.RGB);
	}

	@Test
	void brightnessMultiplyerScalesBelowOneAndMovesTowardWhiteFromOne() {
		ColorSlider gray = new ColorSlider(new double[] { 100, 100, 100 });
		ColorSlider color = new ColorSlider();
		color.ColorSliderFunction(100, 50, 0.5, new ColorSlider(new double[] { 0, 0, 0 }),
				new ColorSlider(new double[] { 255, 100, 0 }));
		// The no-argument holder has four slots, and the halfway mix (127.5, 50, 0) is halved by
		// 0.5.
		assertArrayEquals(new double[] { 63.75, 25, 0, 0 }, color.RGB);
		color.ColorSliderFunction(100, 50, 2, gray, gray);
		// From gray 100, a multiplier of 2 goes halfway to white, 100 + 155 / 2 = 177.5, while
		// exactly 1 gives 255.
		assertArrayEquals(new double[] { 177.5, 177.5, 177.5, 0 }, color.RGB);
		color.ColorSliderFunction(100, 50, 1, gray, gray);
		assertArrayEquals(new double[] { 255, 255, 255, 0 }, color.RGB);
	}
}
