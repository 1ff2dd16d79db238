/*
 * Applies skin smoothing and whitening in one fragment shader on top of the base filter's drawing.
 * The shader samples a sparse box around each pixel and gives each sample a skin likelihood from
 * its Cb/Cr values. It uses the box mean and variance as guided-filter style smoothing, and a log
 * curve brightens the colour. The final blend is weighted by average skin likelihood, so non-skin
 * areas stay close to the input. onInit looks up the uniform locations, and each output size
 * change pushes the size-dependent uniforms through setParm.
 */
package yc.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageBeautyFace2Filter extends GPUImageFilter {

    /**
     * The box loop runs from minus half the box to plus half in texture coordinates, stepping by
     * twice uXStep/uYStep and summing samples and their squares. Samples with Cb in 77..127 and Cr
     * in 133..173 get alpha 1. Others get the squared mean of their closeness to 102/153: Cb 102
     * and Cr 183 give (1.0+0.7)/2=0.85, squared 0.7225. uA = var/(var+uEps) keeps high-variance
     * edges and flattens flat areas. Inverted smoothed green, blended and contrast-boosted three
     * times, picks between curve and original. Mean alpha sets how much replaces the original.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER = "precision mediump float;varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            "uniform float uEps;\n" +
            "uniform float uBoxWidth;\n" +
            "uniform float uBoxHeight;\n" +
            "uniform float uXStep;\n" +
            "uniform float uYStep;\n" +
            "uniform float uWhiteness;\n" +
            "\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 II = textureColor * textureColor;\n" +
            "    lowp vec4 sum_I = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    lowp vec4 sum_II = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    int num = 0;\n" +
            "    lowp float halfW = uBoxWidth / 2.0;\n" +
            "    lowp float halfH = uBoxHeight / 2.0;\n" +
            "\n" +
            "    for (lowp float i = -halfW; i < halfW; i += 2.0*uXStep)\n" +
            "    {\n" +
            "        for (lowp float j = -halfH; j < halfH; j += 2.0*uYStep)\n" +
            "        {\n" +
            "            lowp vec4 pixel = texture2D(inputImageTexture, textureCoordinate + vec2(i, j));\n" +
            "\n" +
            "            lowp float Cb = -0.148 * pixel.r * 255.0 - 0.291 * pixel.g * 255.0 + 0.439 * pixel.b * 255.0 + 128.0;\n" +
            "            lowp float Cr = 0.439 * pixel.r * 255.0 - 0.368 * pixel.g * 255.0 - 0.071 * pixel.b * 255.0 + 128.0;\n" +
            "            if (Cb > 77.0 && Cb < 127.0 && Cr > 133.0 && Cr < 173.0)\n" +
            "            {\n" +
            "                pixel.a = 1.0;\n" +
            "            }\n" +
            "            else\n" +
            "            {\n" +
            "                lowp float maxSkinVal = 100.0;\n" +
            "                lowp float skinValueCb = (maxSkinVal - abs(Cb - 102.0)) / maxSkinVal;\n" +
            "                lowp float skinValueCr = (maxSkinVal - abs(Cr - 153.0)) / maxSkinVal;\n" +
            "                pixel.a = (skinValueCb + skinValueCr) * 0.5;\n" +
            "                pixel.a = pow(pixel.a, 2.0);\n" +
            "            }\n" +
            "            sum_I += pixel;\n" +
            "            sum_II += pixel * pixel;\n" +
            "            num++;\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    lowp vec4 mean_I = sum_I / float(num);\n" +
            "    lowp vec4 mean_II = sum_II / float(num);\n" +
            "    lowp vec4 var_I = mean_II - mean_I * mean_I;\n" +
            "    lowp vec4 uA = var_I / (var_I + uEps);\n" +
            "    lowp vec4 uB = mean_I - uA * mean_I;\n" +
            "    lowp vec4 epf = uA * textureColor + uB;\n" +
            "\n" +
            "    lowp vec4 oral = textureColor;\n" +
            "    lowp vec4 curve = log(oral * (uWhiteness - 1.0) + 1.0) / log(uWhiteness);\n" +
            "\n" +
            "    lowp float G = oral.g;\n" +
            "    lowp float G1 = 1.0 - epf.g;\n" +
            "    G1 = (min(1.0, max(0.0, ((G)+2.0*(G1)-1.0))));\n" +
            "    lowp float G2 = mix(G, G1, 0.5);\n" +
            "\n" +
            "    G2 = ((G2) <= 0.5 ? (G2)*(G2) / 0.5 : 1.0 - (1.0 - (G2))*(1.0 - (G2)) / 0.5);\n" +
            "    G2 = ((G2) <= 0.5 ? (G2)*(G2) / 0.5 : 1.0 - (1.0 - (G2))*(1.0 - (G2)) / 0.5);\n" +
            "    G2 = ((G2) <= 0.5 ? (G2)*(G2) / 0.5 : 1.0 - (1.0 - (G2))*(1.0 - (G2)) / 0.5);\n" +
            "\n" +
            "    lowp vec4 res = mix(curve, oral, G2);\n" +
            " gl_FragColor = vec4(mix(oral.rgb, res.rgb, mean_I.a), 1.0); \n" +
            "}\n";

    private int mBoxWidthLocation;
    private int mBoxHeightLocation;
    private int mXStepLocation;
    private int mYStepLocation;
    private int mEpsLocation;
    private int mWhitenessLocation;

    private float mEps = 0.009311f;
    private float mWhiteness = 2.0f;
    public GPUImageBeautyFace2Filter() {
        this(2.0f);
    }

    public GPUImageBeautyFace2Filter(float whiteness) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 uTexMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                "}", BRIGHTNESS_FRAGMENT_SHADER);
        // Kept until setParm uploads it as uWhiteness. The curve divides by its log, so values
        // above 1 brighten: 2.0 maps 0.5 to log(1.5)/log(2), about 0.585.
        mWhiteness = whiteness;

    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit so setParm has a location for every uniform the fragment
        // shader declares.
        mBoxWidthLocation = GLES20.glGetUniformLocation(getProgram(), "uBoxWidth");
        mBoxHeightLocation = GLES20.glGetUniformLocation(getProgram(), "uBoxHeight");
        mXStepLocation = GLES20.glGetUniformLocation(getProgram(), "uXStep");
        mYStepLocation = GLES20.glGetUniformLocation(getProgram(), "uYStep");

        mEpsLocation = GLES20.glGetUniformLocation(getProgram(), "uEps");
        mWhitenessLocation = GLES20.glGetUniformLocation(getProgram(), "uWhiteness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Called after the base method so the size-dependent uniforms are rebuilt for each new
        // output size.
        setParm();
    }

    public void setParm() {
        setFloat(mWhitenessLocation, mWhiteness); //美白参数
        // The shader receives this fixed 0.01 as uEps. A larger value treats more variance as flat
        // and smooths more.
        setFloat(mEpsLocation, 0.01f); // 平滑参数
        // Box and step are given in pixels and divided by the image size to become
        // texture-coordinate offsets. At width 720 the box spans 31 pixels and the loop advances
        // 12 pixels, sampling at -15.5, -3.5 and 8.5, so 3 by 3 = 9 samples.
        setFloat(mBoxWidthLocation, 31.0f / mImageWidth);  // 31是采样框大小，越大效果越明显，耗时越长
        setFloat(mBoxHeightLocation, 31.0f / mImageHeight); // 31是采样框大小，越大效果越明显，耗时越长
        setFloat(mXStepLocation, 6.0f / mImageWidth); // 采样步长，越大采样越少，耗时越短
        setFloat(mYStepLocation, 6.0f / mImageHeight); // 采样步长，越大采样越少，耗时越短
    }

}
