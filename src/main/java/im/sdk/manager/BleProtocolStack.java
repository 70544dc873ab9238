/*
 * Runs a framed send-and-acknowledge protocol over a bound Bluetooth LE service. Outgoing L2
 * packages are wrapped in L1 packages and queued, and one low-priority send thread writes the
 * queue head as 20-byte L0 frames, then keeps it at the head until an ack arrives. Incoming L0
 * frames are rebuilt into L1 packages, checked, acknowledged and handed to L2 listeners, while
 * callers block on ThreadSignaler objects until their frames are written, acked or answered. The
 * pending-ack list, the waiter map keyed by sequence id and the single received-package slot are
 * shared across threads, each under its own monitor. Repeated failed pings, sends or err replies
 * post a message to a handler thread that reconnects and re-requests an access token. init must
 * run before sending, disconnectABKey drains every queue and wakes its waiters, and destroy stops
 * the threads.
 */
package im.sdk.manager;

import app.im.AppContextHolder;
import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnConnectionDisconnectedListener;
import ak.im.blue.intface.OnConnectionSuccessListener;
import ak.im.blue.intface.OnReceiveLogListener;
import ak.im.blue.intface.ScanCallback;
import ak.im.blue.service.BluetoothBleService;
import ak.im.module.BaseABKey;
import ak.im.module.ConnectionDisconnectedException;
import im.utils.ByteUtils;
import im.utils.LockUtils;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.ThreadSignaler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import auth.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import protocol.KeyPackage;
import protocol.L1Header;
import protocol.L1Package;
import protocol.L2Header;
import protocol.L2Package;
import protocol.L2Payload;

import ble.aidl.IBluetoothBleService;
import device.api.DisconnectListener;
import device.api.ExceptionListener;
import device.api.KeyListener;
import device.api.L2PackageListener;
import listener.ReceiveListener;
import listener.SendListener;

/**
 * Used as one process-wide instance from getInstance; the send thread, the handler thread, the
 * timeout threads and the service's disconnect callback all work on the same fields.
 */
public class BleProtocolStack {


    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce one
     * instance.
     */
    private static BleProtocolStack instance;

    /**
     * Created by bindBleService and released in releaseService; a new bind unbinds the previous
     * connection first.
     */
    private ServiceConnection serviceConnection;//连接服务

    /**
     * Null until onServiceConnected fills it; most public calls go through
     * checkBluetoothBleBinder, which binds on demand and may block for up to 1000 ms.
     */
    private IBluetoothBleService bleService;//ble的服务层接口

    /**
     * Holds PendingAckPackage entries for sent data packages still waiting for the central's ack.
     * Entries are added before queueing and removed by a matching ack, by a timed-out
     * waitSendSuccess, or by disconnectABKey. Every access synchronizes on the list itself.
     */
    private List pendingAckPackages = new ArrayList();//已发送没有得到 回执的 L1包

    /**
     * Maps a short sequence id to the ThreadSignaler of a caller blocked in obtainedResults;
     * receiveL1Package wakes the entry with the smallest key. Guarded by mechanismsLock.
     */
    private Map threadMechanisms = new HashMap();//已发送没有处理结果

    /**
     * Holds PreparedL1Package items in FIFO order. The send thread only peeks a normal package, so
     * it stays at the head and is resent until its ack clears the pending entry; ack and err
     * responses are polled as soon as they are taken.
     */
    private ConcurrentLinkedQueue sendQueue = new ConcurrentLinkedQueue();//还没有发送的L1包

    private AccessToken accessToken = new AccessToken();

    /**
     * -1 means nothing has been accepted yet, so the next data package is taken whatever its id;
     * otherwise an id not above this value counts as a repeat and is not dispatched.
     */
    private short lastReceivedSequenceId = -1;//本地最后一个收到的中心端发送的消息的sequenceId

    /**
     * Counter behind nextSequenceId; reset to 0 by init and by disconnectABKey.
     */
    private short sendSequenceId = 0;//用于生成sequenceId

    /**
     * Written only by ReconnectionHandler through setReconnecting and read through isReconnecting,
     * both under reconnectingLock.
     */
    private boolean reconnecting = false; //是否正在重连

    /**
     * Checked by the send loops and by every enqueue path; set by destroy and cleared by init.
     */
    private boolean destroyed = false; //是否像断开

    /**
     * Notified when a ping or notify reply is stored, or when a dispatched data package was
     * consumed by a listener; ping() waits on it through obtainedPingOrNotify.
     */
    private ThreadSignaler pingSignaler = new ThreadSignaler();//用户挂起 ping或者notify包的线程

    /**
     * The send thread in reconnectAndRestart and waitSendSuccess during a reconnect wait here with
     * no timeout; the handler, disconnectABKey and destroy notify it.
     */
    private ThreadSignaler reconnectionSignaler = new ThreadSignaler();//用于挂起重连包通用中的线程的

    private Object pingLock = new Object();

    private Object reconnectingLock = new Object();

    private Object sequenceLock = new Object();

    private Object lastSequenceLock = new Object();

    private Object mechanismsLock = new Object();

    private Object receiveLock = new Object();

    /**
     * Notified each time a complete L1 package is rebuilt, which ends the 3000 ms wait of any
     * RecPackageOutTimeThread early.
     */
    private ThreadSignaler receiveSignaler = new ThreadSignaler();//接收io包时 通过这个挂起 用于发包超时 通知机制的监听

    private KeyListener onKeyListener;

    private OnReceiveLogListener onReceiveLogListener;

    private OnBluetoothClosedListener onBluetoothClosedListener;

    private DisconnectListener onABKeyDisconnectedListener;//用于连接ak钥匙断开后的回调

    /**
     * Non-null only while an L1 package is partly rebuilt; handleFrame treats the next frame as a
     * continuation while it is set.
     */
    private ReceivingFrame receivingFrame;//接收L1

    /**
     * The one slot that obtainedResults reads. Each new in-order data package is stored here
     * before dispatch, and a built-in listener that handles the package clears it again, so that
     * package never reaches obtainedResults.
     */
    private L1Package receivedL1Package;//完整的L1包

    private L1Package pingOrNotifyL1Package;//用于接收ping或者notify的包

    /**
     * Set by receiveL1Package when an err reply names the package at the queue head;
     * checkAckForPackage counts it and sets it back to null.
     */
    private L1Package errL1Package;//收到err包时对应的未回执的L1包

    /**
     * Started once by init and set to null in releaseService after its loop ends, so a later init
     * can start a fresh one.
     */
    private SendThread sendThread;//发送线程

    private ExceptionListener onReconnectionExceptionListener;

    /**
     * Besides the synchronized wrapper, every access also holds the list's own monitor, so
     * listeners registered or removed from other threads wait until a dispatch in progress ends.
     */
    private List l2PackageListeners = Collections.synchronizedList(new ArrayList());//回调监听

    /**
     * Started by startHandlerThread and nulled by quitHandlerThread; reconnectionHandler is
     * created only when the thread is started from the NEW state.
     */
    private HandlerThread handlerThread;//异步处理消息队列线程
    private Handler reconnectionHandler;//用于异步处理消息

    public static synchronized BleProtocolStack getInstance() {
        if (instance == null)
            instance = new BleProtocolStack();
        return instance;
    }

    private BleProtocolStack() {

    }

    /**
     * 异步处理queue中的没有发出的消息
     */
    private class SendThread extends Thread {

        /**
         * Notified by wakeUpSendThread after each enqueue and during destroy; the loop waits on it
         * with no timeout while the queue is empty.
         */
        private ThreadSignaler dataSignaler = new ThreadSignaler();//用于准备数据

        /**
         * The send thread waits up to 2000 ms on this for the head's ack. waitSendSuccess notifies
         * it once the ack has cleared the head's entry, and so do err replies, destroy and a wait
         * that timed out.
         */
        private ThreadSignaler ackSignaler = new ThreadSignaler();//发送数据包需要等到收到响应包

        /**
         * Number of sends of the current head since the last reset. A value above 0 with no
         * pending entry means the head was acked meanwhile; three sends without an ack trigger a
         * reconnect.
         */
        private int sendCount = 0; //已发送消息次数 用于判断是否断开连接

        /**
         * Failed pings in a row; it also serves as the attempt index that stretches each ping
         * timeout.
         */
        private int pingCount = 0; //ping 次数

        /**
         * Err replies counted against the head; three of them trigger a reconnect.
         */
        private int errCount = 0; //已发送err包次数

        /**
         * Guarded by the SendThread monitor. Cleared after a successful ping or an err reply for
         * the head, and set again after each send, so the next package is not preceded by a ping.
         */
        private boolean pingEnabled = true;//是否允许Ping

