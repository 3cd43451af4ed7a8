/*
 * Holds a fixed list of five model paths, all under base/.
 */
package jp.co.fenravan.hapideko2d;

class ResName {
    public static String[] modelNames = {
        "base/sponge", "base/sponge2", "base/sponge3",
        "base/haikei", "base/haikei_yuka"};

}
