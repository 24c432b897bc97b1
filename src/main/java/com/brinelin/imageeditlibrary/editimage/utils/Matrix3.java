/*
 * Holds a 3x3 float matrix in row-major order and inverts it, treating it as scale plus
 * translation only.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

public final class Matrix3 {

    /*
    * first   second  third
    * float[0] float[1] float[2]
    * float[3] float[4] float[5]
    * float[6] float[7] float[8]
    * */
    private float[] values = new float[9];

    public Matrix3() {
    }

    /**
     * Copies values.length entries, so an array longer than 9 throws, and a shorter one leaves the
     * remaining cells at 0.
     */
    public Matrix3(float[] values) {
        this();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            this.values[i] = values[i];
        }
    }

    public final float[] toArray() {
        float[] out = new float[9];
        System.arraycopy(this.values, 0, out, 0, 9);
        return out;
    }

    public final Matrix3 invert() {
        // Works on a copy, so this matrix is left unchanged.
        float[] values = new Matrix3(this.toArray()).toArray();

        float a1 = values[0];
        float b2 = values[4];

        // Off-diagonal terms are dropped. For scale sx, sy and translation tx, ty, the result
        // holds 1/sx, 1/sy and -tx/sx, -ty/sy; for example, sx 2 and tx 10 give 0.5 and -5. A zero
        // scale gives an infinite float rather than an exception.
        values[0] = 1 / a1;
        values[1] = 0;
        values[2] = (this.values[2] / a1) * -1;
        values[3] = 0;
        values[4] = 1 / b2;
        values[5] = (this.values[5] / b2) * -1;
        values[6] = 0;
        values[7] = 0;
        values[8] = 1;

        return new Matrix3(values);
    }
}
