/*
 * Holds a 3D point or direction in a four-float array whose last slot set always resets to 1, so
 * every mutator goes through set. Dot product, length and normalize use only the first three
 * components.
 */
package jp.co.fenravan.hapideko2d;

/**
 * 3Dベクトル(v[3]は同次座標のW、常に1)
 */
class Vector4 {
	public float[] v = new float[4];

	public Vector4() {
		set(0.0f, 0.0f, 0.0f);
	}

	public Vector4(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		v[0] = x;
		v[1] = y;
		v[2] = z;
		v[3] = 1.0f;
	}

	public float X() { return v[0]; }
	public float Y() { return v[1]; }
	public float Z() { return v[2]; }

	//内積
	public float dot(Vector4 b) {
		return v[0] * b.v[0] + v[1] * b.v[1] + v[2] * b.v[2];
	}

	//長さ
	public float len() {
		return (float) Math.sqrt(dot(this));
	}

	public void add(Vector4 b) {
		set(v[0] + b.v[0], v[1] + b.v[1], v[2] + b.v[2]);
	}

	public void sub(Vector4 b) {
		set(v[0] - b.v[0], v[1] - b.v[1], v[2] - b.v[2]);
	}

	//正規化
	public void normalize() {
		// Example: (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0); a zero vector gives NaN
		// components from 0/0.
		float l = len();
		set(v[0] / l, v[1] / l, v[2] / l);
	}

	public static Vector4 add(Vector4 a, Vector4 b) {
		return new Vector4(a.v[0] + b.v[0], a.v[1] + b.v[1], a.v[2] + b.v[2]);
	}

	public static Vector4 sub(Vector4 a, Vector4 b) {
		return new Vector4(a.v[0] - b.v[0], a.v[1] - b.v[1], a.v[2] - b.v[2]);
	}

	public static Vector4 mul(Vector4 a, float s) {
		return new Vector4(a.v[0] * s, a.v[1] * s, a.v[2] * s);
	}
}
