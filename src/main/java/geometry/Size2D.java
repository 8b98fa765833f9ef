/*
 * Stores a mutable width and height as doubles, set directly or from an array through setValues,
 * with value equality, copying and a whole-number text form.
 */
package geometry;

public class Size2D {
	public double width = 0.0D;
	public double height = 0.0D;

	public Size2D(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public Size2D(double[] sizevals) {
		this.setValues(sizevals);
	}

	public Size2D clone() {
		return new Size2D(this.width, this.height);
	}

	public void setValues(double[] sizevals) {
		if (sizevals != null) {
			// Missing entries default to zero and extras are ignored: {640} gives 640x0, and a
			// null array gives 0x0.
			this.width = sizevals.length > 0 ? sizevals[0] : 0.0D;
			this.height = sizevals.length > 1 ? sizevals[1] : 0.0D;
		} else {
			this.width = 0.0D;
			this.height = 0.0D;
		}

	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Size2D)) {
			return false;
		} else {
			Size2D other = (Size2D) obj;
			return (this.width != other.width || this.height != other.height) ? false : true;
		}
	}

	public int hashCode() {
		byte result = 1;
		long bits = Double.doubleToLongBits(this.height);
		int result1 = 31 * result + (int) (bits ^ bits >>> 32);
		bits = Double.doubleToLongBits(this.width);
		result1 = 31 * result1 + (int) (bits ^ bits >>> 32);
		return result1;
	}

	public String toString() {
		// Casting truncates each side, so 640.7 by 480.2 prints as 640x480.
		return "" + (int) this.width + "x" + (int) this.height;
	}
}
