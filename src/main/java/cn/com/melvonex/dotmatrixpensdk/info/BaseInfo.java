package cn.com.melvonex.dotmatrixpensdk.info;

/**
 * Filled in by DotMatrixPenNative.getBtpInfo; this class only holds the values the native call
 * writes.
 */
public class BaseInfo {
    /**
     * byte battery; uint8，电池电量0~100
     * byte remain_space; uint8，内部剩余空间0~100
     * char mac[24]; Btp设备mac
     * char hw_ver[12]; 硬件版本号
     * char sw_ver[12]; 固件版本号
     *  number offline_data_size; uint32，内部存储点阵点（byte）
     */
    public int battery;
    public int remain_space;
    public String mac;
    public String hw_ver;
    public String sw_ver;
    /**
     * Counts bytes, per the comment above, not points.
     */
    public int offline_data_size;
}
