/*
 * Compiles a fixed vertex and fragment shader and links them into a program. The vertex shader
 * transforms aPosition by uMVPMatrix and passes aTexCoor along; the fragment shader samples a
 * samplerExternalOES, the texture type that a SurfaceTexture fills. Compile and link failures are
 * logged and yield 0, while checkGlError throws.
 */
package bf.cloud.render;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderUtil {
	
	private static String vertexShaderSource = "uniform mat4 uMVPMatrix;" +
			"attribute vec3 aPosition;" +
			"attribute vec2 aTexCoor;" +
			"varying vec2 vTextureCoord;" +
			"void main(){" +
			"   gl_Position = uMVPMatrix * vec4(aPosition,1);" +
			"   vTextureCoord = aTexCoor;" +
			"}";

	/**
	 * The extension directive must stand on its own line, hence the newline; the rest can run
	 * together because its tokens are separated by semicolons and braces.
	 */
	private static String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;" +
			"uniform samplerExternalOES sTexture;" +
			"varying vec2 vTextureCoord;" +
			"void main(){" +
			"   vec4 finalColor=texture2D(sTexture, vTextureCoord);" +
			"   gl_FragColor = finalColor;" +
			"}";

	/**
	 * Returns the shader handle, or 0 if the shader could not be created or compiled; on a compile
	 * error it logs the info log and deletes the shader.
	 */
	public static int compileShader(int type, String shaderCode) {
		int result = 0;
		final int shaderHandle = GLES20.glCreateShader(type);
		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderCode);
			GLES20.glCompileShader(shaderHandle);
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			if (compileStatus[0] == GLES20.GL_FALSE) {
				Log.e("ShaderHelper", "Could not compile shader " + type + ":");
				Log.e("ShaderHelper", GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
			} else {
				result = shaderHandle;
			}
		}
		return result;
	}

	/**
	 * Returns 0 on any compile, create or link failure, which the renderers treat as "no program
	 * yet" and retry.
	 */
	public static int createProgram() {
		int program = 0;
		final int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
		if (vertexShaderHandle != 0) {
			int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
			if (fragmentShaderHandle != 0) {
				int programHandle = GLES20.glCreateProgram();
				if (programHandle != 0) {
					GLES20.glAttachShader(programHandle, vertexShaderHandle);
					// A pending GL error here makes createProgram throw instead of returning 0.
					checkGlError("glAttachShader");
					GLES20.glAttachShader(programHandle, fragmentShaderHandle);
					checkGlError("glAttachShader");
					GLES20.glLinkProgram(programHandle);
					final int[] linkStatus = new int[1];
					GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
					if (linkStatus[0] != GLES20.GL_TRUE) {
						Log.e("ShaderHelper", "Could not link program: ");
						Log.e("ShaderHelper", GLES20.glGetProgramInfoLog(programHandle));
						GLES20.glDeleteProgram(programHandle);
					} else {
						program = programHandle;
					}
				}
			}
		}
		return program;
	}

	/**
	 * glGetError returns one pending error flag per call, so only the first is reported.
	 */
	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("ShaderHelper", op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

}
