/*
 * Compiles a vertex and fragment shader pair into one GL program and draws a bound 2D texture with
 * it as a four-vertex triangle strip. init must run on a thread with a current GL context before
 * onDraw; it fills the program id and the attribute and uniform locations that onDraw reads.
 * setFloat may be called from any thread: it only queues a uniform write, which the next onDraw
 * runs after making this program current. destroy deletes the program once and clears the
 * initialized flag, after which onDraw still drains queued writes but draws nothing.
 */
package yc.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalsaza.live.gles.GlUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A filter pass: draws a 2D texture through its shaders. The base shaders copy the picture as it
 * is. Uniforms set through setFloat are applied on the next draw, on the GL thread.
 */
public class GPUImageFilter {
    /**
     * Passes the position through and multiplies the texture coordinate by uTexMatrix, keeping xy;
     * with the identity matrix set in the constructor the coordinates reach the fragment shader
     * unchanged.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
            "}";
    /**
     * Samples the texture bound to the sampler at the interpolated coordinate, so the base filter
     * copies the input as it is.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Filled from any thread by setFloat and emptied on the GL thread by onDraw; both sides lock
     * on the list itself.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final String mVertexShader;
    private final String mFragmentShader;
    /**
     * Column-major 4x4 matrix uploaded to uTexMatrix on every draw; only the constructor writes it
     * here.
     */
    private final float[] mTexMatrix = new float[16];
    /**
     * This and the four locations below are valid only after onInit; glGetAttribLocation and
     * glGetUniformLocation return -1 for a name the shaders do not declare.
     */
    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLAttribTextureCoordinate;
    private int mGLUniformTexture;
    private int mGLUniformTexMatrix;
    private boolean mIsInitialized;
    /**
     * Recorded by onOutputSizeChanged; the base draw never reads them, so they serve subclasses.
     */
    protected int mImageWidth;
    protected int mImageHeight;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /**
     * Only stores the sources and makes no GL call, so a filter can be built off the GL thread.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        Matrix.setIdentityM(mTexMatrix, 0);
    }

    /**
     * onInitialized runs after the flag is set, so a subclass hook there already sees
     * isInitialized true and valid locations from onInit.
     */
    public final void init() {
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    /**
     * Custom shaders must keep the names position, inputTextureCoordinate, inputImageTexture and
     * uTexMatrix, or these lookups get -1 and the matching data is not fed.
     */
    public void onInit() {
        mGLProgId = GlUtil.createProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLUniformTexMatrix = GLES20.glGetUniformLocation(mGLProgId, "uTexMatrix");
    }

    public void onInitialized() {
    }

    /**
     * The flag guards the delete, so a second destroy, or one before init, issues no
     * glDeleteProgram.
     */
    public final void destroy() {
        if (mIsInitialized) {
            GLES20.glDeleteProgram(mGLProgId);
        }
        mIsInitialized = false;
    }

    public void onOutputSizeChanged(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getProgram() {
        return mGLProgId;
    }

    /**
     * Draws the texture over the strip of two-float vertices in cubeBuffer.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current before the queued tasks run, because glUniform1f writes to
        // the program in use; the tasks run even when the filter is not initialized.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // GL reads a client buffer from its current position, so both buffers are rewound first; a
        // buffer left mid-way by other code would otherwise shift the vertices.
        cubeBuffer.position(0);
        // Two floats per vertex with stride 0, so cubeBuffer and textureBuffer each need at least
        // 8 floats for the 4 vertices drawn below.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glUniformMatrix4fv(mGLUniformTexMatrix, 1, false, mTexMatrix, 0);
        // Unit 0 is activated and the sampler is set to 0 below; changing one without the other
        // samples the wrong texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        // Four vertices as a strip make two triangles, vertices 0-1-2 and 1-2-3, so the corner
        // order in the buffers decides how the quad is covered.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Arrays are disabled and the texture unbound so the next pass, possibly with another
        // program, does not inherit this pass's attribute state.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * The location and value are captured now and written at the next draw; writes run in the
     * order queued, so the last one for a location wins.
     */
    protected void setFloat(final int location, final float floatValue) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(new Runnable() {
                @Override
                public void run() {
                    GLES20.glUniform1f(location, floatValue);
                }
            });
        }
    }

    /**
     * The lock is held while the tasks run, so a concurrent setFloat waits and is either run in
     * this pass or left for the next.
     */
    private void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }
}
