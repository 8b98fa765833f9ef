/*
 * Keeps four doubles in a public array, and every constructor leaves it at length 4. Shorter or
 * missing input is zero-padded through setValues, and equality and hashing delegate to Arrays over
 * the whole array.
 */
package geometry;

import java.util.Arrays;

public class Vector4 {
    public double[] values;

    public Vector4(double x, double y, double z) {
        this.values = new double[]{x, y, z, 0.0D};
    }

    public Vector4(double x) {
        this.values = new double[]{x, 0.0D, 0.0D, 0.0D};
    }

    public Vector4(double[] values) {
        if (values != null && values.length == 4) {
            // Copying keeps the caller's array from sharing state with this vector.
            this.values = values.clone();
        } else {
            // Any other length allocates four zeros and copies at most four entries: {1, 2}
            // becomes [1.0, 2.0, 0.0, 0.0], and a six-element array keeps only its first four.
            this.values = new double[4];
            this.setValues(values);
        }
    }

    public Vector4 clone() {
        return new Vector4(this.values);
    }

    public void setValues(double[] values) {
        if (values != null) {
            this.values[0] = values.length > 0?values[0]:0.0D;
            this.values[1] = values.length > 1?values[1]:0.0D;
            this.values[2] = values.length > 2?values[2]:0.0D;
            this.values[3] = values.length > 3?values[3]:0.0D;
        } else {
            this.values[3] = 0.0D;
            this.values[2] = 0.0D;
            this.values[1] = 0.0D;
            this.values[0] = 0.0D;
        }

    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Vector4)) {
            return false;
        } else {
            Vector4 other = (Vector4) obj;
            // Arrays.equals compares doubles by bit pattern, so NaN matches NaN here.
            if (!Arrays.equals(this.values, other.values)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        byte result = 1;
        int result1 = 31 * result + Arrays.hashCode(this.values);
        return result1;
    }

    public String toString() {
        return "[" + this.values[0] + ", " + this.values[1] + ", " + this.values[2] + ", " + this.values[3] + "]";
    }
}
