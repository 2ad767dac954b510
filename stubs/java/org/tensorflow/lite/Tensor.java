// Plain stand-in for TensorFlow Lite's Tensor (see Interpreter): the shape of one input or output.
package org.tensorflow.lite;

public final class Tensor {
    private final int[] shape;

    Tensor(int[] shape) {
        this.shape = shape;
    }

    public int[] shape() {
        return shape;
    }
}
