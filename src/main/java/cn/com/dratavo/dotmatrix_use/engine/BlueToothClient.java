/*
 * Keeps one process-wide RFCOMM connection to a pen and splits the bytes it sends back into whole
 * packets. connect opens the socket and initialises the native layer with the device address.
 * startReadLoop must run next, because its thread creates the output stream that sendCmd writes
 * to. That thread reads a header, decrypts it to learn the payload length, gathers payload plus
 * CRC, and passes the raw packet with its decrypted header to the registered ResponseCallback.
 * close clears the loop flag and closes the socket; the socket, the output stream and the flag are
 * shared between caller threads and the reader thread.
 */
package cn.com.dratavo.dotmatrix_use.engine;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import cn.com.melvonex.dotmatrixpensdk.constant.DotMatrixPenConstant;
import cn.com.melvonex.dotmatrixpensdk.jni.DotMatrixPenNative;
import cn.com.dratavo.dotmatrix_use.utils.NumUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BlueToothClient {
    private static final String TAG = "BlueToothClient";

    /**
     * Service record UUID passed to createInsecureRfcommSocketToServiceRecord; the pen must offer
     * a service under this UUID for connect to succeed.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mBluetoothSocket;
    /**
     * Set to true by the reader thread once its streams are open, and cleared by close(). It is
     * only checked between packets, so a reader blocked in readFully leaves the loop when the
     * socket closes, not when this flag changes.
     */
    private boolean mIsStart;

    private ResponseCallback mResponseCallback;
    /**
     * Null until the reader thread started by startReadLoop has run; until then sendCmd drops
     * every command without an error.
     */
    private DataOutputStream mOut; //blueToothSocket.getOutputStream()
    private Thread mReadThread;
    private static BlueToothClient mInstance;

    private BlueToothClient() {

    }

    /**
     * Lazy double-checked singleton, so every caller shares the same socket, stream and callback.
     */
    public static BlueToothClient getInstance() {
        if (mInstance == null) {
            synchronized (BlueToothClient.class) {
                if (mInstance == null) {
                    mInstance = new BlueToothClient();
                }
            }
        }
        return mInstance;
    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        mResponseCallback = responseCallback;
    }

    /**
     * Blocks until the socket connects or throws, so callers run it off the main thread. Any
     * Throwable, including one from the native init, closes the half-open socket and returns
     * false. It does not start reading; startReadLoop is a separate step after a true result.
     */
    public boolean connect(BluetoothDevice device) {
        closeSocket();
        try {
            mBluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            if (!mBluetoothSocket.isConnected()) {
                mBluetoothSocket.connect();
            }
            // Runs only after the socket is connected, so a failed connect never reaches the
            // native init.
            DotMatrixPenNative.initAvaSdk(device.getAddress());
            return true;
        } catch (Throwable e) {
            closeSocket();
            return false;
        }
    }

    public void sendCmd(byte[] cmd) {
        // Decryption here only feeds the log; the bytes written are cmd unchanged. It runs on
        // every call, even when mOut is still null.
        Log.i(TAG, "sendCmd=" + NumUtil.bytesToHex(DotMatrixPenNative.decryptBtpData(cmd)));
        if (mOut != null) {
            try {
                // Write errors are printed and swallowed, so a lost command shows up to callers
                // only through their own timeouts.
                mOut.write(cmd);
                mOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a new reader thread. A packet is a HEADER_LENGTH (5) byte header whose
     * decrypted byte 0 must be 0xaa and whose bytes 3 and 4 give the payload length, then the
     * payload and CRC_LENGTH (1) CRC byte. The callback runs on this thread.
     */
    public void startReadLoop() {
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The output stream is created on the reader thread, so any command sent
                    // before this line runs is dropped.
                    mOut = new DataOutputStream(mBluetoothSocket.getOutputStream());
                    DataInputStream in = new DataInputStream(mBluetoothSocket.getInputStream());
                    byte[] temp;
                    int available;

                    //workaround for available
                    int errorTime;
                    // readCount counts payload bytes copied so far; errorTime counts empty 50 ms
                    // polls for the whole packet. It is not reset between chunks, so a packet is
                    // given up after five empty polls, about 250 ms of waiting in total.
                    int readCount;

                    mIsStart = true;
                    while (mIsStart && !Thread.interrupted()) {
                        temp = new byte[DotMatrixPenConstant.HEADER_LENGTH];
                        // readFully waits until the whole header has arrived, and throws at end
                        // of stream, which ends the loop.
                        in.readFully(temp);
                        available = temp.length;
                        Log.i(TAG, "header=" + NumUtil.bytesToHex(temp));
                        if (available < DotMatrixPenConstant.HEADER_LENGTH) {
                            Log.i(TAG, "数据长度小于header，非法！");
                            continue;
                        }

                        // Only the decrypted copy is inspected; the raw encrypted header in temp
                        // is what goes into the packet handed to the callback.
                        byte[] decryptHeader = DotMatrixPenNative.decryptBtpData(temp);
                        Log.i(TAG, "decryptHeader=" + NumUtil.bytesToHex(decryptHeader));

                        // A bad start byte means the stream is out of step, so whatever is
                        // buffered is thrown away and the next loop reads a fresh header.
                        if ((decryptHeader[0] & 0xff) != 0xaa) {
                            Log.i(TAG, "header error！");
                            readRemain(in);
                            Log.i(TAG, "读取剩余错误数据结束");
                            continue;
                        }

                        // Little-endian length: decrypted bytes 3 and 4 of 0x10 and 0x00 give 16
                        // payload bytes, plus 1 CRC byte, so 17 bytes are read. The largest value
                        // is 65535 + 1.
                        int length = (decryptHeader[3] & 0xff) + ((decryptHeader[4] & 0xff) << 8);
                        length += DotMatrixPenConstant.CRC_LENGTH;
                        Log.i(TAG, " 数据和CRC长度" + length);

                        byte[] data = new byte[length];
                        readCount = 0;
                        errorTime = 0;
                        // Polls available() instead of blocking, so a packet that never completes
                        // cannot stall the loop. It ends when all bytes are in or after the fifth
                        // empty poll.
                        while (readCount < length && errorTime < 5) {
                            available = Math.min(in.available(), length - readCount);
                            Log.i(TAG, "available=" + available);
                            if (available != 0) {
                                byte[] dataTemp = new byte[available];
                                in.read(dataTemp);
                                // Chunks are capped at the bytes still missing, so bytes of the
                                // next packet stay buffered for the next header read.
                                if (readCount + available > length) {
                                    readCount += available;
                                    break;
                                }
                                System.arraycopy(dataTemp, 0, data, readCount, available);
                                readCount += available;
                            } else {
                                errorTime++;
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only a complete packet is delivered, as header + payload + CRC; the
                        // 17-byte example above becomes 5 + 17 = 22 bytes.
                        if (readCount == length && errorTime != 5) {
                            byte[] ret = new byte[length + DotMatrixPenConstant.HEADER_LENGTH];
                            System.arraycopy(temp, 0, ret, 0, DotMatrixPenConstant.HEADER_LENGTH);
                            System.arraycopy(data, 0, ret, DotMatrixPenConstant.HEADER_LENGTH, length);
                            if (mResponseCallback != null) {
                                mResponseCallback.onNewResponse(ret, decryptHeader);
                            }
                        } else {
                            Log.i(TAG, "readCount=" + readCount + " errorTime=" + errorTime + ", 读取剩余数据");
                            // The partial packet and whatever is buffered are dropped, and reading
                            // resumes with the next header.
                            readRemain(in);
                        }
                    }
                } catch (IOException e) {
                    // Any IOException, including end of stream in readFully or the socket being
                    // closed by close(), ends the thread.
                    e.printStackTrace();
                }
            }
        });
        mReadThread.start();
    }

    /**
     * workaround for无效数据
     */
    private void readRemain(DataInputStream in) {
        int available;
        try {
            // Drops only what is buffered at this moment; bytes still arriving are later read as
            // if they began a new header.
            available = in.available();
            byte[] tempRemain = new byte[available];
            in.read(tempRemain);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared first, then the socket is closed, so a reader blocked in readFully
     * leaves through its IOException. The thread is not joined.
     */
    public void close() {
        mIsStart = false;
        closeSocket();
    }

    /**
     * The field keeps pointing at the closed socket; the next connect replaces it.
     */
    private void closeSocket() {
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by DotMatrixPenManager; it is called on the reader thread, not the main thread.
     */
    public interface ResponseCallback {
        /**
         * 返回数据
         */
        void onNewResponse(byte[] response, byte[] decryptHeader);
    }
}
