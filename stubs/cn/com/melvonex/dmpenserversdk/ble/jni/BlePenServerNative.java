/*
 * Stand-in for the pen maker's native BLE decoding SDK (JNI class BlePenServerNative and its
 * native library, a binary that is not rebuilt). Plain Java: it builds the commands and decodes
 * the frames of the stand-in pen, in the format written at the top of
 * cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames. Like the native SDK it keeps the last
 * decoded frame, which the getters then hand out.
 */
package cn.com.melvonex.dmpenserversdk.ble.jni;

import cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames;
import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PageInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo;

import java.util.ArrayList;

public class BlePenServerNative {

    public static final int RESPONSE_POINT = StandInPenFrames.TYPE_POINTS;
    public static final int RESPONSE_UPLOAD_ENABLED = StandInPenFrames.TYPE_UPLOAD_ENABLED;
    public static final int RESPONSE_BATTERY = StandInPenFrames.TYPE_BATTERY;
    public static final int RESPONSE_BASE_INFO = StandInPenFrames.TYPE_INFO;

    private static int logLevel;
    private static String logTime;
    private static String logPath;
    private static String penMac;

    private static int lastType = -1;
    private static byte[] lastPayload = new byte[0];

    public static int initAVASdk(int mode) {
        return 0;
    }

    public static int setLogFileParam(int level, String time, String path) {
        logLevel = level;
        logTime = time;
        logPath = path;
        return 0;
    }

    /** Called once a pen is connected and its notifications are on. */
    public static int initBlePen(String mac) {
        penMac = mac;
        lastType = -1;
        lastPayload = new byte[0];
        return 0;
    }

    public static byte[] generateUploadDataPacket() {
        return StandInPenFrames.frame(StandInPenFrames.CMD_ENABLE_UPLOAD, new byte[0]);
    }

    public static byte[] generateGetInfoPacket() {
        return StandInPenFrames.frame(StandInPenFrames.CMD_GET_INFO, new byte[0]);
    }

    public static byte[] generateGetBatteryPacket() {
        return StandInPenFrames.frame(StandInPenFrames.CMD_GET_BATTERY, new byte[0]);
    }

    /** Decodes one notification and returns its response type (-1 when it is not a frame). */
    public static synchronized int processBleData(byte[] data) {
        int type = StandInPenFrames.type(data);
        lastType = type;
        lastPayload = type == -1 ? new byte[0] : StandInPenFrames.payload(data);
        return type;
    }

    public static synchronized void getPointData(ArrayList<PointInfo> list) {
        if (lastType == RESPONSE_POINT) StandInPenFrames.readPoints(lastPayload, list);
    }

    public static synchronized void getBaseInfo(BaseInfo info) {
        if (lastType == RESPONSE_BASE_INFO) StandInPenFrames.readBaseInfo(lastPayload, info);
    }

    public static synchronized int getBattery() {
        return lastType == RESPONSE_BATTERY && lastPayload.length > 0 ? lastPayload[0] & 0xFF : 0;
    }

    public static void decodePageInfo(PageInfo pageInfo, int pageCode) {
        StandInPenFrames.decodePage(pageInfo, pageCode);
    }
}
