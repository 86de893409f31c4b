/*
 * Java side of the native library: every method is a static native call, and the library loads
 * once when the class is first used. A failed load is only logged, so the class still initialises
 * and the first native call throws UnsatisfiedLinkError. The generate methods build command
 * packets that are sent as returned. Received packets go to processBtData, whose returned type
 * decides which getter runs next: getPointData, getSerialNum or getBtpInfo. getPointData and
 * getBtpInfo fill objects supplied by the caller. BlueToothClient calls initAvaSdk once a socket
 * is connected.
 */
package cn.com.melvonex.dotmatrixpensdk.jni;

import android.util.Log;

import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PageInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo;

import java.util.ArrayList;

/**
* @Description:  点阵笔JNI
*/
public class DotMatrixPenNative {
    private static final String TAG = "DotMatrixPenNative";

    static {
        try {
            System.loadLibrary("dot_matrix_pen_native");
        } catch (Throwable e) {
            Log.e(TAG, "load jni lib occur error:  " + e.getMessage());
        }
    }

    /**
     * 解码页面信息
     */
    public static native void decodePageInfo(PageInfo pageInfo,int paperType);

    /**
     * 解密蓝牙数据包
     * @param secretArray 解码数组
     */
    public static native byte[] decryptBtpData(byte[] secretArray);

    /**
     * 生成获取Btp信息命令
     * @return cmd
     */
    public static native byte[] generateBtpGetInfoPacket();

    /**
     * 获取序列号命令
     * @return cmd
     */
    public static native byte[] generateBtpGetSerialNumPacket();

    /**
     * 生成使能上传数据的cmd
     * @return  cmd
     */
    public static native byte[] generateBtpUploadDataPacket();

    /**
     * 生成向点阵笔请求一批点的cmd
     * @return cmd
     */
    public static native byte[] generateBtpAskPointPacket(int pointNum);

    /**
     * JNI初始化，点阵笔
     */
    public static native int initAvaSdk(String mac);

    /**
     * 处理接收到的数据，返回应答类型
     */
    public static native int processBtData(byte[] data);

    /**
     * 获取PointInfo List到Java
     */
    public static native void getPointData(ArrayList<PointInfo> list);

    /**
     * 获取点阵笔序列号
     */
    public static native String getSerialNum();

    /**
     * 获取点阵笔电量、mac地址、版本号等信息
     */
    public static native void getBtpInfo(BaseInfo info);


}
