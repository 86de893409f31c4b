/*
 * One pen sample as getPointData hands it over: integer x and y coordinates, a cmd code for the
 * pen state (move, down, up or page change), and the page it belongs to.
 */
package cn.com.melvonex.dotmatrixpensdk.info;

/**
* @Description: 点信息，包括点的坐标和笔在点阵纸上的状态
*/
public class PointInfo {

    /**
     * 笔在点阵纸上运行
     */
    public static final int POINT_MOVE = 1;

    /**
     * 笔触碰点阵纸
     */
    public static final int POINT_DOWN = 2;

    /**
     * 笔离开点阵纸
     */
    public static final int POINT_UP = 3;

    /**
     * 笔换页
     */
    public static final int POINT_PAGE = 4;

    /**
     *  x坐标位置
     *  y坐标标位置
     *  cmd 命令，笔状态，取值为POINT_MOVE,POINT_DOWN,POINT_UP,POINT_PAGE
     *  resourcePage 所在页
     */
    public int x;
    public int y;
    public int cmd;
    public String resourcePage;
    /**
     * Left out of toString, unlike every other field.
     */
    public String responseSource;

    @Override
    public String toString() {
        return "PointInfo{" +
                "x=" + x +
                ", y=" + y +
                ", cmd=" + cmd +
                ", resourcePage='" + resourcePage + '\'' +
                '}';
    }
}
