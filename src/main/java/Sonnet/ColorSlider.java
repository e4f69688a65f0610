/*
 * Holds a color as a double array and sets its first three channels by linear interpolation
 * between two other instances, with an optional brightness step. The result lands in this object's
 * own array, which the returned instance shares.
 */
package Sonnet;

public class ColorSlider {

	public double RGB[];

	public ColorSlider(double z[]) {
		RGB = z;
	}

	public ColorSlider() {
		RGB = new double[] { 0, 0, 0, 0 };
	}

	public Object ColorSliderFunction(double ColorDisplacement, double TotalColorDisplacement, ColorSlider ColorBefore,
			ColorSlider ColorAfter) {
		for (int z = 0; z <= 2; z++) {
			// Example: at 50 out of a displacement of 100, red (193,0,0) to orange (255,134,0)
			// gives (224,67,0).
			RGB[z] = ((ColorAfter.RGB[z] - ColorBefore.RGB[z]) * TotalColorDisplacement) / ColorDisplacement
					+ ColorBefore.RGB[z];
		}
		return new ColorSlider(this.RGB);
	}

	public Object ColorSliderFunction(double ColorDisplacement, double TotalColorDisplacement,
			double BrightnessMultiplyer, ColorSlider ColorBefore, ColorSlider ColorAfter) {
		if (BrightnessMultiplyer < 1) {
			for (int z = 0; z <= 2; z++) {
				RGB[z] = (((ColorAfter.RGB[z] - ColorBefore.RGB[z]) * TotalColorDisplacement) / ColorDisplacement
						+ ColorBefore.RGB[z]) * BrightnessMultiplyer;
			}
		} else {
			for (int z = 0; z <= 2; z++) {
				RGB[z] = ((ColorAfter.RGB[z] - ColorBefore.RGB[z]) * TotalColorDisplacement) / ColorDisplacement
						+ ColorBefore.RGB[z];
				RGB[z] = ((255 - RGB[z]) / BrightnessMultiplyer) + RGB[z];
			}
		}
		return new ColorSlider(this.RGB);
	}

	public void set(double z[]) {
		RGB = z;
	}

	public Object get() {
		return RGB;
	}

}
