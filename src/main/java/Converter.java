/**
 * Maps raw image coordinates to calibrated axis values using a line through two reference pairs,
 * fitted for each axis in the constructor. On a log axis the line is fitted to the log10 of the
 * reference values, and getX or getY returns ten raised to the line's value.
 */
class Converter {
	private double mx, my, bx, by;

	private int logx = 0;

	private int logy = 0;

	public Converter(int logx, int logy, double[] xp, double[] yp, double[] x, double[] y) {  
		if (logx == 1) {
			this.logx = 1;
			bx = getB(Math.log10(xp[0]), Math.log10(xp[1]), x[0], x[1]);
			mx = getM(Math.log10(xp[0]), Math.log10(xp[1]), x[0], x[1]);
		} else {
			this.logx = 0;
			bx = getB(xp[0], xp[1], x[0], x[1]);
			mx = getM(xp[0], xp[1], x[0], x[1]);
		}
		if (logy == 1) {
			this.logy = 1;
			by = getB(Math.log10(yp[0]), Math.log10(yp[1]), y[0], y[1]);
			my = getM(Math.log10(yp[0]), Math.log10(yp[1]), y[0], y[1]);
		} else {
			this.logy = 0;
			by = getB(yp[0], yp[1], y[0], y[1]);
			my = getM(yp[0], yp[1], y[0], y[1]);
		}
	}

	public double getX(double rawx) {
		if (this.logx == 1) {
			return Math.pow(10, (mx * (rawx) + bx));
		} else {
			return (mx * (rawx) + bx);
		}

	}

	public double getY(double rawy) {
		if (this.logy == 1) {
			return (Math.pow(10, my * (rawy) + by));
		} else {
			return (my * (rawy) + by);
		}
	}

	/**
	 * Example: raw 100 maps to 0 and raw 300 maps to 10. That gives m = 0.05 and b = -5, so raw
	 * 200 yields 5. Equal raw values make the divisor zero.
	 */
	private double getB(double xp1, double xp2, double x1, double x2) {
		return (x2 * xp1 - xp2 * x1) / (x2 - x1);
	}

	private double getM(double xp1, double xp2, double x1, double x2) {
		return (xp1 - xp2) / (x1 - x2);
	}
}
