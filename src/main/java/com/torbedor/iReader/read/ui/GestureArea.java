/*
 * Maps a touch point to a named cell of a width × height area split into two halves, four quarters
 * or a three-by-three grid. Cell bounds come from integer division of the size, and the
 * comparisons decide which cell owns a point that lies on a boundary.
 */
package com.torbedor.iReader.read.ui;

/**
 * 负责计算当前点在怎样的区域内
 */
public class GestureArea {

    /**
     * 不同的区域划分形式
     */
    public enum AreaType {
        Two_LR, //左右二分法
        Two_TB, //上下二分法
        Four, //四格
        Nine //九宫格
    }

    /**
     * 区域面枚举
     * Four形式
     * One    Two
     * Three  Four
     * Nine形式
     * One   Two   Three
     * Four  Five  Six
     * Seven Eight Nine
     */
    public enum Area {
        Unknow,

        Nine_One,
        Nine_Two,
        Nine_Three,
        Nine_Four,
        Nine_Five,
        Nine_Six,
        Nine_Seven,
        Nine_Eight,
        Nine_Nine,

        Four_One,
        Four_Two,
        Four_Three,
        Four_Four,

        Two_LR_One,
        Two_LR_Two,

        Two_TB_One,
        Two_TB_Two
    }

    /**
     * Coordinates are taken relative to the area's top-left corner. Unknow is only the starting
     * value, and each case below replaces it with a cell.
     */
    public static Area getGestureArea(AreaType type, int width, int height, int x, int y) {

        Area area = Area.Unknow;
        switch (type) {
            case Two_LR: {
                // A point on the midline goes to the second half; with width 1080, xrange is 540,
                // so x = 540 gives Two_LR_Two.
                int xrange = width / 2;
                if (x < xrange) {
                    area = Area.Two_LR_One;
                } else {
                    area = Area.Two_LR_Two;
                }
                break;
            }
            case Two_TB: {
                int xrange = height / 2;
                if (y < xrange) {
                    area = Area.Two_TB_One;
                } else {
                    area = Area.Two_TB_Two;
                }
                break;
            }
            case Four: {
                int xrange = width / 2;
                int yrange = height / 2;

                // Quarters use < for the top and left halves; with 1080 × 1920, the point (540,
                // 959) is Four_Two.
                if ((y < yrange) && (x < xrange)) {
                    area = Area.Four_One;
                } else if ((y < yrange) && (x >= xrange)) {
                    area = Area.Four_Two;
                } else if ((y >= yrange) && (x < xrange)) {
                    area = Area.Four_Three;
                } else if ((y >= yrange) && (x >= xrange)) {
                    area = Area.Four_Four;
                }

                break;
            }
            case Nine: {
                // Corners are tested first, then edges, and anything left is Five. The middle band
                // includes both of its edges; for width 300, xrange is 100 and xupper is 200, so x
                // 0–99 is left, 100–200 is middle and 201 or more is right.
                int xrange = width / 3;
                int yrange = height / 3;

                int xupper = width - xrange;
                int yupper = height - yrange;

                if ((y < yrange) && (x > xupper)) {
                    area = Area.Nine_Three;
                } else if ((y < yrange) && (x < xrange)) {
                    area = Area.Nine_One;
                } else if ((y > yupper) && (x > xupper)) {
                    area = Area.Nine_Nine;
                } else if ((y > yupper) && (x < xrange)) {
                    area = Area.Nine_Seven;
                } else if ((y < yrange)) {
                    area = Area.Nine_Two;
                } else if ((y > yupper)) {
                    area = Area.Nine_Eight;
                } else if ((x < xrange)) {
                    area = Area.Nine_Four;
                } else if ((x > xupper)) {
                    area = Area.Nine_Six;
                } else {
                    area = Area.Nine_Five;
                }
                break;
            }
        }

        return area;
    }
}
