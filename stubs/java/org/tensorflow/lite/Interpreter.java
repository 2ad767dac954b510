// Plain stand-in for TensorFlow Lite's Interpreter: the served runtime has Android natives only, and no package runs a
// .tflite model on the JVM. It reads the tensor shapes that a stand-in model file lists (lines "input d0 d1 ..." and
// "output d0 d1 ..."; see src/main/assets/classify) and runs no model: the output buffers keep the zeros they were
// made with, so nothing scores above a classifier's threshold.
package org.tensorflow.lite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Interpreter implements AutoCloseable {
    private final List<Tensor> inputs = new ArrayList<>();
    private final List<Tensor> outputs = new ArrayList<>();

    public Interpreter(File modelFile) {
        List<String> lines;
        try {
            lines = Files.readAllLines(modelFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read model " + modelFile, e);
        }
        for (String line : lines) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2 || !(parts[0].equals("input") || parts[0].equals("output"))) {
                continue;
            }
            int[] shape = new int[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                shape[i - 1] = Integer.parseInt(parts[i]);
            }
            (parts[0].equals("input") ? inputs : outputs).add(new Tensor(shape));
        }
        if (inputs.isEmpty() || outputs.isEmpty()) {
            throw new IllegalArgumentException("Model lists no input or output tensor: " + modelFile);
        }
    }

    public void resizeInput(int idx, int[] dims) {
        inputs.set(idx, new Tensor(dims.clone()));
    }

    public void allocateTensors() {
    }

    public Tensor getInputTensor(int inputIndex) {
        return inputs.get(inputIndex);
    }

    public int getOutputTensorCount() {
        return outputs.size();
    }

    public Tensor getOutputTensor(int outputIndex) {
        return outputs.get(outputIndex);
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (inputs == null || inputs.length != this.inputs.size()) {
            throw new IllegalArgumentException("Expected " + this.inputs.size() + " inputs");
        }
    }

    @Override
    public void close() {
    }
}
