/*
 * Represents the plane n·x = d by its normal n and offset d; intersectRay solves t = (d -
 * n·p)/(n·ray) and returns p + t·ray.
 */
package jp.co.fenravan.hapideko2d;

class Plane {
    public Vector4 n; //法線
    public float d; //平面の式に含まれる変数

    public Plane() {
        n = new Vector4();
        d = 0;
    }

    public Plane(float x, float y, float z, float D) {
        n = new Vector4();
        n.set(x, y, z);
        d = D;
    }

    public Vector4 intersectRay(Vector4 p, Vector4 ray) {
        /*平面とベクトルの交点*/
        float dn = n.dot(ray);
        float pn = n.dot(p);
        // A ray parallel to the plane makes dn zero, so t and the result become infinite or NaN.
        float t = (d - pn) / dn;
        return Vector4.add(p, Vector4.mul(ray, t));
    }
}
