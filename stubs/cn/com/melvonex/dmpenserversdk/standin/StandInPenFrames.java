/*
 * Stand-in: the frame format of the stand-in dot-matrix pen. The real pen's BLE protocol and its
 * page code are not in the tree (they live in the pen and in the maker's native SDK), so the
 * stand-in pen (test side, cn.com.melvonex.dmpenserversdk.standin.StandInPen) and the stand-in SDK
 * (BlePenServerNative) agree on this plain format instead.
 *
 * One frame per GATT write (phone -> pen, write characteristic) or notification (pen -> phone,
 * notify characteristic):
 *   byte 0     0xAA start marker
 *   byte 1     type
 *   byte 2..3  payload length L, little-endian
 *   byte 4..   payload, L bytes
 *
 * Phone -> pen (L = 0):
 *   0x12 enable point upload   -> pen answers 0x92 and starts sending points
 *   0x17 get battery           -> pen answers 0x97
 *   0x18 get base info         -> pen answers 0x98
 * Pen -> phone:
 *   0x71 points: n records of 9 bytes: x int32 LE, y int32 LE, cmd uint8
 *        (cmd 1 move, 2 pen down, 3 pen up, 4 page change: x holds the page code, y is 0)
 *   0x92 upload enabled (L = 0)
 *   0x97 battery: battery uint8 (0..100)
 *   0x98 base info: battery uint8, remain_space uint8, offline_data_size int32 LE,
 *        then mac, hw_ver, sw_ver, each as uint8 length + ASCII bytes
 *
 * Page code: paper_type << 28 | shelf_id << 20 | book_id << 12 | page_id
 *   (paper_type 0..7, shelf_id 0..255, book_id 0..255, page_id 0..4095).
 */
package cn.com.melvonex.dmpenserversdk.standin;

import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PageInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInPenFrames {
    public static final int START = 0xAA;
    public static final int HEADER_LENGTH = 4;
    public static final int POINT_RECORD_LENGTH = 9;

    public static final int CMD_ENABLE_UPLOAD = 0x12;
    public static final int CMD_GET_BATTERY = 0x17;
    public static final int CMD_GET_INFO = 0x18;

    public static final int TYPE_POINTS = 0x71;
    public static final int TYPE_UPLOAD_ENABLED = 0x92;
    public static final int TYPE_BATTERY = 0x97;
    public static final int TYPE_INFO = 0x98;

    private StandInPenFrames() {
    }

    public static byte[] frame(int type, byte[] payload) {
        byte[] out = new byte[HEADER_LENGTH + payload.length];
        out[0] = (byte) START;
        out[1] = (byte) type;
        out[2] = (byte) (payload.length & 0xFF);
        out[3] = (byte) ((payload.length >> 8) & 0xFF);
        System.arraycopy(payload, 0, out, HEADER_LENGTH, payload.length);
        return out;
    }

    /** The frame's type, or -1 when the bytes are not a whole frame. */
    public static int type(byte[] frame) {
        if (frame == null || frame.length < HEADER_LENGTH || (frame[0] & 0xFF) != START) return -1;
        int length = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
        if (frame.length < HEADER_LENGTH + length) return -1;
        return frame[1] & 0xFF;
    }

    public static byte[] payload(byte[] frame) {
        int length = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
        byte[] out = new byte[length];
        System.arraycopy(frame, HEADER_LENGTH, out, 0, length);
        return out;
    }

    /** Point frames for these points, each at most mtu - 3 bytes (the ATT notification limit). */
    public static List<byte[]> pointFrames(List<PointInfo> points, int mtu) {
        int perFrame = Math.max(1, (mtu - 3 - HEADER_LENGTH) / POINT_RECORD_LENGTH);
        List<byte[]> frames = new ArrayList<>();
        for (int from = 0; from < points.size(); from += perFrame) {
            List<PointInfo> part = points.subList(from, Math.min(points.size(), from + perFrame));
            ByteBuffer buffer = ByteBuffer.allocate(part.size() * POINT_RECORD_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
            for (PointInfo point : part) {
                buffer.putInt(point.x).putInt(point.y).put((byte) point.cmd);
            }
            frames.add(frame(TYPE_POINTS, buffer.array()));
        }
        return frames;
    }

    public static void readPoints(byte[] payload, List<PointInfo> out) {
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= POINT_RECORD_LENGTH) {
            PointInfo point = new PointInfo();
            point.x = buffer.getInt();
            point.y = buffer.getInt();
            point.cmd = buffer.get() & 0xFF;
            out.add(point);
        }
    }

    public static byte[] baseInfoFrame(BaseInfo info) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(info.battery);
        out.write(info.remain_space);
        byte[] size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(info.offline_data_size).array();
        out.write(size, 0, size.length);
        for (String text : new String[]{info.mac, info.hw_ver, info.sw_ver}) {
            byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.US_ASCII);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return frame(TYPE_INFO, out.toByteArray());
    }

    public static void readBaseInfo(byte[] payload, BaseInfo info) {
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        info.battery = buffer.get() & 0xFF;
        info.remain_space = buffer.get() & 0xFF;
        info.offline_data_size = buffer.getInt();
        info.mac = readText(buffer);
        info.hw_ver = readText(buffer);
        info.sw_ver = readText(buffer);
    }

    private static String readText(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.get() & 0xFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static byte[] batteryFrame(int battery) {
        return frame(TYPE_BATTERY, new byte[]{(byte) battery});
    }

    public static int pageCode(int paperType, int shelfId, int bookId, int pageId) {
        return (paperType & 0x7) << 28 | (shelfId & 0xFF) << 20 | (bookId & 0xFF) << 12 | (pageId & 0xFFF);
    }

    public static void decodePage(PageInfo pageInfo, int pageCode) {
        pageInfo.paper_type = (pageCode >>> 28) & 0x7;
        pageInfo.shelf_id = (pageCode >>> 20) & 0xFF;
        pageInfo.book_id = (pageCode >>> 12) & 0xFF;
        pageInfo.page_id = pageCode & 0xFFF;
    }
}