        public SendThread() {
            super("Ble SendThread");
            this.setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Each pass handles only the queue head: it takes ack and err responses off at once, pings
         * before a normal package, sends it, then waits for its ack and decides whether to
         * reconnect.
         */
        @Override
        public void run() {
            while (!destroyed) {

                // After waking the queue may still be empty, for example when destroy woke the
                // thread; peek then returns null and the loop checks destroyed again.
                if (sendQueue.isEmpty() && !destroyed) { //如果队列为空就等待
                    Log.i(TAG, "SendThread wait");
                    waitForSendData();
                }
                //如果对立不为空 唤醒 发送队列里面的包
                Log.i(TAG, "OutTime mechanism ");


                // peek rather than poll, so a normal package stays queued for resending until it
                // is known to be acked.
                PreparedL1Package head = (PreparedL1Package) sendQueue.peek(); //获取队列第一个元素
                if (head == null) {
                    continue;
                }
                boolean isSendAckOrErrPack = false;
                // Ack responses need no reply, so they leave the queue before sending and are
                // never resent.
                if (L1Package.isL1AckPackage(head.packet)) {
                    sendQueue.poll();//取出第一个
                    isSendAckOrErrPack = true;//发送响应包不需要等待回执
                }
                if (L1Package.isL1ErrPackage(head.packet)) { //如果是 异常包也不需要等待回执
                    sendQueue.poll();
                    isSendAckOrErrPack = true;//发送异常包不需要等待回执
                    Log.i(TAG, "send ther Package is Err Package");
                }
                // Pings repeat until one succeeds, destroy is called or handlePingCount reports
                // the link down; with pingCount as the attempt index the first three waits last
                // 600, 1200 and 1800 ms before the third failure starts a reconnect.
                if (isPingEnabled() && !isSendAckOrErrPack) { //如果允许ping 并且包不是ack或者err,做ping操作的判断
                    while (!destroyed && !ping(pingCount)) { //ping不通时 尝试重新ping中心端
                        if (!handlePingCount()) //检查ping 发送次数,如果返回false，说明已经连接中断,所以跳出循环
                            break;
                    }
                }
                Log.i(TAG, "send number is" + sendCount);
                // sendCount above 0 means this head was sent before; if its pending entry is gone
                // (acked, or dropped by waitSendSuccess) it is removed without sending again.
                if (sendCount > 0 && (findPendingAckPackage(head.packet) == null)) { //如果已经不需要等到回执，直接移除队首

                    removeHeadPack();
                    continue;
                }

                boolean result;

                try {

                    // Normal packages pass true, so after the frames are written the caller
                    // blocked in enqueuePackage is released; ack and err responses pass false and
                    // are not waited on.
                    result = sendL1Package(head, !isSendAckOrErrPack);//如果是响应包或err包,返回成功就行了
                    //如果是正常的包,接下去的要等待回执
                } catch (ConnectInterruptException e) {

                    Log.i(TAG, e.getMessage());

                    // The link dropped between frames; unless a reconnect is already under way, a
                    // full disconnect empties the queue and wakes every waiter, and the next pass
                    // finds the queue empty.
                    if (!isReconnecting()) {//如果不在重连中 断开连接

                        BleProtocolStack.this.disconnectABKey(false);
                    }
                    continue;
                }
                // Counted even when the write failed, so a repeated send of the same head is seen
                // as a retry.
                sendCount++;
                enablePing();//当发送消息结束后 将是否可以ping 标志置位

                // A response leaves nothing to wait for, so the counters are reset before the next
                // head.
                if (isSendAckOrErrPack) { //发送的是回执或err包,所以这里要重置一下计数
                    retset();
                    continue;
                }
                // A refused write or remote error retries the same head on the next pass without
                // running the ack wait or the reconnect check.
                if (!result) { //如果没有发送成功,重新发送
                    continue;
                }

                //经过上面的判断，现在只需要处理的就是正常的非失败的包,这里挂起查看 回执是否超时，没有超时 说明连接还在继续，如果超时，说明 可能要重连
                if (checkAckForPackage(head)) {
                    // true means the head was acked and removed, or an err reply was counted for
                    // it; only err replies feed handleErrCount.
                    handleErrCount();
                } else {
                    // false means the 2000 ms ack wait ran out with the pending entry still
                    // present.
                    handleSendCount();
                }

            }
            // Reached only after destroy, so the service callback, binding and handler thread are
            // released from this thread.
            releaseService();//当退出的时候 释放资源
        }

        /**
         * Zeroes all three counters; called after each head removal and response send, and from
         * resetSendCounters after a disconnect or successful reconnect.
         */
        public void retset() {
            sendCount = 0;
            pingCount = 0;
            errCount = 0;
        }

        /**
         * ping失败次数达到3次时重连
         *
         * @return 是否仍然连接
         */
        private boolean handlePingCount() {

            // For example, a third failed ping leaves pingCount at 3, so the send thread blocks
            // here until the handler finishes the reconnect.
            if (pingCount >= 3) {

                reconnectAndRestart();
                Log.i(TAG, "ping  recon end");
            }

            // A false result ends the ping loop in run, which then tries to send anyway and meets
            // the connection check in sendL1Package.
            return isConnected();
        }

        public void disablePing() {

            synchronized (this) {
                pingEnabled = false;
            }

        }

        public void enablePing() {

            synchronized (this) {
                pingEnabled = true;
            }

        }

        private boolean isPingEnabled() {

            synchronized (this) {
                return pingEnabled;
            }

        }

        /**
         * Returns true while not connected so the ping loop does not spin; the send itself then
         * fails on its own connection check.
         */
        public boolean ping(int tmpI) {

            Log.i(TAG, "ping start");
            if (!isConnected()) {
                Log.i(TAG, "ping in,no is connectioned!");
                return true;
            }
            // The first attempt clears any stale reply; a later attempt accepts a reply that came
            // in after the previous timeout, without sending another ping.
            if (tmpI == 0)
                setPingOrNotifyL1Package(null);
            else {
                L1Package tmpL1PACK = getPingOrNotifyL1Package();
                if (tmpL1PACK != null) {

                    return true;
                }
            }

            // Sent as a bare one-byte L0 frame, not as an L1 package, so it gets no sequence id
            // and no ack.
            sendSingleByteFrame((byte) 0xAF);

            // The timeout grows with the attempt index: index 0 waits 600 ms, 1 waits 1200 ms, 2
            // waits 1800 ms.
            L2Package obtainedPingOrNotify = obtainedPingOrNotify(600 + 600 * tmpI);

            if (obtainedPingOrNotify != null && L2Header.isPingOrNotifyL2Header(obtainedPingOrNotify.getHeader())) {
                disablePing();
                pingCount = 0;

                return true;
            }
            pingCount++;
            Log.i(TAG, "Ping error!");

            return false;
        }

        /**
         * The handler thread may have been quit and nulled by disconnectABKey, so it is started
         * again before the message is posted.
         */
        private void reconnectAndRestart() {

            //创建子线程,阻塞等待指令的结果
            startHandlerThread();

            reconnectionHandler.sendEmptyMessage(MESSAGE_RE_CONNTROLED);

            // Blocks with no timeout until the handler reports success or failure, or until
            // disconnectABKey or destroy notify the reconnection waiters.
            waitForReconnection();//发送线程阻塞等待异步结果
        }

        /**
         * Returns true when the head needs no more waiting for now (acked and removed, or an err
         * reply counted) and false when its ack did not arrive in time.
         */
        boolean checkAckForPackage(PreparedL1Package checkPackage) {
            PendingAckPackage oldPendingACK = findPendingAckPackage(checkPackage.packet);//查看本地是否存在未回执的包
            //如果存在，等待 回执阻塞
            if (oldPendingACK != null) {

                // An err reply for this head counts against it without removing it, so the next
                // pass sends it again.
                if (L1Package.isL1PackageSequenceIdSame(errL1Package, oldPendingACK.packet)) {
                    errCount++; //如果有,而且是对应的err包,增加err包次数
                    errL1Package = null;

                    return true;
                } else {

                    // Ends early when waitSendSuccess reports the ack, when an err reply arrives,
                    // or on disconnect or destroy.
                    waitForAck(2000);

                    oldPendingACK = findPendingAckPackage(checkPackage.packet);
                    //检查超时后 再查看 回执列表中 包是否存在 ,如果还存在 继续向下进行 ,当然前提是 没有断开连接
                    if (oldPendingACK == null) {
                        removeHeadPack();

                        return true;
                    } else {

                        Log.i(TAG, "send no receive to ack!");

                        return false;
                    }
                }
            } else {
                // No pending entry means the ack already arrived before the wait began.
                removeHeadPack();

                return true;
            }
        }

        private void handleErrCount() {
            // For example, the third err reply for the same head makes errCount 3 and blocks the
            // send thread until the reconnect ends.
            if (errCount >= 3) {
                //如果错误次数达到3次 重连
                reconnectAndRestart();
                Log.i(TAG, "err  recon end");
            }
        }

        private void handleSendCount() {
            //如果已经连续发送3次没有收到响应,重新连接
            if (sendCount >= 3) {
                if (!destroyed) {//未正在断开连接
                    reconnectAndRestart();
                    Log.i(TAG, "send  recon end");
                }
            }
        }

        /**
         * Polls whatever is at the head now, which run treats as the package it just handled, and
         * resets the counters for the next one.
         */
        private void removeHeadPack() {

            sendQueue.poll();
            retset();
        }
    }

