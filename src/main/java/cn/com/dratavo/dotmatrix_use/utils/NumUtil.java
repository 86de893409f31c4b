/*
 * Formats bytes as a brace-wrapped list of two-digit lowercase hex literals, with a comma after
 * every entry, such as {0x0a,0xff,}; empty input gives {}. One overload takes an array, the other
 * a list of boxed bytes.
 */
package cn.com.dratavo.dotmatrix_use.utils;

import java.util.ArrayList;

public class NumUtil {
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints ff rather
            // than ffffffff.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            sb.append("0x");
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex + ",");
        }
        sb.append("}");
        return sb.toString();
    }
    public static String bytesToHex(ArrayList<Byte> byteList){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int i = 0; i < byteList.size(); i++) {
            String hex = Integer.toHexString(byteList.get(i) & 0xFF);
            sb.append("0x");
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex + ",");
        }
        sb.append("}");
        return sb.toString();
    }
}
