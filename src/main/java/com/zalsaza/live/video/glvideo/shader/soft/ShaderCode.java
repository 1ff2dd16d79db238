/*
 * Holds the GLSL source for a textured-quad program, plus the attribute and uniform names it
 * declares. The vertex shader transforms each vertex by a matrix and passes texture coordinates
 * through. The fragment shader picks its branch from the integer format uniform. On the YUV
 * branch, luma is rescaled as 1.1643*Y - 0.0728 and each chroma value is centred by subtracting
 * 0.5. For example, Y=0.0625 with U=V=0.5 gives about (0,0,0), which is black.
 */
package com.zalsaza.live.video.glvideo.shader.soft;

/**
 * Has only static constants, so callers use it without creating an instance.
 */
public final class ShaderCode {

  /**
   * The matrix uniform multiplies position_vertex, so an identity matrix leaves the quad where it
   * is. The pieces are joined without newlines, which still compiles because no preprocessor
   * directives are used.
   */
  public static final String VSH_CODE = "attribute vec4 position_vertex;" +
                                 "attribute vec2 texture_vertex;" +
                                 "varying vec2 texture_coord;" +
                                 "uniform mat4 matrix;" +
                                 "void main() {" +
                                 "gl_Position = matrix * position_vertex;" +
                                 "texture_coord = texture_vertex;" +
                                 "}";


  // Samples tex_y directly for formats 0 and 3, outputs red for format 4,
  // otherwise converts YUV planes to RGB (format 1 reads V from tex_u's alpha).
  public static final String FSH_CODE = "precision highp float;" +
                                 "varying vec2 texture_coord;" + 
                                 "uniform int format;" +
                                 "uniform sampler2D tex_y;" +
                                 "uniform sampler2D tex_u;" +
                                 "uniform sampler2D tex_v;" +
                                 "void main() {" +
                                 "if(0 == format || 3 == format) {" +
                                 "gl_FragColor = texture2D(tex_y, texture_coord);" +
                                 "}" +
                                 "else if(4 == format) {" +
                                 "gl_FragColor = vec4(1,0,0,1);" +
                                 "}" +
                                 "else {" +
                                 "vec3 yuv;" +
                                 "yuv.x = texture2D(tex_y, texture_coord).r;" +
                                 "yuv.y = texture2D(tex_u, texture_coord).r - 0.5;" +
                                 "if(1 == format) {" +
                                 "yuv.z = texture2D(tex_u, texture_coord).a - 0.5;" +
                                 "}" +
                                 "else{" +
                                 "yuv.z = texture2D(tex_v, texture_coord).r - 0.5;" +
                                 "}" +
                                 "yuv.x = 1.1643 * yuv.x - 0.0728;" +
                                 "vec3 rgb = vec3(yuv.x + 1.5958 * yuv.z," +
                                 "yuv.x - 0.39173 * yuv.y - 0.8129 * yuv.z," +
                                 "yuv.x + 2.017 * yuv.y);" +
                                 "gl_FragColor = vec4(rgb, 1);" +
                                 "}" +
                                 "}";


  /**
   * This must match the attribute name in VSH_CODE exactly. Renaming it in only one place breaks
   * any lookup by name.
   */
  public static final String POSITION = "position_vertex";

  /**
   * The per-vertex texture coordinate attribute, copied into texture_coord for the fragment
   * shader.
   */
  public static final String TEXTURE =  "texture_vertex";

  /**
   * The 4x4 uniform applied to every vertex position.
   */
  public static final String MATRIX = "matrix";

  /**
   * The integer uniform that selects the fragment branch in FSH_CODE.
   */
  public static final String FORMAT = "format";

  /**
   * On formats 0 and 3, the full RGBA of this sampler becomes the output colour. Otherwise only
   * its red channel is used.
   */
  public static final String SAMPLER_Y =  "tex_y";

  /**
   * Its red channel supplies U; on format 1, its alpha channel also supplies V.
   */
  public static final String SAMPLER_U =  "tex_u";

  /**
   * Read only when format is not 0, 1, 3 or 4.
   */
  public static final String SAMPLER_V =  "tex_v";

}
