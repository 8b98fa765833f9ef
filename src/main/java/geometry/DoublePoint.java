/*
 * Holds a mutable pair of double coordinates with value equality, copying and text output. equals
 * compares both fields with ==, and hashCode mixes each field's long bit pattern with the usual
 * 31-multiplier scheme.
 */
package geometry;

public class DoublePoint {
	public double x;
	public double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public DoublePoint clone() {
		return new DoublePoint(this.x, this.y);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof DoublePoint)) {
			return false;
		} else {
			DoublePoint point = (DoublePoint) o;
			if (this.x == point.x && this.y == point.y) {
				return true;
			} else {
				return false;
			}
		}
	}

	public int hashCode() {
		byte result = 1;
		long bits = Double.doubleToLongBits(this.x);
		int result1 = 31 * result + (int) (bits ^ bits >>> 32);
		bits = Double.doubleToLongBits(this.y);
		result1 = 31 * result1 + (int) (bits ^ bits >>> 32);
		return result1;
	}

	public String toString() {
		return "{" + this.x + ", " + this.y + "}";
	}
}
