/*
 * Runs the pen protocol on top of the BlueToothClient singleton and reports the results to
 * listener callbacks on the handler's thread. Connect, enable, base-info, serial-number and point
 * requests are sent from a thread pool. Answers come back on the client's reader thread through
 * onNewResponse; the native layer classifies each packet, and the outcome is posted as a Message
 * to DotMatrixPenHandler. Point reading is a loop: ask for batch N, then wait for a reply numbered
 * N or a 200 ms timeout, and ask again. Each listener kind has a single slot that every new call
 * overwrites.
 */
package cn.com.dratavo.dotmatrix_use.engine;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.melvonex.dotmatrixpensdk.constant.DotMatrixPenConstant;
import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo;
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo;
import cn.com.melvonex.dotmatrixpensdk.jni.DotMatrixPenNative;
import cn.com.dratavo.dotmatrix_use.utils.NumUtil;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DotMatrixPenManager implements BlueToothClient.ResponseCallback {
    private static final String TAG = "DotMatrixPenManager";

    /**
     * 超时时间
     */
    private static final int CMD_TIMEOUT = 200;
    /**
     * Base-info requests wait twice as long as CMD_TIMEOUT, 400 ms against 200 ms, before
     * reporting failure.
     */
    private static final int CMD_TIMEOUT_BASEINFO = 400;

    /**
     * Static so that the static nested handler and SendCmdRunnable can reach it; the constructor
     * assigns it.
     */
    private static BlueToothClient mBlueToothClient;
    /**
     * A new list is made for every point packet. The handler reads whatever list is current when
     * it handles MSG_GET_DOT_DATA_SUCCESS, 20 ms after the packet.
     */
    private ArrayList<PointInfo> mCurrentPointInfoList;
    /**
     * 当前期待应答包序号
     */
    private int mCurrentDotNum = 0;
    /**
     * 是否自动读点
     */
    public boolean mIsStartGetPointAuto = false;
    private static DotMatrixPenManager mInstance;
    /**
     * A cached pool runs each command on whatever pooled thread is free, so two commands submitted
     * back to back have no fixed order of reaching the socket.
     */
    private Executor mExecutor;
    private DotMatrixPenHandler mDotMatrixPenHandler;
    /**
     * 是否打印调试数据
     */
    private boolean mIsDebug = false;
    private OnPointsChangeListener mOnPointsChangeListener;
    private OnConnectStateListener mOnConnectStateListener;
    private OnEnableStateListener mOnEnableStateListener;
    private OnGetBaseInfoListener mOnGetBaseInfoListener;
    private OnGetSerialNumListener mOnGetSerialNumListener;
    /**
     * 当前连接的设备
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * Runs on the executor because BlueToothClient.connect blocks; only the boolean result is
     * passed to the handler thread. It reads mBluetoothDevice when it runs, not when it is queued.
     */
    private Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBlueToothClient.connect(mBluetoothDevice)) {
                mDotMatrixPenHandler.sendEmptyMessage(DotMatrixPenHandler.MSG_CONNECT_SUCCESS);
            } else {
                mDotMatrixPenHandler.sendEmptyMessage(DotMatrixPenHandler.MSG_CONNECT_FAIL);
            }
        }
    };

    /**
     * Must first run on a thread that has a Looper, because new Handler() with no arguments binds
     * to the calling thread's Looper and throws when there is none. All listener callbacks then
     * run on that thread.
     */
    private DotMatrixPenManager() {
        mExecutor = Executors.newCachedThreadPool();
        mBlueToothClient = BlueToothClient.getInstance();
        mDotMatrixPenHandler = new DotMatrixPenHandler();
    }

    public static DotMatrixPenManager getInstance() {
        if (mInstance == null) {
            synchronized (DotMatrixPenManager.class) {
                if (mInstance == null) {
                    mInstance = new DotMatrixPenManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * On success the handler registers this manager as the client callback and starts the read
     * loop before calling onSuccess. A second call before the first finishes overwrites both the
     * device and the listener.
     */
    public void connect(BluetoothDevice device, OnConnectStateListener onConnectStateListener) {
        mOnConnectStateListener = onConnectStateListener;
        mBluetoothDevice = device;
        mExecutor.execute(mConnectRunnable);
    }

    /**
     * Closes the socket on a pool thread; no listener is told about the disconnect.
     */
    public void disconnect() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mBlueToothClient.close();
            }
        });
    }

    /**
     * Starts over at batch 0. The chain is MSG_GET_DOT_DATA, then askForPoint, then a matching
     * reply or a timeout, each of which posts the next MSG_GET_DOT_DATA.
     */
    public void startGetPointAuto() {
        mIsStartGetPointAuto = true;
        mCurrentDotNum = 0;
        mDotMatrixPenHandler.sendEmptyMessage(DotMatrixPenHandler.MSG_GET_DOT_DATA);
    }

    public void stopGetPointAuto() {
        // Only the flag changes. A reply already in flight is still handled, but the loop stops at
        // the next success or timeout message, since both check this flag.
        mIsStartGetPointAuto = false;
    }

    public boolean isStartGetPointAuto() {
        return mIsStartGetPointAuto;
    }

    /**
     * Success is reported when a packet of type GET_COORDINATES_RESPONSE arrives. The listener is
     * cleared after one report.
     */
    public void enable(OnEnableStateListener onEnableStateListener) {
        mOnEnableStateListener = onEnableStateListener;
        byte[] cmd = DotMatrixPenNative.generateBtpUploadDataPacket();
        mExecutor.execute(new SendCmdRunnable(cmd));
    }

    public void getBaseInfo(OnGetBaseInfoListener onGetBaseInfoListener) {
        mOnGetBaseInfoListener = onGetBaseInfoListener;
        byte[] cmd = DotMatrixPenNative.generateBtpGetInfoPacket();
        mExecutor.execute(new SendCmdRunnable(cmd));
        // If the reply comes first, solveResponse removes this timeout before posting success.
        // Otherwise onFail fires after 400 ms and the listener is dropped, so a late reply reaches
        // nobody.
        mDotMatrixPenHandler.sendEmptyMessageDelayed(DotMatrixPenHandler.MSG_GET_BASE_INFO_TIMEOUT, CMD_TIMEOUT_BASEINFO);
    }

    public void getSerialNum(OnGetSerialNumListener onGetSerialNumListener) {
        mOnGetSerialNumListener = onGetSerialNumListener;
        byte[] cmd = DotMatrixPenNative.generateBtpGetSerialNumPacket();
        mExecutor.execute(new SendCmdRunnable(cmd));
        // If the serial number arrives first, the success report clears the listener, so this
        // timeout later finds none and does nothing.
        mDotMatrixPenHandler.sendEmptyMessageDelayed(DotMatrixPenHandler.MSG_GET_SERIAL_NUM_TIMEOUT, CMD_TIMEOUT);
    }

    public void registerPointChangeListener(OnPointsChangeListener onPointsChangeListener) {
        mOnPointsChangeListener = onPointsChangeListener;
    }

    public void unRegisterPointChangeListener() {
        mOnPointsChangeListener = null;
    }

    @Override
    public void onNewResponse(byte[] data, byte[] decryptHeader) {
        solveResponse(data, decryptHeader);
    }

    private void solveResponse(byte[] data, byte[] decryptHeader) {
        // The native layer parses the whole raw packet and returns its type. Each branch then
        // calls the matching native getter right after it and passes the result to the handler
        // thread as a Message. Unknown types are ignored.
        int deal = DotMatrixPenNative.processBtData(data);
        Log.i(TAG, "应答类型=" + deal + " 应答=" + NumUtil.bytesToHex(data));
        switch (deal) {
            case DotMatrixPenConstant.GET_BTP_DEV_SERIAL_RESPONSE:
                String serialNum = DotMatrixPenNative.getSerialNum();
                Log.i(TAG, "java层 序列号=" + serialNum);

                Message msgSerialNum = new Message();
                msgSerialNum.what = DotMatrixPenHandler.MSG_GET_SERIAL_NUM_SUCCESS;
                msgSerialNum.obj = serialNum;
                mDotMatrixPenHandler.sendMessage(msgSerialNum);
                break;
            case DotMatrixPenConstant.GET_INFORMATION_OF_PEN_RESPONSE:
                BaseInfo pageInfo = new BaseInfo();
                DotMatrixPenNative.getBtpInfo(pageInfo);
                Log.i(TAG, "java层 电量=" + pageInfo.battery + " mac=" + pageInfo.mac);

                // Removing the pending timeout keeps it from firing against a listener set by a
                // later getBaseInfo call.
                mDotMatrixPenHandler.removeMessages(DotMatrixPenHandler.MSG_GET_BASE_INFO_TIMEOUT);
                Message msg = new Message();
                msg.what = DotMatrixPenHandler.MSG_GET_BASE_INFO_SUCCESS;
                msg.obj = pageInfo;
                mDotMatrixPenHandler.sendMessage(msg);
                break;
            case DotMatrixPenConstant.POINT_DATA_RESPONSE:
                //获取点阵数据，信息
                mCurrentPointInfoList = new ArrayList<>();
                DotMatrixPenNative.getPointData(mCurrentPointInfoList);
                Log.i(TAG, "jni 返回点总数=" + mCurrentPointInfoList.size());
                if (mIsDebug) {
                    for (int i = 0; i < mCurrentPointInfoList.size(); i++) {
                        PointInfo pointInfo = mCurrentPointInfoList.get(i);
                        Log.i(TAG, "jni 返回点" + i + "={" + pointInfo.x + ", " + pointInfo.y + "} cmd=" + pointInfo.cmd);
                    }
                }
                // Raw points are reported right away on the reader thread, for every packet that
                // has points, even when auto mode is off or the packet number does not match.
                // onPointsChange comes later, from the handler thread.
                if (mCurrentPointInfoList.size() > 0) {
                    reportRawPointsChange(mCurrentPointInfoList);
                }
                // Byte 2 of the decrypted header is the batch number; it is compared with the
                // number last requested.
                int res = decryptHeader[2] & 0xff;
                if (res == mCurrentDotNum) {
                    Log.i(TAG, "坐标响应包" + res + "成功！");
                    mCurrentDotNum++;
                    // Batch numbers cycle 0 to 29: after a reply to 29, the next request asks for
                    // 0.
                    if (mCurrentDotNum == 30) {
                        mCurrentDotNum = 0;
                    }
                    //获取应答成功 取消超时消息
                    mDotMatrixPenHandler.removeMessages(DotMatrixPenHandler.MSG_GET_DOT_DATA_TIMEOUT);
                    //延时通知DotMatrixPenHandler
                    mDotMatrixPenHandler.sendEmptyMessageDelayed(DotMatrixPenHandler.MSG_GET_DOT_DATA_SUCCESS, 20);
                } else {
                    // A stale or out-of-order reply leaves the timeout pending, so after 200 ms
                    // the same number is requested again.
                    Log.w(TAG, "响应包序号：" + res + " 期望序号：" + mCurrentDotNum + ", 不匹配，可能蓝牙响应慢，忽略！");
                }
                break;
            case DotMatrixPenConstant.GET_COORDINATES_RESPONSE:
                Log.i(TAG, "使能成功");
                mDotMatrixPenHandler.sendEmptyMessage(DotMatrixPenHandler.MSG_ENABLE_SUCCESS);
                break;
            default:
                break;
        }
    }

    private void reportConnectState(boolean b) {
        // The connect listener is kept after it reports, unlike the enable, base-info and serial
        // listeners, which are cleared after one report.
        if (mOnConnectStateListener != null) {
            if (b) {
                mOnConnectStateListener.onSuccess();
            } else {
                mOnConnectStateListener.onFail();
            }
        }
    }

    private void reportEnableState(boolean b) {
        if (mOnEnableStateListener != null) {
            if (b) {
                mOnEnableStateListener.onSuccess();
            } else {
                mOnEnableStateListener.onFail();
            }
            mOnEnableStateListener = null;
        }
    }

    private void reportGetBaseInfoState(boolean b, BaseInfo baseInfo) {
        if (mOnGetBaseInfoListener != null) {
            if (b) {
                mOnGetBaseInfoListener.onSuccess(baseInfo);
            } else {
                mOnGetBaseInfoListener.onFail();
            }
            mOnGetBaseInfoListener = null;
        }
    }

    private void reportGetSerialNumState(boolean b, String serialNum) {
        if (mOnGetSerialNumListener != null) {
            if (b) {
                mOnGetSerialNumListener.onSuccess(serialNum);
            } else {
                mOnGetSerialNumListener.onFail();
            }
            mOnGetSerialNumListener = null;
        }
    }

    private void reportPointsChange(ArrayList<PointInfo> list) {
        // Empty or missing batches are skipped, so onPointsChange only ever receives lists that
        // hold points.
        if (mOnPointsChangeListener != null && list != null && list.size() > 0) {
            mOnPointsChangeListener.onPointsChange(list);
        }
    }

    private void reportRawPointsChange(ArrayList<PointInfo> list) {
        if (mOnPointsChangeListener != null && list.size() > 0) {
            mOnPointsChangeListener.onRawPointsChange(list);
        }
    }

    public void askForPoint(int num) {
        byte[] cmd = DotMatrixPenNative.generateBtpAskPointPacket(num);
        // Every request schedules its own 200 ms timeout. A matching reply removes all pending
        // timeouts of this kind, so a slow reply cancels timeouts from retries too.
        mExecutor.execute(new SendCmdRunnable(cmd));
        //发送超时 超时后重新发送
        mDotMatrixPenHandler.sendEmptyMessageDelayed(DotMatrixPenHandler.MSG_GET_DOT_DATA_TIMEOUT, CMD_TIMEOUT);
    }

    public int getCurrentDotNum() {
        return mCurrentDotNum;
    }

    public ArrayList<PointInfo> getCurrentPointInfoList() {
        return mCurrentPointInfoList;
    }

    public interface OnConnectStateListener {
        void onSuccess();

        void onFail();
    }

    public interface OnEnableStateListener {
        void onSuccess();

        void onFail();
    }

    public interface OnGetBaseInfoListener {
        void onSuccess(BaseInfo baseInfo);

        void onFail();
    }

    public interface OnGetSerialNumListener {
        void onSuccess(String serialNum);

        void onFail();
    }

    public interface OnPointsChangeListener {
        /**
         * 当返回点信息变化
         */
        void onPointsChange(ArrayList<PointInfo> list);

        void onRawPointsChange(ArrayList<PointInfo> list);
    }

    /**
     * 接受消息处理
     */
    private static class DotMatrixPenHandler extends Handler {
        /**
         * Codes 0 and 1 carry the connect result; the other codes pair a success with a timeout
         * for each request type.
         */
        public static final int MSG_CONNECT_SUCCESS = 0;
        public static final int MSG_CONNECT_FAIL = 1;
        private static final int MSG_GET_DOT_DATA = 2;
        private static final int MSG_GET_DOT_DATA_SUCCESS = 3;
        private static final int MSG_GET_DOT_DATA_TIMEOUT = 4;
        private static final int MSG_ENABLE_SUCCESS = 5;
        private static final int MSG_ENABLE_TIMEOUT = 6;
        private static final int MSG_GET_BASE_INFO_SUCCESS = 7;
        private static final int MSG_GET_BASE_INFO_TIMEOUT = 8;
        private static final int MSG_GET_SERIAL_NUM_SUCCESS = 9;
        private static final int MSG_GET_SERIAL_NUM_TIMEOUT = 10;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // All listener callbacks run here, on the handler's Looper thread. The manager is
            // reached through getInstance because the nested class is static.
            int what = msg.what;
            switch (what) {
                case MSG_CONNECT_SUCCESS:
                    // The callback is registered before reading starts, so no packet arrives
                    // without a receiver; only then is the listener told the connect succeeded.
                    mBlueToothClient.setResponseCallback(DotMatrixPenManager.getInstance());
                    mBlueToothClient.startReadLoop();
                    getInstance().reportConnectState(true);
                    break;
                case MSG_CONNECT_FAIL:
                    getInstance().reportConnectState(false);
                    break;
                case MSG_GET_DOT_DATA:
                    //每次读取一批点，当前批次
                    int curNum = DotMatrixPenManager.getInstance().getCurrentDotNum();
                    DotMatrixPenManager.getInstance().askForPoint(curNum);
                    break;
                case MSG_GET_DOT_DATA_SUCCESS:
                    //有新的点信息广播出去
                    if (DotMatrixPenManager.getInstance().isStartGetPointAuto()) {
                        ArrayList<PointInfo> list = DotMatrixPenManager.getInstance().getCurrentPointInfoList();
                        DotMatrixPenManager.getInstance().reportPointsChange(list);
                        sendEmptyMessage(MSG_GET_DOT_DATA);
                    }
                    break;
                case MSG_GET_DOT_DATA_TIMEOUT:
                    Log.i(TAG, "获取坐标点超时");
                    if (DotMatrixPenManager.getInstance().isStartGetPointAuto()) {
                        // The retry asks for the same number, because mCurrentDotNum only advances
                        // on a matching reply.
                        sendEmptyMessage(MSG_GET_DOT_DATA);
                    }
                    break;
                case MSG_ENABLE_SUCCESS:
                    Log.i(TAG, "使能成功");
                    DotMatrixPenManager.getInstance().reportEnableState(true);
                    break;
                case MSG_ENABLE_TIMEOUT:
                    Log.i(TAG, "使能超时");
                    DotMatrixPenManager.getInstance().reportEnableState(false);
                    break;
                case MSG_GET_BASE_INFO_SUCCESS:
                    Log.i(TAG, "获取baseInfo成功");
                    DotMatrixPenManager.getInstance().reportGetBaseInfoState(true, (BaseInfo) msg.obj);
                    break;
                case MSG_GET_BASE_INFO_TIMEOUT:
                    Log.i(TAG, "获取baseInfo超时");
                    DotMatrixPenManager.getInstance().reportGetBaseInfoState(false, null);
                    break;
                case MSG_GET_SERIAL_NUM_SUCCESS:
                    Log.i(TAG, "获取序列号成功");
                    DotMatrixPenManager.getInstance().reportGetSerialNumState(true, (String) msg.obj);
                    break;
                case MSG_GET_SERIAL_NUM_TIMEOUT:
                    Log.i(TAG, "获取序列号超时");
                    DotMatrixPenManager.getInstance().reportGetSerialNumState(false, null);
                    break;
            }
        }
    }

    /**
     * 异步发送类
     */
    private static class SendCmdRunnable implements Runnable {
        private byte[] mCmd;

        /**
         * Holds one command for the pool, so the socket write runs off the caller's thread.
         */
        public SendCmdRunnable(byte[] cmd) {
            mCmd = cmd;
        }

        @Override
        public void run() {
            mBlueToothClient.sendCmd(mCmd);
        }
    }
}