    /**
     * 按20字节分帧发送L1包
     *
     * @param destPackage 向客户端发送的消息
     * @return
     */
    private boolean sendL1Package(final PreparedL1Package destPackage, boolean fre) throws ConnectInterruptException {


        // A null package, a null packet or a destroyed stack returns true with nothing written.
        if (destPackage == null || destPackage.packet == null || destroyed) {

            Log.e(TAG, "sendL1Package is null! ");
        } else {
            // Worked case: a 45-byte L1 package gives p = 2 full 20-byte frames, then the loop
            // below sends the remaining 5 bytes in a third frame.
            byte[] _byte = destPackage.packet.toByteArray();
            Log.e(TAG, "send L1 package:" + StringUtils.printableBytes(_byte));
            final int length = _byte.length;
            final int p = length / 20;
            // 20字节一包进行发送
            if (!isConnected()) {
                throw new ConnectInterruptException();
            }

            // A refused frame or remote error stops the package part-way and returns false,
            // leaving a partial package at the receiver.
            for (int i = 0; i < p; i++) {
                byte[] tmp = new byte[20];
                System.arraycopy(_byte, i * 20, tmp, 0, 20);
                boolean b = false;

                try {
                    b = bleService.sendL0Frame(tmp);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return b;
                }

                if (b == false) {
                    return b;
                } else {
                    boolean k = isSendAllowed();
                    if (k == false) {
                        throw new ConnectInterruptException();
                    }
                }

            }
            // The final frame is still 20 bytes long with its tail left as zeros; the receiver
            // copies only up to the payload length taken from the header, so the padding is
            // dropped.
            int i = length % 20;
            if (i != 0) {
                byte[] tmp = new byte[20];
                System.arraycopy(_byte, (length - i), tmp, 0, i);
                boolean b = false;
                try {
                    b = bleService.sendL0Frame(tmp);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }

                if (b == false) {

                    return b;
                } else {
                    boolean k = isSendAllowed();
                    if (k == false) {
                        throw new ConnectInterruptException();
                    }
                }

            }
            // isSendAllowed always returns true, so this check never throws.
            boolean k = isSendAllowed();
            if (k == false) {
                throw new ConnectInterruptException();
            }

            // Releases the caller blocked in enqueuePackage once every frame has been handed to
            // the service, before any ack.
            if (fre) {//需要通知主线程消息发送
                sureNotifyAllThread(destPackage.getThreadMechanism());

                Log.e(TAG, "preparedL1Package.mThreadMechanism notify" + destPackage.getThreadMechanism());
            }
        }

        return true;
    }

    /**
     * Always returns true, so none of the send-side checks that call it stop a send.
     */
    private boolean isSendAllowed() {
        return true;
    }


    /**
     * Always returns true, so the receive paths that consult it always go on.
     */
    private boolean isReceiveAllowed() {
        return true;
    }

    public void setOnReconnectionExceptionListener(ExceptionListener listener) {
        // The listener is stored whether or not the service is bound yet.
        this.onReconnectionExceptionListener = listener;
    }

    /**
     * The key listener set here is called by keyL2PackageListener with the first byte of a
     * received key value.
     */
    public void setOnKeyListener(KeyListener onKeyListener) {

        this.onKeyListener = onKeyListener;
    }

    /**
     * 中心端主动发送的ping或notify包的序列号
     */
    private static final short REC_MES_SEQ = -32767;

    /**
     * Entry point for each L0 frame from the service; it rebuilds one L1 package at a time, and
     * while receivingFrame is set every frame is treated as a continuation.
     */
    public void handleFrame(byte[] data) {

        if (data == null) {
            return;
        }

        // With no package in progress, the frame must start one: at least 8 bytes with a valid L1
        // header, or it is dropped without reply.
        if (this.receivingFrame == null) {
            //如果这个包是第一个包 提取 L1包头 建立缓存
            boolean b = data.length >= 8 && L1Header.ValidationL1Header(data);
            if (b) {

                this.receivingFrame = new ReceivingFrame();
                this.receivingFrame.header = L1Header.parseL1Header(data);

                // The payload length is read as a signed short, so lengths above 32767 come out
                // negative and the frame is rejected.
                short ni = ByteUtils.ByteArrayToshort(this.receivingFrame.header.getPayloadLength());

                if (ni < 0) {
                    Log.e(TAG, "invalid L1 payload length:" + ni);
                    this.receivingFrame = null;
                    return;
                }

                // Worked case: payload length 30 gives a 30-byte buffer; the first frame adds its
                // 12 bytes after the header and the second adds only 18 of its 20 bytes.
                this.receivingFrame.buffer = new byte[ni];

                this.receivingFrame.position = 0;

                this.addL0Frame(data, true);
            }
        } else {
            this.addL0Frame(data, false);
        }

    }

    /**
     * b marks the first frame of a package, whose first 8 bytes are the L1 header and are skipped.
     */
    public void addL0Frame(byte[] data, boolean b) {

        if (this.receivingFrame == null) {
            return;
        }

        if (!isReceiveAllowed()) {

            return;
        }

        int len = data.length;

        int si;
        if (b) {
            si = 8;

            len = data.length - 8;

        } else {
            si = 0;

        }

        // Only a first frame shorter than its 8-byte header can leave len negative; such a frame
        // adds nothing.
        if (len < 0) {
            return;
        }


        {
            // Clamps the copy to the space left, which drops the zero padding of the final frame.
            if ((receivingFrame.position + len) > receivingFrame.buffer.length) {
                len = receivingFrame.buffer.length - receivingFrame.position;
            }
            System.arraycopy(data, si, this.receivingFrame.buffer, this.receivingFrame.position, len);
            this.receivingFrame.position += len;

        }

        // A complete package is processed first, then the in-progress frame is cleared and any
        // timeout thread waiting on receiveSignaler is woken.
        if (this.receivingFrame.isFullyReceived()) {
            L1Package p = this.receivingFrame.buildL1Package();

            this.receiveL1Package(p, false);

            this.receivingFrame = null;

            receiveSignaler.notifyThread();

            Log.d(TAG, "L1 package recv succ!");
        } else {

                    // The timeout thread starts only with the first frame of a package that did
                    // not fit in one frame, so each package gets at most one.
                    if (b){
                        new RecPackageOutTimeThread(this.receivingFrame).start();

                    }

            Log.d(TAG, "L1 package recv more...");
        }
    }

    /**
     * 创建线程 检查 接收包 是否超时
     */
    private class RecPackageOutTimeThread extends Thread {


        /**
         * The frame being watched; it is compared with receivingFrame later so a newer package is
         * left alone.
         */
        private ReceivingFrame frame;

        public RecPackageOutTimeThread(ReceivingFrame r) {
            super("RecPackageOutTimeThread");
            this.frame = r;
        }

        @Override
        public void run() {
            Log.i(TAG, "RecPackageOutTimeThread");

            {
                // A package completed before the thread ran needs no timeout.
                if (frame.isFullyReceived())
                    return;
            }


            // Any completed package ends this wait early, not only the watched one, and the check
            // below then decides.
            receiveSignaler.threadWait(3000);


            {
                // Still incomplete: the partial package, with unfilled bytes left zero, is passed
                // with source true so receiveL1Package answers with an err package instead of
                // dispatching it.
                if (!frame.isFullyReceived()) {

                    receiveL1Package(frame.buildL1Package(), true);
                    if (receivingFrame == frame) {
                        receivingFrame = null;
                    }
                    Log.e(TAG, "rec L1package outtime!");
                }
            }


        }
    }


