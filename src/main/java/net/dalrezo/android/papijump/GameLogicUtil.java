/*
 * Closed-form solvers for a per-tick motion model, where displacement after t ticks is v0·t +
 * a·t(t−1)/2, plus a decay helper.
 */
package net.dalrezo.android.papijump;

public class GameLogicUtil {
	/**
	 * Solves a·x² + b·x + c = 0, returning false on a negative discriminant and storing roots in
	 * ascending order; e.g. a=1, b=−3, c=2 fills [1, 2].
	 */
	static public boolean calcQEq(double a, final double b, double c, double ar[]) {
		final double d = b*b - 4*c*a;
		if(d < 0) return false;
		final double r = Math.sqrt(d);
		if(ar!=null) {
			if(a>=0) {
				if(ar.length>0) ar[0] = (-b-r) / (2*a);
				if(ar.length>1) ar[1] = (-b+r) / (2*a);
			} else {
				if(ar.length>0) ar[0] = (-b+r) / (2*a);
				if(ar.length>1) ar[1] = (-b-r) / (2*a);
			}
		}
		return true;
	}
	/**
	 * Solves the peak relation s = v0/2 − v0²/(2a) for a; e.g. v0=10 and s=55 give b=100 and a=−1.
	 */
	static public double calcJumpA_Top(double v0, double s) {
		double b = -v0 + 2.0*s;
		return b == 0 ? 0.0 : -(v0*v0)/b;
	}
	static public double calcJumpV0_Top(double a, double s) {
		double ar[] = new double[2];
		double v0 = 0.0;
		if(calcQEq(1.0, -a, 2.0*a*s, ar)) {
			v0 = ar[1]; 
		}
		return v0;
	}
	static public boolean calcJumpT(double v0, double a, double s, double t[]) {
		return calcQEq(a, 2.0*v0-a, -2.0*s, t);
	}
	/**
	 * Computes start·k/(k+t), which shrinks as t grows; e.g. 100, 10, 10 gives 50, and the int
	 * version truncates.
	 */
	static public int zenkin(int start, int k, int t) {
		return start * k / (k+t);
	}
	static public double fzenkin(double start, double k, double t) {
		return start * k / (k+t);
	}
}
