/*
 * Stand-in for the BLE dot-matrix pen (a device, not rebuilt). Test side: it lives on
 * Robolectric's Bluetooth shadows and speaks the frame format written at the top of
 * cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames (stubs/).
 *
 *   val pen = StandInPen("AA:BB:CC:DD:EE:01").advertise()
 *       // BLE scans now report a device named "BZY-PEN" with that address; when the app calls
 *       // connectGatt on it, the pen answers: connect, MTU, one service with a write and a notify
 *       // characteristic, the notification descriptor, then commands (enable upload, base info,
 *       // battery).
 *   pen.write(StandInPenFrames.pageCode(0, 1, 2, 3), listOf(100 to 200, 110 to 210, 120 to 220))
 *       // a page-change point, then one stroke (pen down, moves, pen up), sent as notifications
 *       // once the app has enabled upload (kept until then).
 *   pen.reportBattery(15) // sets the level and sends an unsolicited battery frame
 *   pen.linkLost()       // the link drops (status 8); the pen keeps advertising, so it can reconnect
 *   pen.awaitIdle()      // waits for the pen's thread and the app's BLE write queue
 * The pen works on its own thread, as a real link delivers callbacks off the main thread.
 */
package cn.com.melvonex.dmpenserversdk.standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.os.SystemClock
import cn.com.melvonex.dmpenengine.ble.core.AvaBleSender
import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class StandInPen(
    val mac: String,
    @Volatile var battery: Int = 80,
    @Volatile var remainSpace: Int = 90,
    val hwVer: String = "H1.0",
    val swVer: String = "S1.0.0",
    val name: String = "BZY-PEN"
) {
    /**
     * One thread serializes all pen work, so pending and the frame sizing need no locks; as a
     * daemon it never keeps the JVM alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "StandInPen-$mac").apply { isDaemon = true } }

    val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val writeCharacteristic = BluetoothGattCharacteristic(
        WRITE_UUID,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    val notifyCharacteristic = BluetoothGattCharacteristic(
        NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
    )

    init {
        notifyCharacteristic.addDescriptor(
            BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)
        )
        service.addCharacteristic(writeCharacteristic)
        service.addCharacteristic(notifyCharacteristic)
    }

    @Volatile var gatt: BluetoothGatt? = null
        private set
    @Volatile private var appCallback: BluetoothGattCallback? = null
    /**
     * 23 until the app negotiates an MTU; point frames are split to fit the current value.
     */
    @Volatile private var mtu = 23
    @Volatile var connected = false
        private set
    @Volatile var uploadEnabled = false
        private set
    /** Points written while upload is off; sent when the app enables upload. */
    private val pending = ArrayList<PointInfo>()
    /** Command types the app has written, in order. */
    val commands = CopyOnWriteArrayList<Int>()
    /** How many times the app has opened a GATT connection to the pen. */
    @Volatile var connectCount = 0
        private set

    lateinit var device: BluetoothDevice
        private set

    /** Makes the pen discoverable by BLE scans and answerable by connectGatt. */
    fun advertise(): StandInPen {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { onConnectGatt(it) }
        // A single scan result with RSSI -50 is enough for the app's scan to list the pen.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()))
        return this
    }

    /**
     * Runs when the app calls connectGatt. Every connection starts with upload off and the app's
     * callback wrapped.
     */
    private fun onConnectGatt(newGatt: BluetoothGatt) {
        connectCount++
        val shadowGatt = shadowOf(newGatt)
        shadowGatt.addDiscoverableService(service)
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic)
        val app = shadowGatt.gattCallback
        appCallback = app
        gatt = newGatt
        uploadEnabled = false
        // Wrapped so the pen sees the app's writes and connection changes before the app does.
        shadowGatt.setGattCallback(PenSide(app))
        // Connected from the pen's thread, so the app gets its callbacks off the main thread, as
        // on a device.
        executor.execute { newGatt.connect() }
    }

    /** A page-change point for pageCode, then each stroke as pen down, moves, pen up. */
    fun write(pageCode: Int, vararg strokes: List<Pair<Int, Int>>) {
        val points = ArrayList<PointInfo>()
        // The page-change point carries the page code in x, with y 0 and cmd 4.
        points.add(point(pageCode, 0, 4))
        for (stroke in strokes) {
            stroke.forEachIndexed { i, (x, y) ->
                points.add(point(x, y, if (i == 0) 2 else 1))
            }
            val (lastX, lastY) = stroke.last()
            // A one-point stroke gets an extra pen-up point at the same spot; a longer stroke's
            // last move becomes pen up. Example: (100,200),(110,210),(120,220) gives cmds 2,1,3.
            // An empty stroke throws at last().
            if (stroke.size == 1) points.add(point(lastX, lastY, 3)) else points[points.size - 1].cmd = 3
        }
        sendPoints(points)
    }

    /** Sends these points as they are (kept until upload is enabled). */
    fun sendPoints(points: List<PointInfo>) {
        executor.execute {
            pending.addAll(points)
            flushPoints()
        }
    }

    /** Changes the battery level and reports it unsolicited. */
    fun reportBattery(level: Int) {
        battery = level
        executor.execute { notifyApp(StandInPenFrames.batteryFrame(level)) }
    }

    /** The link drops from the pen's side (GATT status 8, connection timeout). */
    fun linkLost() {
        executor.execute {
            // With no connection ever made there is nothing to drop.
            val current = gatt ?: return@execute
            connected = false
            uploadEnabled = false
            // Goes straight to the app's callback, bypassing PenSide, which is why the flags are
            // cleared here.
            appCallback?.onConnectionStateChange(current, 8, BluetoothProfile.STATE_DISCONNECTED)
        }
    }

    /** Waits until the pen's thread and the app's BLE write queue have nothing left to do. */
    fun awaitIdle(timeoutMs: Long = 5000) {
        val end = System.currentTimeMillis() + timeoutMs
        // Three rounds, because a pen reply can make the app queue another write, which queues
        // more pen work.
        repeat(3) {
            while (AvaBleSender.cmdQueue.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
            Thread.sleep(20)
            // At least 1 ms even past the deadline; get throws TimeoutException if the pen's
            // thread is still busy.
            executor.submit {}.get(maxOf(1L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
        }
    }

    fun shutdown() {
        // Queued work is dropped, not run.
        executor.shutdownNow()
    }

    private fun flushPoints() {
        // Points wait in pending until the link is up and the app has enabled upload.
        if (!connected || !uploadEnabled || pending.isEmpty()) return
        for (frame in StandInPenFrames.pointFrames(pending, mtu)) notifyApp(frame)
        pending.clear()
    }

    private fun onCommand(data: ByteArray) {
        val type = StandInPenFrames.type(data)
        // Every command is logged, including types this pen does not answer.
        commands.add(type)
        when (type) {
            StandInPenFrames.CMD_ENABLE_UPLOAD -> {
                uploadEnabled = true
                // The acknowledgement goes out before the held points, so the app sees upload
                // enabled first.
                notifyApp(StandInPenFrames.frame(StandInPenFrames.TYPE_UPLOAD_ENABLED, ByteArray(0)))
                flushPoints()
            }
            StandInPenFrames.CMD_GET_INFO -> {
                val info = BaseInfo()
                info.battery = battery
                info.remain_space = remainSpace
                info.mac = mac
                info.hw_ver = hwVer
                info.sw_ver = swVer
                notifyApp(StandInPenFrames.baseInfoFrame(info))
            }
            StandInPenFrames.CMD_GET_BATTERY -> notifyApp(StandInPenFrames.batteryFrame(battery))
        }
    }

    @Suppress("DEPRECATION")
    private fun notifyApp(frame: ByteArray) {
        // Frames sent without a live connection are lost; only points are held for later.
        val current = gatt ?: return
        if (!connected) return
        // Sent through the deprecated value field, which the app reads in onCharacteristicChanged.
        notifyCharacteristic.value = frame
        appCallback?.onCharacteristicChanged(current, notifyCharacteristic)
    }

    private fun point(x: Int, y: Int, cmd: Int) = PointInfo().also {
        it.x = x
        it.y = y
        it.cmd = cmd
    }

    /** Sits between the shadow GATT and the app's callback to see the app's writes. */
    private inner class PenSide(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Any state other than connected counts as disconnected and turns upload off.
            connected = newState == BluetoothProfile.STATE_CONNECTED
            if (!connected) uploadEnabled = false
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            this@StandInPen.mtu = mtu
            app.onMtuChanged(gatt, mtu, status)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        @Suppress("DEPRECATION")
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(gatt, descriptor, status)

        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (characteristic.uuid == WRITE_UUID) {
                // Copied on the caller's thread, because the characteristic's value is reused by
                // the next write.
                val data = characteristic.value?.clone()
                // Handled on the pen's thread, so its reply reaches the app after this callback
                // returns.
                if (data != null) executor.execute { onCommand(data) }
            }
            app.onCharacteristicWrite(gatt, characteristic, status)
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            app.onCharacteristicRead(gatt, characteristic, status)

        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            app.onCharacteristicChanged(gatt, characteristic)

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(gatt, rssi, status)
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("0000a100-0000-1000-8000-00805f9b34fb")
        val WRITE_UUID: UUID = UUID.fromString("0000a101-0000-1000-8000-00805f9b34fb")
        val NOTIFY_UUID: UUID = UUID.fromString("0000a102-0000-1000-8000-00805f9b34fb")
        /**
         * 0x2902 is the standard Client Characteristic Configuration descriptor the app writes to
         * turn notifications on.
         */
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