    /**
     * 判断是否连接成功
     *
     * @return 当已连接ABKey并连接成功后, 返回true.
     */
    public boolean isConnected() {
        // Binding on demand may block up to 1000 ms; an unbound service or a remote error counts
        // as not connected.
        if (!checkBluetoothBleBinder())
            return false;
        boolean res = false;
        try {

            res = bleService.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Same binding and error handling as isConnected, asking the service whether a connection is
     * under way.
     */
    public boolean isConnecting() {
        if (!checkBluetoothBleBinder())
            return false;
        boolean res = false;
        try {

            res = bleService.isConnecting();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Delegates to the access token, which a successful reconnect renews and disconnectABKey
     * invalidates.
     */
    public boolean isCanAccess() {
        if (accessToken == null) {
            return false;
        } else {
            return accessToken.isEffective();
        }
    }

    /**
     * Binds on demand; false when the service is unavailable or the remote call fails.
     */
    public boolean openConnection(String mac_address) {

        if (!checkBluetoothBleBinder())
            return false;

        try {
            return bleService.openConnection(mac_address);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Ignores the result of the bind attempt and checks bleService directly, so the call is
     * skipped when binding did not finish.
     */
    public void permissionSupport() {

        try {

            checkBluetoothBleBinder();

            if (bleService != null) {

                bleService.permissionSupport();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * The scan callback goes straight to the service; nothing happens when the service could not
     * be bound.
     */
    public void startScan(ScanCallback scanCallback) {

        checkBluetoothBleBinder();
        if (bleService != null) {
            try {
                bleService.startScan(scanCallback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopScan() {
        checkBluetoothBleBinder();
        if (bleService != null) {
            try {
                bleService.stopScan();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Resets the receive and send sequence state and registers the two built-in listeners; destroy
     * removes all listeners again.
     */
    public void init() {

        this.destroyed = false;
        this.setLastReceivedSequenceId((short) -1);
        this.sendSequenceId = 0; //前端的发送序列重置0

        addOnReceiveL2PackageListener(this.keyL2PackageListener);
        addOnReceiveL2PackageListener(this.logL2PackageListener);
        // A send thread left over from before destroy stays referenced until its loop ends and
        // releaseService nulls it, so init then skips creating a new one.
        if (sendThread == null) {
            sendThread = new SendThread();
            sendThread.start();
        }


        startHandlerThread();

    }

    /**
     * A HandlerThread can start only once, so a new one is built after quitHandlerThread nulls the
     * old; getLooper waits until the started thread has its looper ready.
     */
    private void startHandlerThread() {

        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("BleProtocolStack HandlerThread");
        }

        if (handlerThread != null && handlerThread.getState() == Thread.State.NEW) {

            handlerThread.start();

            reconnectionHandler = new ReconnectionHandler(handlerThread.getLooper());
        }
    }

    /**
     * Quitting the looper discards queued reconnect messages; both references are nulled so the
     * next startHandlerThread builds a fresh thread.
     */
    private void quitHandlerThread() {
        if (handlerThread != null) {

            try {
                handlerThread.getLooper().quit();

            } catch (Exception e) {
            }
        }
        handlerThread = null;
        reconnectionHandler = null;

    }

    /**
     * Interrupting cuts short the 500 ms startup sleep of SeparateSendThread; its loop then stops
     * once destroyed is true or the package is cleared.
     */
    private void interruptSeparateSendThread() {
        if (separateSendThread != null) {
            try {
                separateSendThread.interrupt();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Called from the send thread as its loop ends; unbinding and nulling sendThread let a later
     * init bind and start again.
     */
    private void releaseService() {

        if (bleService != null) {
            try {
                bleService.setOnDisconnectedListener(null);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            bleService = null;
        }

        if (serviceConnection != null) {

            AppContextHolder.get().unbindService(serviceConnection);

            serviceConnection = null;
        }

        if (handlerThread != null) {

            try {
                handlerThread.interrupt();

            } catch (Exception e) {
            }

        }

        sendThread = null;

    }

    /**
     * destroyed is set before any waiter is woken, so each released thread sees it and leaves its
     * loop.
     */
    public void destroy() {

        Log.i(TAG, "destroy");
        destroyed = true;

        quitHandlerThread();
        interruptSeparateSendThread();

        notifyReconnectionWaiters();
        notifyAckWaiters();

        // Lets the send thread leave its data wait, reach the loop check and call releaseService.
        wakeUpSendThread();

        removeAllOnReceiveL2PackageListener();

    }


    /**
     * 结束本次秘钥有效结束
     */
    public void disconnectABKey(boolean endid) {

        // endid is true when the service itself reported the drop, so the service is not asked to
        // disconnect again.
        Log.i(TAG, "disconnectABKey");

        // Dropping the handler thread discards any reconnect message still queued.
        quitHandlerThread();


       {

            if (bleService != null && !endid) {

                try {
                    Log.e("BluetoothBleService", "disconnectABKey");
                    bleService.disconnectConnection();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each clear step also notifies the threads blocked on those items, so no caller stays
        // blocked on a package that can no longer be sent or answered.
        clearSendQueue();
        clearPendingAckPackages();
        clearThreadMechanisms();
        notifyReconnectionWaiters();


        resetSendCounters();

        // The token must be renewed through a new authorization before access is allowed again.
        accessToken.invalidation();

        sendSequenceId = 0;

        // Clearing the received slot and errL1Package, and setting the last id back to -1 below,
        // makes the next session start with no carried-over receive state.
        cleanUpReceiveL1Package();

        errL1Package = null;

        authPackage = null;

        setLastReceivedSequenceId((short) -1);


    }



    /**
     * 发送给中心端的秘钥 与生成的秘钥
     */
    public byte[] getAccessPassword() {
        // Returns the key value kept in the access token, set by parseKn after a successful
        // authorization.
        return accessToken.getKn();
    }

    /**
     * IO接收函数	主要对L1进行组包解析  验证  分发
     *
     * @param inPackage
     * @param source
     */
    public void receiveL1Package(L1Package inPackage, boolean source) {

        // Handles every rebuilt or timed-out L1 package: acks and err replies update the send
        // side, ping or notify packages go to the ping waiter, and data packages are acked,
        // checked for repeats and dispatched.
        Log.i(TAG, " receive 11 " + StringUtils.getHexString(inPackage.toByteArray()));

        // source is true for a timed-out partial package; it and any package failing validation
        // get an err reply with the same sequence id and go no further.
        if (source || !L1Package.validationL1Package(inPackage)) {
            //P1 端处理错误的包回复err
            sendResponsePackage(L1Package.createErrPackage(inPackage.getHeader().getSequenceId())); //IO错误

            Log.e(TAG, "problem package:" + StringUtils.getHexString(inPackage.toByteArray()));

            return;
        }

        if (!isReceiveAllowed()) {

            return;
        }

        // An ack removes the matching pending entry whatever the queue holds, so the send thread's
        // next check finds it gone.
        if (L1Package.isL1AckPackage(inPackage)) {

            PendingAckPackage pack = findPendingAckPackageBySequenceId(inPackage.getHeader().getSequenceId()); // 表示已经由中心端接收到,返回了序列号

            if (pack != null) {

                Log.i(TAG, "isL1AckPackage 1");
                // The head is read before the entry is removed, for the comparison below.
                PreparedL1Package itmm = (PreparedL1Package) sendQueue.peek();
                synchronized (pendingAckPackages) {
                    pendingAckPackages.remove(pack);
                }
                Log.i(TAG, "isL1AckPackage 2");
                // Waiters are woken only for the queue head or for the authorization package sent
                // outside the queue; other acks only drop their entry.
                if (itmm == null || !L1Package.isL1PackageSequenceIdSame(itmm.packet, pack.packet)) {
                    PreparedL1Package auth = this.authPackage;
                    if (auth == null || !L1Package.isL1PackageSequenceIdSame(auth.packet, pack.packet)) {
                        Log.i(TAG, "peek iq is" + (itmm != null ? Arrays.toString(itmm.packet.getHeader().getSequenceId()) : null));
                        return;
                    }
                }

                Log.i(TAG, "isL1AckPackage 3");
                // Wakes the caller in waitSendSuccess, which in turn wakes the send thread's ack
                // wait.
                sureNotifyAllThread(pack.getThreadMechanism());//不但唤醒发送线程还要唤醒处理结果的线程


                Log.i(TAG, "isL1AckPackage 4");
            }
            return;
        } else if (L1Package.isL1ErrPackage(inPackage)) { //验证是否是 err包


            PendingAckPackage pack = findPendingAckPackageBySequenceId(inPackage.getHeader().getSequenceId());

            // During a reconnect an err reply just ends the ack wait early, which makes
            // SeparateSendThread resend the authorization package.
            if (isReconnecting()) {
                notifyAckWaiters();

            } else if (pack != null) { //说明找到一个未回执的包,判断是否是队首的包

                PreparedL1Package itmm = (PreparedL1Package) sendQueue.peek();

                boolean result = itmm != null && L1Package.isL1PackageSequenceIdSame(pack.packet, itmm.packet);

                // Only an err reply for the queue head is recorded; one for any other package is
                // logged and ignored.
                if (result) {
                    errL1Package = pack.packet;

                    notifyAckWaiters(); //唤醒发送线程

                    if (itmm != null) {
                        disablePing();
                    }

                } else {

                    Log.e(TAG, "pack.mL1Package " + Arrays.toString(pack.packet.getHeader().getSequenceId()));
                }
            }
            return;
        }

        // Only data packages reach this point.
        short p = ByteUtils.ByteArrayToshort(inPackage.getHeader().getSequenceId());
        Log.e(TAG, " shortSequenceId is " + p);
        Log.e(TAG, " last seq is " + getLastReceivedSequenceId());

        byte[] payload = inPackage.getPayload();

        // Packages with this fixed id carry ping or notify traffic from the central; they are
        // stored for the ping waiter, never acked and never dispatched, and ones with another L2
        // header are dropped.
        if (p == REC_MES_SEQ) {

            L2Package gpsInPackage = L2Package.parseL2Package(payload);
            L2Header header = gpsInPackage.getHeader();

            boolean result = L2Header.isPingOrNotifyL2Header(header);

            if (result == true) {

                synchronized (pingLock) {


                    setPingOrNotifyL1Package(inPackage);
                    sureNotifyAllThread(pingSignaler);

                }
            }

            return;
        }

        //用于回传给中心端
        sendResponsePackage(L1Package.createAckPackage(inPackage.getHeader().getSequenceId())); //正常回执 ,反正是发出去 发出去失败的,在 后期处理

        {
            // For example, with last id 5 an incoming 5 or 3 is dropped and 6 is accepted; -1
            // accepts any id.
            if ((getLastReceivedSequenceId() >= p) && getLastReceivedSequenceId() != -1) {
                return;
            }
        }

        // Stored before dispatch so a built-in listener that handles the package can clear it.
        synchronized (receiveLock) {
            this.receivedL1Package = inPackage;
        }

        setLastReceivedSequenceId(p);

        dispatchL2Package(inPackage);

        boolean isNull;

        synchronized (receiveLock) {
            isNull = isReceivedL1PackageEmpty();
        }

        if (isNull) {

            notifyPingReceived();

            Log.i(TAG, "right package.");

        } else {

            ThreadSignaler m = null;

            try {
                // With no caller waiting the package stays in the slot, and a later
                // obtainedResults finds it and skips its wait.
                m = getFirstThreadMechanism();
            } catch (NoSendObtainedResultsException e) {
                Log.e(TAG, "" + e.getMessage());
            }

            if (m != null) {
                m.notifyThread();
            } else {
                Log.e(TAG, "mThreadMechanisms not mechanism .");
            }

            Log.i(TAG, "right package.");
        }

    }

    /**
     * 保存收到的ping 或者 notify 包
     *
     * @param inPackage
     */
    public void setPingOrNotifyL1Package(L1Package inPackage) {

        synchronized (pingLock) {
            pingOrNotifyL1Package = inPackage;
        }
    }

    public L1Package getPingOrNotifyL1Package() {

        synchronized (pingLock) {
            return pingOrNotifyL1Package;
        }
    }

    /**
     * Returns at once when a reply is already stored, or waits up to waitTime ms; the reply is
     * cleared after parsing so each one is used once, and null means none came.
     */
    public L2Package obtainedPingOrNotify(long waitTime) {

        L1Package inPackage;

        L1Package tmpPackage = getPingOrNotifyL1Package();

        if (tmpPackage == null) {

            pingSignaler.threadWait(waitTime); //是否超时,根据是否有返回值来定
            inPackage = getPingOrNotifyL1Package();
        } else {

            inPackage = getPingOrNotifyL1Package();
        }

        L2Package gpsInPackage = null;

        if (inPackage != null) {
            gpsInPackage = L2Package.parseL2Package(inPackage.getPayload());

            setPingOrNotifyL1Package(null);

        } else {
            Log.e(TAG, "obtainedPingOrNotify error");
        }

        return gpsInPackage;
    }






    /**
     * 收到消息后 保存序列
     *
     * @param p
     */
    private void setLastReceivedSequenceId(short p) {

        synchronized (lastSequenceLock) {
            // An incoming id of Short.MAX_VALUE is stored as 0, so the following id 1 is not
            // taken for a repeat.
            if (Short.MAX_VALUE <= p) {
                this.lastReceivedSequenceId = 0;
            } else {
                this.lastReceivedSequenceId = p;
            }
        }

    }

    /**
     * Read under the same lock as the setter, so a repeat check never sees a half-written value.
     */
    private short getLastReceivedSequenceId() {
        synchronized (lastSequenceLock) {
            return lastReceivedSequenceId;
        }
    }

    /**
     * 注册一个接收L2包监听器
     *
     * @param listener      ABKey 接收到中心端发送的 L2包时回调
     */
    public void addOnReceiveL2PackageListener(L2PackageListener listener) {
        // Null listeners are ignored; the same listener can be added twice and is then called
        // twice.
        synchronized (l2PackageListeners) {
            if (listener != null) {
                l2PackageListeners.add(listener);
            }
        }

    }

    /**
     * 移除
     *
     * @param listener
     */
    public void removeOnReceiveL2PackageListener(L2PackageListener listener) {
        synchronized (l2PackageListeners) {
            if (listener != null) {
                l2PackageListeners.remove(listener);
            }
        }

    }

    public void removeAllOnReceiveL2PackageListener() {
        synchronized (l2PackageListeners) {
            l2PackageListeners.clear();
        }

    }

    /**
     * Listeners run on the thread that delivered the frame, in registration order, all sharing one
     * parsed L2Package; nothing is parsed when no listener is registered.
     */
    private void dispatchL2Package(L1Package inL1Package) {
        synchronized (l2PackageListeners) {

            if (!l2PackageListeners.isEmpty()) {
                L2Package l2Package = L2Package.parseL2Package(inL1Package.getPayload());
                for (Object d : l2PackageListeners) {
                    L2PackageListener listener = (L2PackageListener) d;

                    listener.onReceiveL2Package(l2Package);
                }
            }
        }

    }

    /**
     * 处理结果等待
     */
    public static class NoSendObtainedResultsException extends Exception {

        /**
         * Thrown by getFirstThreadMechanism when no caller waits for a result; receiveL1Package
         * only logs it.
         */
        public NoSendObtainedResultsException() {
            super("NoSendObtainedResultsException");
        }

    }

    /**
     * 取序列号最小的等待处理结果的线程机制
     *
     * @return
     */
    private ThreadSignaler getFirstThreadMechanism() throws NoSendObtainedResultsException {

        // The keys are Short values sorted in ascending order; with waiters for ids 3 and 7 the
        // one for 3 is woken, whichever request the package answers.
        synchronized (mechanismsLock) {
            if (threadMechanisms.isEmpty()) {
                throw new NoSendObtainedResultsException();
            } else {
                Object[] keyData = this.threadMechanisms.keySet().toArray();
                Arrays.sort(keyData);
                Object key = keyData[0];
                Log.i(TAG, "ThreadMechanism is " + key);
                return (ThreadSignaler) this.threadMechanisms.get(key);
            }
        }

    }

    /**
     * 是否还没有收到完整的L1包
     *
     * @return
     */
    private boolean isReceivedL1PackageEmpty() {

        // Takes receiveLock again, which is reentrant for callers already holding it.
        synchronized (receiveLock) {

            boolean result = (receivedL1Package == null);

            return result;
        }

    }

    /**
     * Lets any in-order data package that a listener consumed count as proof to a waiting ping
     * that the link is alive.
     */
    private void notifyPingReceived() {

        synchronized (pingLock) {

            L1Package packageinfo = L1Package.createPingPackage();
            setPingOrNotifyL1Package(packageinfo);
            sureNotifyAllThread(pingSignaler);
        }

    }

    /**
     * 用于输出过程
     *
     * @param p
     * @throws ConnectionDisconnectedException
     */
    public boolean waitSendSuccess(byte[] p) throws ConnectionDisconnectedException {

        // Waits up to 12000 ms and may wait for a reconnect and retry once.
        return waitSendSuccess(p, 12000, true);
    }

    /**
     * 等待发送的包收到回执, 超时 由 sendThread 线程来判断
     */
    public boolean waitSendSuccess(byte[] sequenceId, long time, boolean flag) throws ConnectionDisconnectedException {

        // A null id (sendL2Package returns null when it does not queue) is reported as success.
        if (sequenceId == null) {
            return true;
        }

        // No pending entry means the ack already came or the package was never registered, so the
        // send thread is woken and true is returned.
        PendingAckPackage pack = findPendingAckPackageBySequenceId(sequenceId);

        if (pack != null) {
            Log.d(TAG, "waitSendSuccess wait");

            ThreadSignaler threadMechanism = pack.getThreadMechanism();
            // Ended by an ack for this package when it is the queue head or the authorization
            // package, or by disconnectABKey clearing the pending list.
            threadMechanism.threadWait(time);

            PendingAckPackage pack2 = findPendingAckPackageBySequenceId(sequenceId);

            // The ack removed the entry; if the package still heads the queue the send thread is
            // woken so it skips the rest of its 2000 ms wait.
            if (pack2 == null) {

                PreparedL1Package it = (PreparedL1Package) sendQueue.peek();

                if (it != null && L1Package.isL1PackageSequenceIdSame(it.packet, pack.packet)) {

                    notifyAckWaiters();

                } else {

                    Log.d(TAG, "waitSendSuccess end ok no notify!" + it);
                }


                return true;
            }

            // With flag set and a reconnect under way, the call waits for the reconnect, then
            // retries once with 6000 ms and flag false so it cannot recurse again.
            if (flag && isReconnecting()) {
                Log.i(TAG, "wait reconing end !");
                waitForReconnection();

                boolean b = isConnected();

                if (!b) {
                    throw new ConnectionDisconnectedException();
                }

                return waitSendSuccess(sequenceId, 6000, false);
            } else {

                // Timed out: the package is taken off the head only if it is that exact object,
                // and its pending entry is dropped, so it is never resent.
                PreparedL1Package it = (PreparedL1Package) sendQueue.peek();

                boolean result;

                if (it != null) {
                    result = (it.packet == pack.packet);

                    if (result) {
                        sendQueue.poll();

                        notifyAckWaiters();
                    }
                }


                synchronized (pendingAckPackages) {
                    pendingAckPackages.remove(pack);
                }
                Log.d(TAG, "waitSendSuccess err end " + pack.getThreadMechanism());

                boolean b = isConnected();

                if (!b) {
                    throw new ConnectionDisconnectedException();
                }
                // false with a live link means the package went unacked; a dead link throws
                // instead.
                return false;
            }

        } else {

            notifyAckWaiters();
            Log.d(TAG, "waitSendSuccess ok");

            return true;
        }

    }

    /**
     * After a reconnect, adds the new access-token key package to the L2 payload of every queued
     * data package in place, so resends carry the new token.
     */
    private void addAccessTokenToQueue() {

        KeyPackage accessTokenKeyPackage;
        try {
            accessTokenKeyPackage = createAccessTokenKeyPackage();
        } catch (BaseABKey.NotAccessException e) {
            e.printStackTrace();
            return;
        }


        Iterator iterator = sendQueue.iterator();

        while (iterator.hasNext()) {


            boolean result;

            try {
                PreparedL1Package pre = (PreparedL1Package) iterator.next();


                // Ack and err responses carry no L2 payload to change.
                result = L1Package.isL1AckPackage(pre.packet);
                if (result) {
                    continue;
                }
                result = L1Package.isL1ErrPackage(pre.packet);
                if (result) {
                    continue;
                }

                // Any package whose payload cannot be parsed or rebuilt is left unchanged, because
                // the exception is ignored.
                L2Package parseL2Package = L2Package.parseL2Package(pre.packet.getPayload());

                L2Payload payload = L2Payload.parseL2Payload(parseL2Package.getPayload());
                //添加令牌代替秘钥中心令牌
                payload.addKeyPackage(accessTokenKeyPackage);

                parseL2Package.setPayload(payload.toByteArray());
                //datapack 不但有payload 还有 header
                pre.packet.setPayload(parseL2Package.toByteArray());

            } catch (Exception e) {

            }
        }

    }

    public L2Package obtainedResults() throws ConnectionDisconnectedException {
        // Uses ByteUtils.intToByteArray(-1) as the key, for a caller that has no sequence id.
        return obtainedResults(ByteUtils.intToByteArray(-1));
    }

    /**
     * 判断是否处于重连状态
     *
     * @return 当正处于重连尝试中返回true. 当没有处于重连尝试中返回false.
     */
    public boolean isReconnectioning() {
        // Public read of the reconnect flag, taken under reconnectingLock.
        return isReconnecting();
    }


    private boolean isReconnecting() {
        synchronized (reconnectingLock) {
            return reconnecting;
        }

    }

    /**
     * 等待并返回指定序列号的处理结果
     */
    public L2Package obtainedResults(byte[] sequenceId)
            throws ConnectionDisconnectedException {

        // A fresh signaler is registered under the request's short id so receiveL1Package can find
        // and wake it; a second call with the same id replaces the first.
        ThreadSignaler threadMechanism = new ThreadSignaler();

        //加同步锁 ,因为发送前面是同步的 所以 同时也就是等到的 消息只有一个
        short shortSq = ByteUtils.ByteArrayToshort(sequenceId);
        synchronized (mechanismsLock) {
            threadMechanisms.put(shortSq, threadMechanism);       //保存处理超时 处理结果线程
        }
        Log.i(TAG, "mThreadMechanisms key is " + shortSq);
        // A result already waiting in the slot skips the 3500 ms wait.
        boolean isEmpty = isReceivedL1PackageEmpty();

        if (isEmpty) {
            //该位置的阻塞机制有 线程阻塞等待 接收程序通知机制, 超时通知机制(接收程序的)
            threadMechanism.threadWait(3500);
        } else {
            Log.i(TAG, "mReceiveL1Package not null wait end!");
        }
        // Whatever package the slot holds is taken, not checked against the requested id.
        L1Package destPackage = null;
        synchronized (receiveLock) {
            destPackage = this.receivedL1Package;
        }
        //返回处理结果 还要从数据结构中移除
        synchronized (mechanismsLock) {
            // Removed on every path, so a late package wakes nobody and stays in the slot.
            threadMechanisms.remove(shortSq);
        }
        L2Package gpsPackage = null;

        if (destPackage != null) {
            // The slot is emptied so the same package is not returned twice.
            cleanUpReceiveL1Package();
            gpsPackage = L2Package.parseL2Package(destPackage.getPayload());
        } else {
            // No package with a live link returns null; a dead link throws
            // ConnectionDisconnectedException.
            boolean b = isConnected();
            if (!b) {
                throw new ConnectionDisconnectedException();
            }
        }

        Log.i(TAG, "obtainedResults  end");
        return gpsPackage;
    }

    /**
     * Ids run from 1 to 32767 and never reach 0 or a negative value: after 32767 the counter
     * resets to 0 and the increment gives 1.
     */
    public short nextSequenceId() {

        short shortSeq = 0;
        synchronized (sequenceLock) {
            if (Short.MAX_VALUE == sendSequenceId) {
                sendSequenceId = 0;
            }
            shortSeq = ++sendSequenceId;
        }

        return shortSeq;
    }

    /**
     * Notifies twice, 1 ms apart, so a thread that reaches its wait within that millisecond still
     * gets a wake-up.
     */
    public void sureNotifyAllThread(ThreadSignaler threadMechanism) {

        threadMechanism.notifyAllThread();

        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        threadMechanism.notifyAllThread();
    }

    /**
     * 是否已经授权?
     *
     * @return
     */
    public boolean accessAuthentication() {
        return accessToken.accessAuthentication();
    }

    public KeyPackage createAccessTokenKeyPackage() throws BaseABKey.NotAccessException {

        return accessToken.createAccessTokenKeyPackage();
    }

    /**
     * 将L2包发送给中心端 可以等待 处理结果
     */
    public byte[] sendL2Package(final L2Package outPackage) {

        //判断包的长度限制
        boolean resu = L1Package.checkPayloadLength(outPackage);
        // Returns null without queueing when the payload is too long, the stack is destroyed or
        // the link is down.
        if (resu == false) {
            return null;
        }
        if (destroyed) {
            return null; //判断连接状态 情况的返回 null
        }
        boolean b = isConnected();
        if (!b) {
            return null;
        }
        L1Package receiver = L1Package.createPackage(outPackage);
        PreparedL1Package preparedL1Package = new PreparedL1Package(
                receiver);

        // Blocks until the send thread has written the frames, for up to 10000 ms; the ack is
        // waited for separately.
        sendPreparedPackage(preparedL1Package);

        // The id to pass to waitSendSuccess and obtainedResults.
        return receiver.getHeader().getSequenceId();
    }

    /**
     * A queued L1 package plus the signaler that releases its sender once the frames are written
     * or the queue is cleared.
     */
    private class PreparedL1Package {
        private L1Package packet;
        /**
         * Notified by sendL1Package after the last frame and by clearSendQueue; only
         * enqueuePackage waits on it.
         */
        private ThreadSignaler threadMechanism = new ThreadSignaler();//响应包需要等待回执

        public PreparedL1Package(L1Package pack) {
            this.packet = pack;
        }

        public ThreadSignaler getThreadMechanism() {
            return threadMechanism;
        }


        @Override
        public String toString() {
            return (""
                    + packet != null ? Arrays
                    .toString(packet.getHeader().getSequenceId())
                    : "");
        }
    }

    /**
     * Drops null packages and sends nothing when destroyed or disconnected, before any queueing.
     */
    private void sendPreparedPackage(PreparedL1Package preparedL1Package) {

        if (preparedL1Package == null || preparedL1Package.packet == null
                || destroyed) {
            return;
        }
        if (!isConnected()) {
            return;
        }
        sendAndWait(preparedL1Package);

    }

    private void sendAndWait(PreparedL1Package preparedPacket) {

        // false makes this a normal package: it gets a pending-ack entry and the caller waits for
        // its frames to be written.
        enqueuePackage(preparedPacket, false);
    } //false 表示等待回执

    /**
     * yes is true for ack and err responses: they get no pending entry and no wait, only an extra
     * wake-up of the send thread.
     */
    private void enqueuePackage(PreparedL1Package preparedPacket, boolean yes) {
        if (destroyed) {
            return;
        }
        if (!isConnected()) {
            return;
        }

        if (!yes) {
            // Registered before queueing so an ack arriving right after the send can find the
            // entry.
            addPendingAckPackage(preparedPacket.packet);
        }

        sendQueue.add(preparedPacket);

        wakeUpSendThread();
        if (yes) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wakeUpSendThread();
        }

        if (!yes) {

            // No entry means addPendingAckPackage skipped it or the ack already removed it, so
            // there is nothing left to wait for.
            PendingAckPackage pack = findPendingAckPackage(preparedPacket.packet);
            if (pack == null) {
                Log.i(TAG, "rec ack not wait!");
                return;
            }
        }

        if (!yes) {

            Log.e(TAG, "preparedL1Package.mThreadMechanism" + preparedPacket.getThreadMechanism());

            {

                // Waits up to 10000 ms for the frames to be written or the queue to be cleared.
                preparedPacket.getThreadMechanism().threadWait(10000);
            }

            Log.e(TAG, "isWait 2");
        }
    }

    /**
     * 添加回执队列 ,用于发送 回执响应
     *
     * @param outPackage
     */
    private void sendResponsePackage(final L1Package outPackage) {
        // Each response is queued on its own new thread, so the receive path does not wait on the
        // connection checks in enqueuePackage; it joins the tail of the FIFO queue behind any
        // package waiting for its ack.
        new Thread() {
            @Override
            public void run() {
                PreparedL1Package preparedL1Package = new PreparedL1Package(
                        outPackage);
                enqueuePackage(preparedL1Package, true);
            }
        }.start();
    }

    /**
     * One sent data package awaiting its ack; its signaler is what waitSendSuccess waits on.
     */
    public static class PendingAckPackage {

        private L1Package packet;

        private ThreadSignaler threadMechanism = new ThreadSignaler();

        public PendingAckPackage(L1Package pack) {
            this.packet = pack;
        }

        public ThreadSignaler getThreadMechanism() {
            return threadMechanism;
        }
    }

    /**
     * Matches on the content of the sequence id bytes and returns the first entry found, or null
     * for a null id.
     */
    private PendingAckPackage findPendingAckPackageBySequenceId(byte[] packetSequence) {
        if (packetSequence == null) {
            return null;
        }

        synchronized (pendingAckPackages) {
            int arrayListSize = pendingAckPackages.size();

            for (int i = 0; i < arrayListSize; i++) {
                PendingAckPackage pack = (PendingAckPackage) pendingAckPackages
                        .get(i);
                byte[] s = pack.packet.getHeader().getSequenceId();
                if (Arrays.equals(s, packetSequence)) {
                    return pack;
                }
            }
        }

        return null;
    }

    /**
     * Matches by L1Package.equals and returns null for a null package.
     */
    private PendingAckPackage findPendingAckPackage(L1Package outPackage) {
        if (outPackage == null) {
            return null;
        }

        synchronized (pendingAckPackages) {
            int arrayListSize = pendingAckPackages.size();

            for (int i = 0; i < arrayListSize; i++) {
                PendingAckPackage pack = (PendingAckPackage) pendingAckPackages
                        .get(i);
                if (pack.packet.equals(outPackage)) {
                    return pack;
                }
            }
        }

        return null;
    }

    /**
     * Skipped without notice when destroyed or disconnected, which enqueuePackage then reads as
     * nothing to wait for.
     */
    private void addPendingAckPackage(L1Package outPackage) {
        if (outPackage == null) {
            return;
        }

        if (destroyed) {
            return;
        }
        if (!isConnected()) {
            return;
        }
        PendingAckPackage pack = new PendingAckPackage(outPackage);

        synchronized (pendingAckPackages) {

            Log.i(TAG, "notReceiveAckPackage sq is" + Arrays.toString(pack.packet.getHeader().getSequenceId()));
            pendingAckPackages.add(pack);
        }
    }

    public void setOnBluetoothClosedListener(OnBluetoothClosedListener listener) {
        this.onBluetoothClosedListener = listener;
    }

    /**
     * On connect it installs the service callbacks and, when block is set, wakes the thread
     * waiting in bindBleService.
     */
    private ServiceConnection createServiceConnection(final boolean block, final Lock lock, final Condition condition) {

        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                bleService = IBluetoothBleService.Stub.asInterface(iBinder);
                try {
                    bleService.setOnDisconnectedListener(onDisconnectedListener);
                    bleService.setOnConnectionSuccessListener(onConnectionSuccessListener);
                    bleService.setOnBluetoothClosedListener(onBluetoothClosedListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (block) {
                    LockUtils.notifyThread(lock, condition);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

    }

    /**
     * Binds with blocking when no service is held yet; true only if the service is available after
     * that attempt.
     */
    public boolean checkBluetoothBleBinder() {
        if (bleService == null) {
            bindBleService(true);
        }
        if (bleService == null) {
            return false;
        }
        return true;
    }

    /**
     * Runs on a new thread, so the service callback returns at once; disconnectABKey(true) clears
     * local state without asking the service to disconnect again, then the user listener is told.
     */
    private final OnConnectionDisconnectedListener onDisconnectedListener = new OnConnectionDisconnectedListener() {

        @Override
        public void onDisconnected() {

            Log.e(TAG, "onDisconnected");
            new Thread() {
                @Override
                public void run() {

                    BleProtocolStack.this.disconnectABKey(true);
                    if (onABKeyDisconnectedListener != null) {
                        onABKeyDisconnectedListener.onDisconnected();
                    }
                }
            }.start();


        }

    };
    private final OnConnectionSuccessListener onConnectionSuccessListener = new OnConnectionSuccessListener() {
        @Override
        public void onSuccess() {

        }
    };

    /**
     * 用于检测是否 绑定了 蓝牙服务OBJ
     *
     * @param block
     */
    private void bindBleService(final boolean block) {

        // Already bound: nothing to do.
        if (bleService != null) {
            return;
        }
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();


        Intent serviceIntent = new Intent(AppContextHolder.get(),
                BluetoothBleService.class);
        // A previous connection is unbound first, so only one connection object stays bound.
        if (serviceConnection != null) {
            try {
                AppContextHolder.get().unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
        serviceConnection = createServiceConnection(block, lock, condition);
        boolean f = AppContextHolder.get().bindService(serviceIntent,
                serviceConnection, Context.BIND_AUTO_CREATE);

        // Waits up to 1000 ms for onServiceConnected only when the bind request was accepted;
        // callers must still check bleService afterwards.
        if (block && f) {
            LockUtils.waitThread(lock, condition, 1000);
        }

    }

    /**
     * No-op without a send thread, so packages queued before init wait until one starts.
     */
    private void wakeUpSendThread() {
        if (sendThread != null) {
            sendThread.dataSignaler.notifyThread();
        }

    }

    /**
     * Wakes every waiter on the send thread's ack signaler, including SeparateSendThread in
     * waitForAck.
     */
    private void notifyAckWaiters() {

        if (sendThread != null) {
            sendThread.ackSignaler.notifyAllThread();
        }
    }

    /**
     * Drains the queue and notifies each package's signaler, so callers blocked in enqueuePackage
     * return at once.
     */
    private void clearSendQueue() {

        odeda:

        while (true) {
            PreparedL1Package pre = (PreparedL1Package) sendQueue.poll();
            if (pre == null) {
                sendQueue.clear();

                break odeda;
            } else {
                pre.getThreadMechanism().notifyThread();
            }
        }
    }

    /**
     * Every caller blocked in obtainedResults is woken and then finds an empty slot.
     */
    private void clearThreadMechanisms() {
        synchronized (mechanismsLock) {

            Collection values = threadMechanisms.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {

                ThreadSignaler threadMechanism = (ThreadSignaler) iterator
                        .next();
                threadMechanism.notifyThread();
            }
            threadMechanisms.clear();
        }
    }

    /**
     * Wakes every caller in waitSendSuccess; with the entries gone they see the packages as no
     * longer pending.
     */
    private void clearPendingAckPackages() {

        synchronized (pendingAckPackages) {
            int size = pendingAckPackages.size();

            for (int i = 0; i < size; i++) {
                PendingAckPackage packet = (PendingAckPackage) pendingAckPackages
                        .get(i);
                packet.getThreadMechanism().notifyAllThread();
            }
            pendingAckPackages.clear();
        }
    }

    private void notifyReconnectionWaiters() {

        // Releases every thread in waitForReconnection; used after both success and failure, and
        // on disconnect and destroy.
        reconnectionSignaler.notifyAllThread();
    }

    /**
     * Waits with no timeout until wakeUpSendThread is called.
     */
    private void waitForSendData() {
        if (sendThread != null) {
            sendThread.dataSignaler.threadWait();
        }

    }

    /**
     * No-op when no send thread exists.
     */
    private void resetSendCounters() {
        if (sendThread != null) {
            sendThread.retset();
        }
    }

    /**
     * Waits with no timeout, so it relies on the handler, disconnectABKey or destroy to notify.
     */
    private void waitForReconnection() {
        reconnectionSignaler.threadWait();
    }

    /**
     * Thrown by sendL1Package when the link is found down; the send thread then disconnects unless
     * a reconnect is under way.
     */
    public static class ConnectInterruptException extends Exception {

        public ConnectInterruptException() {
            super("ConnectInterruptException");
        }

    }

    public KeyListener getOnKeyListener() {
        return onKeyListener;
    }

    public void setOnReceiveLogListener(OnReceiveLogListener listener) {
        this.onReceiveLogListener = listener;
    }

    /**
     * 增加秘钥 回执的 秘钥包
     */
    private final L2PackageListener keyL2PackageListener = new L2PackageListener() {

        @Override
        public void onReceiveL2Package(L2Package inPackage) {
            // Only feedback L2 packages are handled; any other package stays in the slot for
            // obtainedResults.
            if (inPackage == null) {
                return;
            }
            if (!L2Header.isFeedbackL2Header(inPackage.getHeader())) {
                return;
            }

            KeyPackage keyPackage = L2Payload
                    .parseL2Payload(inPackage.getPayload()).getKeyPackage(
                            (byte) 16);

            // Every path after the header check empties the slot, so feedback packages never reach
            // obtainedResults.
            if (keyPackage == null) {

                cleanUpReceiveL1Package();
                return;
            }
            if (KeyPackage.isKeyPackageValueNull(keyPackage)) {

                Log.e(TAG, "onKey KeyPackageValueNull!");
                cleanUpReceiveL1Package();
                return;
            }
            byte[] keyValues = keyPackage.getKeyValue();

            KeyListener listener = getOnKeyListener();
            if (listener != null) {
                Log.e(TAG, "onKey is  dwon!");
                // Only the first byte of the key value is passed to the listener.
                listener.onKey(keyValues[0]);
            }
            cleanUpReceiveL1Package();
        }
    };

    private final L2PackageListener logL2PackageListener = new L2PackageListener() {

        @Override
        public void onReceiveL2Package(L2Package inPackage) {
            if (inPackage == null) {
                return;
            }
            // Only maintenance or test L2 packages are handled; others stay in the slot for
            // obtainedResults.
            boolean m = L2Header.isMaintenanceOrTestL2Header(inPackage.getHeader());

            if (!m) {
                return;
            }

            KeyPackage keyPackage = L2Payload
                    .parseL2Payload(inPackage.getPayload()).getKeyPackage(
                            (byte) 18);
            // As in keyL2PackageListener, every path after the header check empties the slot.
            if (keyPackage == null) {

                cleanUpReceiveL1Package();
                return;
            }
            if (KeyPackage.isKeyPackageValueNull(keyPackage)) {

                cleanUpReceiveL1Package();
                return;
            }

            OnReceiveLogListener listener = BleProtocolStack.this.onReceiveLogListener;
            if (listener != null) {

                Log.e(TAG, "onReceiveLog KeyPackageValueNull!");

                byte[] keyValues = keyPackage.getKeyValue();

                // The whole key value is passed to the log listener.
                listener.onReceiveLog(keyValues);
            }

            cleanUpReceiveL1Package();
        }
    };

    public void setSendListener(SendListener pack){

    }
    public void setReceiveListener(ReceiveListener listener){

    }

    /**
     * Runs on handlerThread, so the reconnect and the authorization request block that thread
     * while the send thread waits in reconnectAndRestart.
     */
    private class ReconnectionHandler extends Handler {
        public ReconnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_RE_CONNTROLED) {

                // Marked before any check, so waitSendSuccess callers wait for the outcome instead
                // of giving up.
                setReconnecting(true);

                // The reconnect runs only while the service still reports a connection; otherwise
                // the waiters are released at once.
                boolean connected = isConnected();
                if (!connected) {

                    setReconnecting(false);
                    notifyReconnectionWaiters();
                    return;
                }

                // Up to four reconnection calls; receive state is reset only when one succeeds.
                if (BleProtocolStack.this.tryReconnection()) { //4次连接判断

                    // The last id goes back to -1 and partial frames are dropped, so the first
                    // package after reconnecting is accepted whatever its id.
                    setLastReceivedSequenceId((short) -1);
                    receivingFrame = null;
                    cleanUpReceiveL1Package();
                    errL1Package = null;
                    // Blocks for up to 10000 ms for the ack and up to 3500 ms for the result.
                    boolean isuc = requestAccessAuthorization();
                    if (isuc) { //成功获取秘钥
                        // Queued packages get the new token before the counters are reset and the
                        // send thread is released.
                        addAccessTokenToQueue(); //给队列中的包添加令牌
                        resetSendCounters(); //重置发送计数
                        setReconnecting(false);
                        notifyReconnectionWaiters();
                        // Drops reconnect messages posted while this one ran.
                        removeMessages(MESSAGE_RE_CONNTROLED);
                        Log.i(TAG, "recon succ!");
                        return;
                    }
                }

                Log.i(TAG, "runReconnectionMechanism reconnection error!");
                // On failure the listener is told first; the full disconnect then empties the
                // queues and wakes all waiters.
                if (onReconnectionExceptionListener != null) {
                    onReconnectionExceptionListener.onException();
                }
                disconnectABKey(false);
                setReconnecting(false);
                notifyReconnectionWaiters();
                removeMessages(MESSAGE_RE_CONNTROLED);
            }
        }
    }

    private static final int MESSAGE_RE_CONNTROLED = ((int) 15);

    private void setReconnecting(boolean reconnection) {

        synchronized (reconnectingLock) {
            reconnecting = reconnection;
        }

    }

    /**
     * 最多尝试4次重连
     *
     * @return
     */
    private boolean tryReconnection() {

        Log.e("BluetoothBleService", "ReconnectionHandler reconnection");
        // Each pass makes one reconnection call with no delay between passes; a remote error
        // counts as a failed attempt.
        int re_conncetion_map = 4;
        for (int i = 1; i <= re_conncetion_map; i++) {

            boolean b = false;
            try {
                b = bleService.reconnection();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (b) {

                return true;
            }
        }


        return false;
    }

    /**
     * Returns an empty string when the service cannot be bound or the remote call fails.
     */
    public String getLastConnectionMacAddress() {
        if (!checkBluetoothBleBinder())
            return "";
        String res = "";
        try {
            res = bleService.getLastConnectionMacAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Runs the send thread's ping on the caller's thread with attempt index 1: it waits up to 1200
     * ms, does not clear a stored reply first, and changes the send thread's pingCount.
     */
    public boolean ping() {
        if (sendThread != null) {
            return sendThread.ping(1);
        }
        return false;
    }


    /**
     * Sends the authorization package outside the queue, because the send thread is blocked in
     * reconnectAndRestart while the handler authorizes.
     */
    private class SeparateSendThread extends Thread {
        private int sendCount = 0;
        private PreparedL1Package current;

        public SeparateSendThread(PreparedL1Package m) {
            super("SeparateSendThread");
            current = m;
        }

        @Override
        public void run() {
            try {
                // Starts after a 500 ms delay; an interrupt from destroy cuts the delay short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // sendCount runs 0 through 3, so the package is sent at most four times; an ack clears
            // current and ends the loop sooner.
            while (!destroyed && current != null && sendCount <= 3) {

                Log.i(TAG, "SeparateSendThread send number is" + sendCount);
                boolean result = false;
                try {
                    // false means no signaler is notified, since nobody waits for the frames to be
                    // written.
                    result = BleProtocolStack.this.sendL1Package(current, false);

                } catch (ConnectInterruptException e) {
                    e.printStackTrace();
                }

                // Counted even when the write failed, so failures use up the four attempts too.
                this.sendCount++;

                if (!result) {
                    continue;
                }

                checkAckForSeparatePackage(current);

            }
        }

        /**
         * Same decision as checkAckForPackage, but an acked package clears current instead of
         * polling the queue, and no err count is kept.
         */
        boolean checkAckForSeparatePackage(PreparedL1Package checkPackage) {
            PendingAckPackage pack = findPendingAckPackage(checkPackage.packet);

            if (pack != null) {

                // An err reply matching this package clears errL1Package and returns true with the
                // package still current, so the loop sends it again.
                if (L1Package.isL1PackageSequenceIdSame(errL1Package, pack.packet)) {

                    errL1Package = null;
                    return true;
                } else {

                    //就要等对方 的 响应回执回来,或者超时回来
                    BleProtocolStack.this.waitForAck(2000);

                    // An ack for the authorization package removes its entry, which ends the loop
                    // through clearCurrentPackage.
                    pack = findPendingAckPackage(checkPackage.packet);

                    if (pack == null) {
                        clearCurrentPackage();
                        return true;
                    } else {

                        Log.i(TAG, "send no receive to ack!");

                        return false;
                    }
                }
            } else {
                //如果本地已经不存在回执包
                clearCurrentPackage();
                return true;
            }
        }

        private void clearCurrentPackage() {
            current = null;
        }
    }


    /**
     * Written as a bare one-byte frame without the 20-byte padding of L1 frames; false when
     * unbound or on a remote error.
     */
    private boolean sendSingleByteFrame(byte vt) {

        if (!checkBluetoothBleBinder())
            return false;


        byte[] data = {vt};

        boolean resuall = false;

        try {

            resuall = bleService.sendL0Frame(data);

        } catch (RemoteException e) {
            e.printStackTrace();
        }


        return resuall;
    }

    /**
     * Returns at once when there is no send thread to wait on.
     */
    private void waitForAck(long outtime) {
        if (sendThread != null) {
            sendThread.ackSignaler.threadWait(outtime);
        }
    }

    /**
     * 重连后重新请求授权
     */
    private boolean requestAccessAuthorization() {
        // Returns true only when the request is acked, answered, and parseKn accepts the answer.
        L1Package createPackage;
        try {
            createPackage = L1Package.createPackage(accessToken.createImpactRequest());
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }


        // Registered before sending so the ack can be matched; authPackage lets receiveL1Package's
        // ack path notify for it although it is never the queue head.
        addPendingAckPackage(createPackage);

        authPackage = new PreparedL1Package(createPackage);
        separateSendThread = new SeparateSendThread(authPackage);
        separateSendThread.start();

        byte[] packageSequenceId = createPackage.getHeader().getSequenceId();

        try {

            // flag is false because this runs on the handler thread during the reconnect, and
            // waiting for the reconnect to end would wait on itself.
            boolean waitSuccess = getInstance().waitSendSuccess(packageSequenceId, 10000, false);

            if (!waitSuccess) {
                notifyReconnectionWaiters();
                Log.d(TAG, "runReconnectionMechanism accessAuthentication not ack!");
                return false;
            }

        } catch (ConnectionDisconnectedException e) {

            e.printStackTrace();
            return false;
        }
        // Cleared only on success; after a failure it stays set until disconnectABKey clears it.
        authPackage = null;

        L2Package resultsPackage;
        try {

            // Reads the answer through the shared result slot, with the same 3500 ms wait as any
            // other caller.
            resultsPackage = getInstance().obtainedResults(packageSequenceId);
        } catch (ConnectionDisconnectedException e) {

            e.printStackTrace();
            return false;
        }
        return accessToken.parseKn(resultsPackage);
    }

    /**
     * Non-null only while the authorization request awaits its ack.
     */
    private PreparedL1Package authPackage;//授权的L1包

    /**
     * Held so destroy can interrupt it.
     */
    private SeparateSendThread separateSendThread;//再次发送作用的线程

    /**
     * 由多个L0帧拼接成一个L1包
     */
    private class ReceivingFrame {

        /**
         * Parsed from the first frame; supplies the payload length that sizes the buffer.
         */
        private L1Header header;

        /**
         * Exactly as long as the payload length in the header; frame padding is never stored.
         */
        private byte[] buffer;

        /**
         * Next write offset in buffer; the package is complete when it equals the buffer length.
         */
        private int position;// 记录写入位置

        private synchronized boolean isFullyReceived() {
            return position == buffer.length;
        }

        /**
         * Uses the buffer as it stands, so a timed-out partial package keeps zeros in its unfilled
         * tail.
         */
        L1Package buildL1Package() {
            L1Package p = L1Package.createPackage();

            p.setHeader(this.header);
            p.setPayload(this.buffer);

            return p;
        }
    }

    public ExceptionListener getOnReconnectionExceptionListener() {
        return onReconnectionExceptionListener;
    }

    public DisconnectListener getOnABKeyDisconnectedListene() {
        return onABKeyDisconnectedListener;
    }

    public void setOnABKeyDisconnectedListener(
            DisconnectListener listener) {
        this.onABKeyDisconnectedListener = listener;
    }

    /**
     * Called by obtainedResults after reading the slot, by both built-in listeners after handling
     * a package, and on disconnect and reconnect.
     */
    public void cleanUpReceiveL1Package() {
        synchronized (receiveLock) {
            receivedL1Package = null;
        }

    }

    /**
     * Forwards to the send thread; no-op when none is running.
     */
    public void enablePing() {
        if (sendThread != null) {
            sendThread.enablePing();
        }
    }

    /**
     * Forwards to the send thread; receiveL1Package also calls it when an err reply names the
     * queue head.
     */
    public void disablePing() {
        if (sendThread != null) {
            sendThread.disablePing();
        }

    }

    private static final String TAG = "BlePackageManager";
}
