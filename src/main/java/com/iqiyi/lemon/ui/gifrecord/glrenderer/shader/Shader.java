/*
 * Compiles a vertex and a fragment source into one GL program. Attribute locations are bound
 * before the link, so renderers can use fixed indices. Subclasses supply the GLSL sources,
 * override onSetParam to set uniforms after the renderer calls useProgram, and override
 * getTextureTarget when they sample something other than a 2D texture. Construction makes GL
 * calls, so a GL context must be current.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.shader;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Base shader used to define vertex and fragment shaders, as well as attributes and uniforms.
 */
public class Shader {

    private static final String TAG = "Shader";

    /**
     * Positions are 2D, so each vertex takes 2 floats, or 8 bytes.
     */
    public final static int COORDS_PER_VERTEX = 2;
    public final static int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float

    /**
     * Fixed attribute indices, bound by name before linking; MeshRenderer feeds these directly.
     */
    public static final int ATTRIB_POSITION = 0;
    public static final int ATTRIB_TEXCOORD = 1;
    public static final int ATTRIB_COLOR = 2;

    public static final String ATTRIB_POSITION_NAME = "position";
    public static final String ATTRIB_TEXCOORD_NAME = "texcoord";
    public static final String ATTRIB_COLOR_NAME = "color";

    /**
     * GL program id; 0 means creation failed or the program was released.
     */
    int program;

    public Shader(String vertexShader, String fragmentShader) {
        createProgram(vertexShader, fragmentShader, null);
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * @param vertexShader
     * @param fragmentShader
     */
    void createProgram(String vertexShader, String fragmentShader, String[] tfVaryings) {
        program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "glCreateProgram error");
            return;
        }
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vs == 0) {
            return;
        }
        GLES20.glAttachShader(program, vs);

        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fs == 0) {
            return;
        }
        GLES20.glAttachShader(program, fs);

        // Bindings take effect at the next link, so they are made before it.
        bindAttribLocation();

        if (linkProgram() == 0) {
            return;
        }

        // After a successful link the program keeps its compiled code, so the shader objects can
        // be detached and deleted.
        GLES20.glDetachShader(program, vs);
        GLES20.glDeleteShader(vs);
        GLES20.glDetachShader(program, fs);
        GLES20.glDeleteShader(fs);
    }

    /**
     * Runs before linkProgram; subclasses may override it to bind more names.
     */
    void bindAttribLocation() {
        GLES20.glBindAttribLocation(program, ATTRIB_POSITION, ATTRIB_POSITION_NAME);
        GLES20.glBindAttribLocation(program, ATTRIB_TEXCOORD, ATTRIB_TEXCOORD_NAME);
    }

    /**
     * @param type   GL_VERTEX_SHADER or GL_FRAGMENT_SHADER
     * @param source
     * @return shader id or 0 if failed
     */
    int compileShader(int type, String source) {
        // On a compile error this logs the info log, deletes the shader object and returns 0.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile shader error : " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns the program id on success; on failure it logs, deletes the program and returns 0.
     */
    int linkProgram() {
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link program error : " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Resetting to 0 makes a repeated release skip the delete.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * MeshRenderer binds the main texture to this target.
     */
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Called once per draw after useProgram; the base uploads nothing.
     */
    public void onSetParam(float[] view, float[] projection) {
    }
}
