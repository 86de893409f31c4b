/*
 * Shared protocol constants: the native response-type codes that solveResponse switches on, the
 * header and CRC sizes BlueToothClient uses to frame packets, and page sizes in PDF units and in
 * dot coordinates.
 */
package cn.com.melvonex.dotmatrixpensdk.constant;

public class DotMatrixPenConstant {

    /**命令：点*/
    public static final int POINT_DATA_RESPONSE = 0x71;
    /**命令：使能*/
    public static final int GET_COORDINATES_RESPONSE = 0x92;

    /**获取基础信息*/
    public static final int GET_INFORMATION_OF_PEN_RESPONSE = 0x98;
    /**获取序列号*/
    public static final int GET_BTP_DEV_SERIAL_RESPONSE = 0x94;

    /**数据包头长度*/
    public static final int HEADER_LENGTH = 5;
    /**CRC长度*/
    public static final int CRC_LENGTH = 1;

    /**PDF页面尺寸*/
    public static float PAGE_PDF_WIDTH = 595;
    public static float PAGE_PDF_HEIGHT = 841.5f;

    /**点阵坐标页面尺寸*/
    public static float PAGE_WIDTH = 5600;
    /**
     * Both axes scale by the same factor: 5600 / 595 and 7920 / 841.5 are each about 9.41
     * coordinate units per PDF unit.
     */
    public static float PAGE_HEIGHT = 7920;
}
