// Stand-in for the GL context that GLSurfaceView hands its Renderer: draws nothing, but keeps
// real projection and model-view matrices so that picking and projection compute real positions.
package jp.co.fenravan.hapideko2d;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Implements GL10, GL11 and GL11Ext through a dynamic proxy that models only the projection and
 * model-view stacks, glGetFloatv on their top matrices, and texture and buffer names that count up
 * from 1 and are never reused.
 */
public final class GLStandIn implements InvocationHandler {
	private final Deque<float[]> projection = new ArrayDeque<>();
	private final Deque<float[]> modelView = new ArrayDeque<>();
	private Deque<float[]> current = modelView;
	private int nextId = 1;

	private GLStandIn() {
		projection.push(identity());
		modelView.push(identity());
	}

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, new GLStandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glMatrixMode":
			int mode = (Integer) args[0];
			if (mode == GL10.GL_PROJECTION) {
				current = projection;
			} else if (mode == GL10.GL_MODELVIEW) {
				current = modelView;
			} else {
				current = null;
			}
			return null;
		case "glLoadIdentity":
			if (current != null) {
				Matrix.setIdentityM(current.peek(), 0);
			}
			return null;
		case "glFrustumf":
			float[] frustum = new float[16];
			Matrix.frustumM(frustum, 0, (Float) args[0], (Float) args[1], (Float) args[2],
					(Float) args[3], (Float) args[4], (Float) args[5]);
			multiply(frustum);
			return null;
		case "glMultMatrixf":
			float[] m = new float[16];
			if (args[0] instanceof float[]) {
				System.arraycopy((float[]) args[0], (Integer) args[1], m, 0, 16);
			} else {
				((FloatBuffer) args[0]).duplicate().get(m);
			}
			multiply(m);
			return null;
		case "glTranslatef":
			if (current != null) {
				Matrix.translateM(current.peek(), 0, (Float) args[0], (Float) args[1], (Float) args[2]);
			}
			return null;
		case "glScalef":
			if (current != null) {
				Matrix.scaleM(current.peek(), 0, (Float) args[0], (Float) args[1], (Float) args[2]);
			}
			return null;
		case "glRotatef":
			float[] r = new float[16];
			Matrix.setRotateM(r, 0, (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]);
			multiply(r);
			return null;
		case "glPushMatrix":
			if (current != null) {
				current.push(current.peek().clone());
			}
			return null;
		case "glPopMatrix":
			// Popping a stack's last matrix is silently ignored here, whereas OpenGL ES records
			// GL_STACK_UNDERFLOW.
			if (current != null && current.size() > 1) {
				current.pop();
			}
			return null;
		case "glGetFloatv":
			float[] src = (Integer) args[0] == GL11.GL_PROJECTION_MATRIX ? projection.peek()
					: (Integer) args[0] == GL11.GL_MODELVIEW_MATRIX ? modelView.peek() : null;
			if (src != null && args[1] instanceof float[]) {
				System.arraycopy(src, 0, (float[]) args[1], (Integer) args[2], 16);
			} else if (src != null) {
				((FloatBuffer) args[1]).duplicate().put(src);
			}
			return null;
		case "glGenTextures":
		case "glGenBuffers":
			int n = (Integer) args[0];
			if (args[1] instanceof int[]) {
				int[] ids = (int[]) args[1];
				int offset = (Integer) args[2];
				for (int i = 0; i < n; i++) {
					ids[offset + i] = nextId++;
				}
			} else {
				IntBuffer ids = ((IntBuffer) args[1]).duplicate();
				for (int i = 0; i < n; i++) {
					ids.put(nextId++);
				}
			}
			return null;
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "GLStandIn@" + Integer.toHexString(System.identityHashCode(proxy));
		default:
			// Calls not listed above do nothing and give zero, false or null, so output arrays
			// such as that of glGetIntegerv stay untouched, unlike real GL.
			return defaultValue(method.getReturnType());
		}
	}

	private void multiply(float[] m) {
		if (current != null) {
			float[] top = current.peek();
			float[] result = new float[16];
			Matrix.multiplyMM(result, 0, top, 0, m, 0);
			System.arraycopy(result, 0, top, 0, 16);
		}
	}

	private static float[] identity() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		return m;
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			return 0;
		} else if (type == float.class) {
			return 0f;
		} else if (type == long.class) {
			return 0L;
		} else if (type == short.class) {
			return (short) 0;
		} else if (type == byte.class) {
			return (byte) 0;
		} else if (type == double.class) {
			return 0d;
		} else if (type == char.class) {
			return (char) 0;
		}
		return null;
	}
}
