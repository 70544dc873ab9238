/*
 * Keeps one XMPP TCP connection and runs its life cycle. A posted LoginType runs login(), which
 * drops the old connection, hands the login parameters to AKSASLMechanism and builds, wires,
 * connects and authenticates a new connection. After that it hands the connection to the connected
 * listener, sends presence and starts the ping timer. Failures set loginCode and post
 * LoginErrorCode events; a connection lost with an error, or a ping that gets no answer, calls
 * reconnect(), which schedules another login() after a delay that grows with the failure count.
 * login, startPing and reconnect lock the instance; mConnection is swapped under idleLock and read
 * everywhere without a lock. The IQ and presence helpers only send on the current mConnection and
 * turn offline or timeout into IQException.
 */
package im.sdk.manager

import ak.im.module.IQException
import app.event.LoginType
import app.im.AppContextHolder
import app.smack.AKLoginException
import app.smack.AKSASLMechanism
import app.smack.LoginErrorCode
import im.utils.EventBusHelper
import im.utils.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.SASLAuthentication
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.StreamError
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.provider.IQProvider
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.iqregister.AccountManager
import org.jivesoftware.smackx.ping.PingManager
import java.util.concurrent.TimeUnit

/**
 * The XMPP connection of the app to the server AppConfigManager holds (Smack 4.2, direct TLS
 * through [XmppSocketFactory], authentication by [AKSASLMechanism]): connecting and logging in
 * when a [LoginType] is posted (then AKConnectedListener loads the account), the stanza listeners of
 * [MessageListenerManger], IQs with or without Rx, presences, ping, reconnect, disconnect.
 * There is one instance; [XmppConnectionManager] is its concrete class.
 */
open class ConnectionManager protected constructor() {

    /**
     * Volatile so the lock-free readers (isEffective, sendIQDirectly, ping, closeConnection) see
     * the connection login() last published. It is set under idleLock and cleared by
     * closeConnection.
     */
    @Volatile
    private var mConnection: XMPPTCPConnection? = null

    /**
     * The current connection. Before a login (and after a disconnect) it is one to the current
     * server that is not connected, as callers ask it isConnected or send and get
     * NotConnectedException; null only while no server is known.
     */
    val connection: org.jivesoftware.smack.AbstractXMPPConnection?
        get() = mConnection ?: synchronized(idleLock) {
            // The server is read inside the lock, so an idle connection is built for the server
            // that is current at that moment.
            val server = AppConfigManager.getInstance().server
            // This is the second check under the lock: if login() or another caller published a
            // connection meanwhile, it is returned instead of building a second one. The idle
            // connection has no state or message listeners; login() discards it through
            // closeConnection before it builds its own.
            mConnection ?: if (server == null || server.xmppDomain.isNullOrEmpty()) null
            else newConnection(server, AppConfigManager.getInstance().resource).also { mConnection = it }
        }

    /**
     * Guards the swap of mConnection between the lazy getter and login(), so the two never both
     * install a connection.
     */
    private val idleLock = Any()

    /** Whether the connection is up and logged in. */
    val isEffective: Boolean
        get() {
            // One read of the volatile field, so both checks below test the same connection object
            // even if login() swaps it meanwhile.
            val c = mConnection ?: return false
            // Both checks are needed because a connected stream is only usable once authentication
            // has completed; the idle connection from the getter fails both.
            return c.isConnected && c.isAuthenticated
        }

    /** True while a login is running, so a second one is not started. */
    @Volatile
    var isDoLogin: Boolean = false

    /** The text the server sent when another device took over the account. */
    @Volatile
    var conflictHint: String? = null
        /**
         * Set on a stream conflict, and cleared by a successful login and by resetConnection.
         */
        private set

    /**
     * Returns the Smack roster tied to the current connection; unlike the connection getter, it
     * never builds an idle connection, so it is null before the first login.
     */
    val roster: Roster?
        get() = mConnection?.let { Roster.getInstanceFor(it) }

    /**
     * Set from each LoginType event and passed on to login(); reconnect() always logs in with
     * false instead.
     */
    @Volatile
    private var manualLogin = false
    /**
     * Kept across calls, so a reconnect still sends the type of the last user-started login to
     * AKSASLMechanism; a null type becomes an empty string.
     */
    @Volatile
    private var lastLoginType: String = ""
    /**
     * Counts failed logins in a row; reconnect() turns it into its delay, and a successful login,
     * resetLoginFailedTimes or resetConnection set it to 0.
     */
    @Volatile
    private var loginFailedTimes = 0
    /**
     * The running ping interval; startPing disposes the old one before it sets a new one, so at
     * most one timer stays subscribed.
     */
    private var pingDisposable: Disposable? = null
    /**
     * The pending delayed login; reconnect() disposes any earlier one, so only the last scheduled
     * login runs.
     */
    private var reconnectDisposable: Disposable? = null
    /**
     * The listener that sets the account up on each new login (AKConnectedListener). It is
     * looked up by name so that the connection does not depend on everything that listener uses.
     */
    private val connectedListener: app.ui.callback.ConnectionListener? by lazy {
        // Being lazy, the lookup runs on the first successful login; a failed lookup caches null,
        // and later logins then skip the listener without trying again.
        try {
            // The class needs a public constructor that takes a Context; the app context from
            // AppContextHolder is passed in.
            Class.forName("ak.im.listener.AKConnectedListener")
                .getConstructor(android.content.Context::class.java)
                .newInstance(AppContextHolder.get()) as app.ui.callback.ConnectionListener
        } catch (t: Throwable) {
            // Catching Throwable covers a missing class, a missing constructor and a failed cast
            // alike; each only leaves the listener out.
            Log.w(TAG, "no connected listener:" + t.message)
            null
        }
    }

    /**
     * The order matters: providers and the SASL mechanism are global Smack settings and must be in
     * place before any connection parses or authenticates, and only then is this instance
     * subscribed to LoginType events.
     */
    init {
        registerProviders()
        SASLAuthentication.registerSASLMechanism(AKSASLMechanism())
        // Every Smack reply wait without an explicit timeout now allows 30 000 ms, the same as
        // IQ_TIMEOUT_MS.
        SmackConfiguration.setDefaultReplyTimeout(IQ_TIMEOUT_MS.toInt())
        // EventBus requires at least one @Subscribe method on the registered object; onEventAsync
        // is that method.
        EventBus.getDefault().register(this)
    }

    /** A [LoginType] posted by a login screen (or after a sign-up) starts the login. */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventAsync(type: LoginType) {
        // ASYNC mode runs this on an EventBus background thread, so the blocking connect and login
        // never run on the thread that posted the event.
        manualLogin = !LoginType.isAutoLogin(type.type)
        lastLoginType = type.type ?: ""
        // The boolean result is dropped here; screens learn the outcome from the LoginErrorCode
        // event or from the connected listener.
        login(manualLogin)
    }

    /**
     * Connects to the current server and logs in with the saved account. Failures are posted as
     * [LoginErrorCode]; success hands the connection to AKConnectedListener.
     */
    @Synchronized
    fun login(manual: Boolean): Boolean {
        // The manager is read once, so every value below comes from the same configuration object.
        val acm = AppConfigManager.getInstance()
        val server = acm.server
        // With no server or no XMPP domain nothing is built and isDoLogin is not touched; the 904
        // error is posted.
        if (server == null || server.xmppDomain.isNullOrEmpty()) {
            postLoginError(LOGIN_NO_SERVER, "no server")
            return false
        }
        // Set before the old connection is closed, so a reconnect() or ping reaching reconnect
        // meanwhile returns at once instead of scheduling a second login.
        isDoLogin = true
        try {
            // Removes whatever connection was there, including the idle one from the getter,
            // before a new one is built; its listener is removed first, so closing it does not
            // call reconnect.
            closeConnection()
            val resource = acm.resource
            // The parameters are handed to AKSASLMechanism before the connection exists. A missing
            // verification code or country region is sent as an empty string.
            AKSASLMechanism.initContext(
                AppContextHolder.get(),
                AKSASLMechanism.LoginParams.newBuilder()
                    .setResource(resource)
                    .setVersion(acm.version)
                    .setAccessToken(acm.accessToken)
                    .setVerifyCode(verifyCode ?: "")
                    .setArea(acm.countryRegion ?: "")
                    .setLoginType(lastLoginType)
                    .setIsManualLogin(manual)
            )
            // A fresh connection is built on every login; a Smack connection is never reused after
            // a failure.
            val c = newConnection(server, resource)
            // Without stream management a lost stream is not resumed, so every recovery goes
            // through a full login from reconnect().
            c.setUseStreamManagement(false)
            // Attached before connect so that a stream closed with an error at any point after
            // connecting reaches connectionClosedOnError.
            c.addConnectionListener(stateListener)
            // The app's stanza listeners are attached before the connection opens, so no stanza
            // that arrives right after authentication is missed.
            MessageListenerManger.getInstance().addListeners(c)
            // The connection is published before connect() under the same lock as the getter.
            // Callers then see this not-yet-authenticated connection, and the getter does not
            // build a second one.
            synchronized(idleLock) { mConnection = c }
            // Blocks until the stream is open or the connect timeout passes; a NoResponseException
            // here ends up as LOGIN_TIMEOUT (903).
            c.connect()
            // the key the user last typed (or signed up with) names the account; the saved user name only without one
            val user = acm.loginKey?.ifEmpty { null } ?: acm.username ?: ""
            // A resource that is not a valid XMPP resource part makes from() throw; that lands in
            // the generic catch as LOGIN_NET_ERROR.
            c.login(user, acm.password ?: "", org.jxmpp.jid.parts.Resourcepart.from(resource))
            // Success clears the error state, so reconnect() no longer waits and no longer stops
            // on an old conflict.
            loginCode = 0
            loginFailedTimes = 0
            conflictHint = null
            acm.setOnline(true)
            // Skipped when the listener lookup failed; the login still counts as successful.
            connectedListener?.newConnection(c)
            // available only now: the messages kept for her while offline come once the account's database is open
            app.callback.SendPresenceHandler(null).execute()
            // Restarts the 60-second ping for the new connection, replacing any timer from the
            // previous one.
            startPing(DEFAULT_PING_SECONDS)
            return true
        } catch (e: AKLoginException) {
            // The server refused the credentials or parameters; the count goes up so the next
            // reconnect waits 5 s longer.
            loginFailedTimes++
            loginCode = e.errorCode
            // loginCode takes the server's code directly, not through postLoginError, because the
            // posted event must carry the exception as well.
            Log.w(TAG, "login refused:" + e.errorCode + "," + e.message)
            // Clearing mConnection means isEffective is false and the IQ helpers report offline
            // until the next login.
            closeConnection()
            EventBusHelper.sendEvent(LoginErrorCode(e.errorCode, e, e.message))
        } catch (e: Exception) {
            // Any other failure (network, timeout, stream error, an invalid resource) also counts
            // toward the reconnect delay.
            loginFailedTimes++
            Log.w(TAG, "login failed:" + e.message)
            closeConnection()
            // Only a missing response maps to LOGIN_TIMEOUT; every other exception maps to
            // LOGIN_NET_ERROR. A null message is posted as an empty string.
            postLoginError(if (e is SmackException.NoResponseException) LOGIN_TIMEOUT else LOGIN_NET_ERROR, e.message ?: "")
        } finally {
            // Runs on success, on both failures and on a thrown error, so a crash during login
            // cannot leave reconnect() blocked for good.
            isDoLogin = false
        }
        return false
    }

    /**
     * Builds a connection that is configured but not connected, used both for the idle connection
     * and by login().
     */
    private fun newConnection(server: ak.im.module.Server, resource: String): XMPPTCPConnection {
        // Smack's own TLS is off because the socket factory supplies the transport. Initial
        // presence is off so that SendPresenceHandler sends it only after the account is set up.
        val builder = XMPPTCPConnectionConfiguration.builder()
            .setXmppDomain(server.xmppDomain)
            .setResource(resource)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
            .setSocketFactory(XmppSocketFactory.getInstance(resource))
            .setConnectTimeout(app.config.AppConfig.connTimeout())
            .setSendPresence(false)
        // An explicit IP sets the host; without one Smack resolves the host from the XMPP domain
        // itself.
        if (!server.xmppIP.isNullOrEmpty()) {
            builder.setHost(server.xmppIP)
        }
        // A port of 0 or below leaves Smack's default port in place.
        if (server.xmppPort > 0) {
            builder.setPort(server.xmppPort)
        }
        // the app's own socket (XmppSocketFactory) carries the session, which Smack's TLS check does not see
        return XMPPTCPConnection(builder.build()).also { AccountManager.getInstance(it).sensitiveOperationOverInsecureConnection(true) }
    }

    /**
     * loginCode is set before the event is posted, so a subscriber that reads loginCode while
     * handling the event sees this code.
     */
    private fun postLoginError(code: Int, des: String) {
        loginCode = code
        EventBusHelper.sendEvent(LoginErrorCode(code, des))
    }

    /**
     * A single instance, so closeConnection can remove exactly the listener that login() added.
     */
    private val stateListener = object : ConnectionListener {
        override fun connected(connection: XMPPConnection) {
            Log.i(TAG, "connected")
        }

        override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
            Log.i(TAG, "authenticated, resumed:$resumed")
        }

        override fun connectionClosed() {
            Log.i(TAG, "connection closed")
        }

        // Only closes caused by an error arrive here; a disconnect started by this class does not,
        // because the listener is removed first.
        override fun connectionClosedOnError(e: Exception) {
            Log.w(TAG, "connection closed on error:" + e.message)
            // A conflict stream error means another session took over the account.
            if (e is XMPPException.StreamErrorException && e.streamError.condition == StreamError.Condition.conflict) {
                // Another device logged in with the account: no reconnect.
                conflictHint = e.streamError.descriptiveText
                // The 901 code stays in loginCode, and reconnect() returns early on it until a
                // login succeeds or resetConnection clears it.
                postLoginError(LOGIN_CONFLICT, conflictHint ?: "")
                AppConfigManager.getInstance().setOnline(false)
                return
            }
            // Not forced: the stream is already closed, so isEffective is false and a login is
            // scheduled unless one is running.
            reconnect(false)
        }

        // The three reconnection callbacks belong to Smack's own reconnection; they are left empty
        // and recovery runs through reconnect().
        override fun reconnectionSuccessful() {}

        override fun reconnectingIn(seconds: Int) {}

        override fun reconnectionFailed(e: Exception) {}
    }

    /**
     * Sends [iq] and waits for its answer. Throws [IQException] when there is no connection or
     * no answer in time, and the server's error when it answers with one.
     */
    fun sendIQDirectly(iq: IQ): Stanza {
        // One read of the field, so the checks and the send use the same connection even if
        // login() swaps it meanwhile.
        val c = mConnection
        // Fails at once when offline or not yet authenticated, instead of sending on a stream that
        // cannot answer.
        if (c == null || !c.isConnected || !c.isAuthenticated) {
            throw IQException(IQException.OFFLINE)
        }
        try {
            // The collector is registered before the IQ is sent, so a fast answer is not lost; it
            // waits up to 30 000 ms. An error answer from the server is thrown as
            // XMPPException.XMPPErrorException and passes through unchanged.
            return c.createStanzaCollectorAndSend(iq).nextResultOrThrow<Stanza>(IQ_TIMEOUT_MS)
        } catch (e: SmackException.NoResponseException) {
            // Both Smack exceptions become IQException codes, so callers need to handle one type
            // for timeout and offline.
            throw IQException(IQException.TIMEOUT)
        } catch (e: SmackException.NotConnectedException) {
            throw IQException(IQException.OFFLINE)
        }
    }

    /** [sendIQDirectly] as an Observable that emits the answer once. */
    fun sendIQWithRx(iq: IQ): Observable<Stanza> {
        // The work runs on the subscribing thread and blocks it for up to 30 s, so callers choose
        // a scheduler with subscribeOn. Each new subscription sends the IQ again.
        return Observable.create { emitter ->
            try {
                val r = sendIQDirectly(iq)
                if (r == null) {
                    emitter.onError(IQException(IQException.SERVER_INTERNAL_ERR))
                } else {
                    emitter.onNext(r)
                    emitter.onComplete()
                }
            } catch (t: Throwable) {
                // After disposal an onError would go to RxJava's global error handler, so errors
                // for a subscriber that already left are dropped.
                if (!emitter.isDisposed) emitter.onError(t)
            }
        }
    }

    fun sendPresence(presence: Presence) {
        // Unlike sendIQDirectly, this only needs a connected stream, not an authenticated one.
        val c = mConnection
        if (c == null || !c.isConnected) {
            Log.w(TAG, "not connected, presence dropped")
            return
        }
        // sendStanza can still throw if the stream drops after the check; that exception reaches
        // the caller.
        c.sendStanza(presence)
    }

    /** Sends [presence] and then pings the server; true when the server answered, so it got the presence. */
    fun sendPresenceWithResponse(presence: Presence): Boolean {
        // Returns false without sending when there is no connection or it is not connected.
        val c = mConnection ?: return false
        if (!c.isConnected) return false
        return try {
            c.sendStanza(presence)
            // With notifyListeners false a failed ping does not alert Smack's ping-failure
            // listeners; true only if the server answered within 30 000 ms.
            PingManager.getInstanceFor(c).pingMyServer(false, IQ_TIMEOUT_MS)
        } catch (e: Exception) {
            Log.w(TAG, "presence failed:" + e.message)
            false
        }
    }

    /** Pings the server every [intervalSeconds]; an unanswered ping reconnects. */
    @Synchronized
    fun startPing(intervalSeconds: Long) {
        // Disposing first keeps a single timer when startPing is called repeatedly, for example
        // after each login.
        pingDisposable?.dispose()
        // The first ping comes one full interval after the start; with 60 s, pings run at 60, 120,
        // 180 s on the io scheduler.
        pingDisposable = Observable.interval(intervalSeconds, intervalSeconds, TimeUnit.SECONDS, Schedulers.io())
            .subscribe({ ping() }, { e -> Log.w(TAG, "ping timer failed:" + e.message) })
    }

    /** Pings at once (e.g. when the app comes to the front), then keeps the regular ping. */
    fun forceStartPing() {
        // The immediate ping runs on the io scheduler; its errors are ignored.
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe({ ping() }, { })
        // The regular timer restarts from now, so the next periodic ping comes 60 s after this
        // call.
        startPing(DEFAULT_PING_SECONDS)
    }

    private fun ping() {
        // One read of the volatile field, so every check and ping below uses the same connection.
        val c = mConnection
        if (c == null || !c.isConnected || !c.isAuthenticated) {
            // With no usable connection there is nothing to ping; reconnect(false) schedules a
            // login unless one is running or a conflict blocks it.
            reconnect(false)
            return
        }
        var ok = false
        // At least one try; a configured 0 gives 1 ping, and 3 gives up to 3 pings of up to
        // xpingTimeout() ms each before giving up.
        val retries = app.config.AppConfig.xpingRetries().coerceAtLeast(1)
        for (i in 0 until retries) {
            ok = try {
                // The timeout is passed as milliseconds; failure listeners are not notified.
                PingManager.getInstanceFor(c).pingMyServer(false, app.config.AppConfig.xpingTimeout().toLong())
            } catch (e: Exception) {
                // An exception counts as an unanswered ping and uses up one try.
                false
            }
            // The first answer ends the loop; later tries only run after a miss.
            if (ok) break
        }
        if (!ok) {
            Log.w(TAG, "ping unanswered, reconnect")
            // Forced, because the connection still reports connected and authenticated (it passed
            // the check above), so reconnect(false) would return at the isEffective check.
            reconnect(true)
        }
    }

    /**
     * Logs in again unless a login is running; [force] also drops a connection that still looks
     * alive. Repeated failures wait longer before the next try.
     */
    @Synchronized
    fun reconnect(force: Boolean) {
        // A running login wins; calls that come in during it are dropped, not queued.
        if (isDoLogin) return
        // Unforced calls do nothing while the connection is connected and authenticated.
        if (!force && isEffective) return
        // After a takeover by another device, no automatic login is tried until a login succeeds
        // or resetConnection clears the code.
        if (loginCode == LOGIN_CONFLICT) return
        val acm = AppConfigManager.getInstance()
        // Without a saved user name and password an automatic login cannot succeed, so none is
        // scheduled.
        if (acm.username.isNullOrEmpty() || acm.password.isNullOrEmpty()) return
        // Cancels an earlier pending login, so bursts of calls end in a single scheduled try.
        reconnectDisposable?.dispose()
        // The delay grows by 5 s per failure and stops at 30 s: 0 failures give 0 s, 1 gives 5 s,
        // 3 give 15 s, and 6 or more give 30 s.
        val delay = (loginFailedTimes.coerceAtMost(6) * 5L)
        // The delayed login runs on the io scheduler as an automatic one; its result comes back
        // through loginCode and the error events.
        reconnectDisposable = Observable.timer(delay, TimeUnit.SECONDS, Schedulers.io())
            .subscribe({ login(false) }, { e -> Log.w(TAG, "reconnect failed:" + e.message) })
    }

    fun resetLoginFailedTimes() {
        // Makes the next reconnect() schedule its login without delay.
        loginFailedTimes = 0
    }

    /** Drops the connection, e.g. after the account was taken over; [reason] is logged. */
    fun disconnect(reason: String) {
        // The reason is only logged; loginCode, conflictHint and the failure count stay as they
        // are.
        Log.i(TAG, "disconnect:$reason")
        // Timers stop first, so neither a pending login nor a ping revives the connection while it
        // is being closed.
        stopTimers()
        closeConnection()
        // Marks the account offline for the rest of the app; login() sets it back to online on
        // success.
        AppConfigManager.getInstance().setOnline(false)
    }

    /** Closes the connection and forgets the login state, e.g. before switching servers. */
    fun resetConnection() {
        // Unlike disconnect, this also clears loginCode, the conflict text and the failure count,
        // so a later reconnect() is no longer blocked or delayed.
        stopTimers()
        closeConnection()
        loginCode = 0
        conflictHint = null
        loginFailedTimes = 0
        // Also cleared here, so reconnect() is not blocked by a login that had not yet reached its
        // finally block.
        isDoLogin = false
    }

    /** Ends the connection for good (logout); [clearLogin] also forgets the saved password. */
    fun destroy(clearLogin: Boolean) {
        // Uses the same full reset as a server switch; only with clearLogin is the saved password
        // removed as well.
        resetConnection()
        if (clearLogin) {
            AppConfigManager.getInstance().clearPwdInSharedPref()
        }
    }

    /**
     * Disposes and forgets both timers; a timer callback already running still finishes.
     */
    private fun stopTimers() {
        pingDisposable?.dispose()
        pingDisposable = null
        reconnectDisposable?.dispose()
        reconnectDisposable = null
    }

    private fun closeConnection() {
        // The field is cleared before the close, so readers see no connection at once and login()
        // or the getter can install a new one.
        val c = mConnection ?: return
        mConnection = null
        try {
            // The listener is removed before disconnecting, so this close never reaches the
            // listener callbacks and never triggers reconnect().
            c.removeConnectionListener(stateListener)
            // The idle connection from the getter was never connected and is simply dropped.
            if (c.isConnected) c.disconnect()
        } catch (e: Exception) {
            Log.w(TAG, "close failed:" + e.message)
        }
    }

    /** Registers the app's IQ and extension providers; a class that is not there is skipped. */
    private fun registerProviders() {
        // Each row holds the element name, the namespace and the provider class name. Registration
        // in ProviderManager is global for all connections, and a later row with the same element
        // and namespace replaces the earlier provider.
        for (row in IQ_PROVIDERS) {
            try {
                // Needs a no-argument constructor; a class that is missing, has no such
                // constructor or is not an IQProvider is logged and skipped.
                val p = Class.forName(row[2]).getDeclaredConstructor().newInstance() as IQProvider<*>
                // Smack looks providers up by element and namespace together, so rows that share
                // an element such as mucroom still register separately.
                ProviderManager.addIQProvider(row[0], row[1], p)
            } catch (t: Throwable) {
                Log.w(TAG, "no iq provider " + row[2] + ":" + t.message)
            }
        }
        // Extension providers parse child elements inside stanzas; many rows share the element x
        // and differ only by namespace.
        for (row in EXTENSION_PROVIDERS) {
            try {
                // Same reflective creation as the IQ rows; the class must be an
                // ExtensionElementProvider.
                val p = Class.forName(row[2]).getDeclaredConstructor().newInstance() as ExtensionElementProvider<*>
                // addExtensionProvider replaces a provider already registered for the same pair,
                // so the delay and muc#user rows take the place of any provider registered earlier
                // for them.
                ProviderManager.addExtensionProvider(row[0], row[1], p)
            } catch (t: Throwable) {
                Log.w(TAG, "no extension provider " + row[2] + ":" + t.message)
            }
        }
    }

    /** Another name of the one connection manager. */
    object XmppConnectionManager {
        /**
         * JvmStatic gives Java callers a static getInstance() on this nested object; it delegates
         * to the companion.
         */
        @JvmStatic
        fun getInstance(): ConnectionManager = ConnectionManager.getInstance()
    }

    companion object {
        private const val TAG = "ConnectionManager"
        /**
         * 30 000 ms, used as Smack's default reply timeout, in sendIQDirectly and for the ping in
         * sendPresenceWithResponse.
         */
        private const val IQ_TIMEOUT_MS = 30_000L
        /**
         * 60 s between regular pings after a login and after forceStartPing.
         */
        private const val DEFAULT_PING_SECONDS = 60L
        /**
         * Error codes posted by this class: 901 conflict, 902 network error, 903 timeout, 904 no
         * server; server refusals post their own codes.
         */
        const val LOGIN_CONFLICT = 901
        const val LOGIN_NET_ERROR = 902
        const val LOGIN_TIMEOUT = 903
        const val LOGIN_NO_SERVER = 904

        /**
         * The fully qualified name resolves to XmppConnectionManager in the im.sdk.manager
         * package, not to the nested object, which itself calls this method.
         */
        @JvmStatic
        fun getInstance(): ConnectionManager = im.sdk.manager.XmppConnectionManager.getInstance()

        /** The result of the last login: 0 success, else the error code posted with it. */
        @JvmStatic
        @Volatile
        var loginCode: Int = 0
            /**
             * Written by login(), postLoginError and resetConnection.
             */
            private set

        /**
         * Set through setmVerifyCode and read by each login(); nothing in this class clears it, so
         * it is sent again on later logins until it is set anew.
         */
        @Volatile
        private var verifyCode: String? = null

        /** The verification code the next login sends (second factor). */
        fun setmVerifyCode(code: String?) {
            // Takes effect on the next login() or scheduled reconnect, which read it when building
            // the parameters.
            verifyCode = code
        }

        /**
         * Read once at construction by registerProviders; each row is element name, namespace and
         * the class name of a provider with a no-argument constructor.
         */
        private val IQ_PROVIDERS: Array<Array<String>> = arrayOf(
            arrayOf("add_user_folder", "http://akey.im/protocol/xmpp/iq/add_user_folder", "app.smack.AddUserFolderIQ\$Provider"),
            arrayOf("addfriend", "http://akey.im/protocol/xmpp/iq/addfriend", "app.smack.AddFriendIQ\$AddFriendProvider"),
            arrayOf("akeyid", "http://akey.im/protocol/xmpp/iq/setakeyid", "app.smack.SetAkeyIdIq\$SetAkeyIdProvider"),
            arrayOf("aliyunfsuploadtoken", "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken", "app.smack.AliyunfsUploadTokenIQ\$AliyunfsUploadTokenIQProvider"),
            arrayOf("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync", "app.smack.AllInfoSyncIq\$AllInfoSyncProvider"),
            arrayOf("attentionmessagemanagement", "http://akey.im/protocol/xmpp/iq/attentionmessagemanagement", "app.smack.AttentionMessageManagementIq\$AttentionMessageManagementProvider"),
            arrayOf("aws_signed_url", "http://akey.im/protocol/xmpp/iq/aws_signed_url", "app.smack.GetAwsUploadIQ\$GetAwsUploadIQProvider"),
            arrayOf("bulk_canceled_complain_req", "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req", "app.smack.BulkCanceledComplainReqIQ\$BulkCanceledComplainReqIQProvider"),
            arrayOf("bulk_feedback_session_message", "http://messaging.example/protocol/xmpp/iq/bulk_feedback_session_message", "app.smack.PullFeedbackSessionMessageIQ\$PullFeedbackSessionMessageIQProvider"),
            arrayOf("bulk_mod_user_folder", "http://akey.im/protocol/xmpp/iq/bulk_mod_user_folder", "app.smack.BulkModUserFolderIQ\$BulkModUserFolderIQProvider"),
            arrayOf("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice", "app.smack.CancelAuthDeviceIQ\$CancelAuthDeviceProvider"),
            arrayOf("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain", "app.smack.CanceledComplainIQ\$CanceledComplainProvider"),
            arrayOf("canceled_complain_req", "http://chat.example/protocol/xmpp/iq/canceled_complain_req", "app.smack.CanceledComplainReqIdIq\$CanceledComplainReqIdProvider"),
            arrayOf("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone", "app.smack.CancelSecurityPhoneIQ\$CancelSecurityPhoneProvider"),
            arrayOf("canceluserapplycancel", "http://akey.im/protocol/xmpp/iq/canceluserapplycancel", "app.smack.CancelUserApplyCancelIq\$CancelUserApplyCancelProvider"),
            arrayOf("canceluserapplyinfo", "http://chat.example/protocol/xmpp/iq/canceluserapplyinfo", "app.smack.CancelUserApplyInfoIq\$CancelUserApplyInfoProvider"),
            arrayOf("cancelusersmscoderequest", "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest", "app.smack.CancelUserSmscodeIQ\$CancelUserSmscodeProvider"),
            arrayOf("cancelusersubrequest", "http://akey.im/protocol/xmpp/iq/cancelusersubrequest", "app.smack.CancelUserSubIQ\$CancelUserSubIQProvider"),
            arrayOf("capacitymanagement", "http://akey.im/protocol/xmpp/iq/capacitymanagement", "app.smack.CapacityManagementIq\$CapacityManagementProvider"),
            arrayOf("change_app_language", "http://akey.im/protocol/xmpp/iq/change_app_language", "app.smack.ChangeAppLanguageIq\$ChangeAppLanguageProvider"),
            arrayOf("change_block_user", "http://akey.im/protocol/xmpp/iq/change_block_user", "app.smack.ChangeBlockUserIQ\$Provider"),
            arrayOf("changed_feedback_session", "http://akey.im/protocol/xmpp/iq/changed_feedback_session", "app.smack.ChangedFeedbackIQ\$ChangedFeedbackProvider"),
            arrayOf("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync", "app.smack.ChangedMessageSyncIQ\$ChangedMessageSyncIQProvider"),
            arrayOf("channelarticlehistory", "http://messaging.example/protocol/xmpp/iq/channelarticlehistory", "app.smack.ChannelArticleHistoryIQ\$ChannelArticleHistoryIQProvider"),
            arrayOf("chatsessionlastclearinfo", "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo", "app.smack.ChatSessionLastClearInfoQuery\$ChatSessionLastClearInfoProvider"),
            arrayOf("checkaskeydata", "http://akey.im/protocol/xmpp/iq/checkaskeydata", "app.smack.CheckAsKeyDataIQ\$Provider"),
            arrayOf("checkpassword", "http://akey.im/protocol/xmpp/iq/checkpassword", "app.smack.CheckPasswordIQ\$CheckPasswordProvider"),
            arrayOf("cleanallmessageforuser", "http://messaging.example/protocol/xmpp/iq/cleanallmessageforuser", "app.smack.ClearAllMessageIQ\$ClearAllMessageIQProvider"),
            arrayOf("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen", "app.smack.ClearScreenIQ\$ClearScreenProvider"),
            arrayOf("complain_details", "http://akey.im/protocol/xmpp/iq/complain_details", "app.smack.ComplainDetailsIQ\$ComplainDetailsProvider"),
            arrayOf("complain_history", "http://akey.im/protocol/xmpp/iq/complain_history", "app.smack.QueryNewComplaintIQ\$QueryNewComplaintProvider"),
            arrayOf("complain_key", "http://akey.im/protocol/xmpp/iq/complain_key", "app.smack.ComplainKeyIq\$ComplainKeyProvider"),
            arrayOf("complain_set_readed", "http://akey.im/protocol/xmpp/iq/complain_set_readed", "app.smack.ComplainSetReadedIQ\$ComplainSetReadedProvider"),
            arrayOf("create", "http://akey.im/protocol/xmpp/iq/mucroom", "app.smack.CreateGroupIq\$CreateGroupProvider"),
            arrayOf("currentrustdevicetype", "http://akey.im/protocol/xmpp/iq/currentrustdevicetype", "app.smack.CurrentTrustDeviceTypeIq\$CurrentTrustDeviceTypeProvider"),
            arrayOf("customer_ask", "http://akey.im/protocol/xmpp/iq/customer_ask", "app.smack.CustomerAskIq\$CustomerAskProvider"),
            arrayOf("del_user_folder", "http://akey.im/protocol/xmpp/iq/del_user_folder", "app.smack.DeleteUserFolderIQ\$DeleteUserFolderProvider"),
            arrayOf("desktopsession", "http://akey.im/protocol/xmpp/iq/deletedesktopsession", "app.smack.DeleteDesktopSessionIq\$DeleteDesktopSessionProvider"),
            arrayOf("desktopsession", "http://akey.im/protocol/xmpp/iq/onlinedesktopsessions", "app.smack.OnlineDesktopSessionsIQ\$OnlineDesktopSessionsIQProvider"),
            arrayOf("device_status_list", "http://chat.example/protocol/xmpp/iq/device_status_list", "app.smack.DeviceStatusListIq\$DeviceStatusListProvider"),
            arrayOf("deviceauthlist", "http://akey.im/protocol/xmpp/iq/deviceauthlist", "app.smack.DeviceAuthListIQ\$DeviceAuthListProvider"),
            arrayOf("externalapplications", "http://akey.im/protocol/xmpp/iq/externalapplications", "app.smack.ExternalApplicationsIQ\$Provider"),
            arrayOf("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#add", "app.smack.AddFavouriteImageIQ\$AddFavouriteImageProvider"),
            arrayOf("favouriteimages", "http://im.example/protocol/xmpp/iq/favouriteimages#delete", "app.smack.FavouriteImageDeleteIQ\$FavouriteImageDeleteParser"),
            arrayOf("feedback_message_status", "http://akey.im/protocol/xmpp/iq/feedback_message_status", "app.smack.FeedbackMessageStatusIq\$FeedbackMessageStatusProvider"),
            arrayOf("freeqiniuuploadtoken", "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken", "app.smack.FreeQiniuUploadTokenIQ\$FreeQiniuUploadTokenProvider"),
            arrayOf("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken", "app.smack.FreeSeaweedfsUploadTokenIQ\$FreeSeaweedfsUploadTokenIQProvider"),
            arrayOf("friendkeysbundlequery", "http://akey.im/protocol/xmpp/iq/friendkeysbundlequery", "app.smack.FriendKeyBundleQueryIQ\$FriendKeyBundleQueryIQProvider"),
            arrayOf("get_feedback_user_info", "http://akey.im/protocol/xmpp/iq/get_feedback_user_info", "app.smack.FeedbackUserInfoIQ\$FeedbackUserInfoIQProvider"),
            arrayOf("get_friend_last_seen", "http://akey.im/protocol/xmpp/iq/get_friend_last_seen", "app.smack.GetFriendLastSeenIQ\$GetFriendLastSeenIQProvider"),
            arrayOf("get_muc_last_seen", "http://im.example/protocol/xmpp/iq/get_muc_last_seen", "app.smack.GetMucLastSeenIQ\$GetMucLastSeenParser"),
            arrayOf("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone", "app.smack.PublicUserWithPhoneIQ\$PublicUserWithPhoneIQProvider"),
            arrayOf("get_stranger_last_seen", "http://akey.im/protocol/xmpp/iq/get_stranger_last_seen", "app.smack.GetStrangerLastSeenIQ\$GetStrangerLastSeenProvider"),
            arrayOf("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist", "app.smack.GetApprovalListIQ\$Provider"),
            arrayOf("getchatsession", "http://chat.example/protocol/xmpp/iq/getchatsession", "app.smack.GetOneChatSessionIq\$GetOneChatSessionProvider"),
            arrayOf("getfriends", "http://akey.im/protocol/xmpp/iq/getfriends", "app.smack.GetFriendsIQ\$GetFriendsIQProvider"),
            arrayOf("getotherserverstatus", "http://akey.im/protocol/xmpp/iq/getotherserverstatus", "app.smack.RemoteServerStatusIQ\$Provider"),
            arrayOf("intercept_bot_msg", "http://akey.im/protocol/xmpp/iq/intercept_bot_msg", "app.smack.InterceptBotMsgIQ\$InterceptBotMsgIQProvider"),
            arrayOf("invitemember", "http://akey.im/protocol/xmpp/iq/mucroom#invitemember", "app.smack.InviteGroupMemberIQ\$InviteGroupMemberIQProvider"),
            arrayOf("keysbundlequery", "http://akey.im/protocol/xmpp/iq/keysbundlequery", "app.smack.ConnectivityProbe\$E2EKeyBundleQueryIqProvider"),
            arrayOf("licenseinfo", "http://akey.im/protocol/xmpp/iq/getlicenseinfo", "app.smack.LicenseInfoIQ\$LicenseInfoProvider"),
            arrayOf("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder", "app.smack.LicensePayIq\$LicensePayProvider"),
            arrayOf("mcuaction", "http://akey.im/protocol/xmpp/iq/mcuaction", "app.smack.McuActionIQ\$McuActionProvider"),
            arrayOf("mcuinvitelistrequest", "http://akey.im/protocol/xmpp/iq/mcuinvitelistrequest", "app.smack.McuInviteListIq\$McuInviteListProvider"),
            arrayOf("mcuinviterequest", "http://akey.im/protocol/xmpp/iq/mcuinviterequest", "app.smack.McuInviteQuery\$McuInviteProvider"),
            arrayOf("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement", "app.smack.MessageManagementIQ\$MessageManagementProvider"),
            arrayOf("mfainfolist", "http://im.example/protocol/xmpp/iq/mfainfolist", "app.smack.GetMfaInfoListIQ\$GetMfaInfoListParser"),
            arrayOf("mfasendcode", "http://akey.im/protocol/xmpp/iq/mfasendcode", "app.smack.MfaSendCodeIQ\$MfaSendCodeProvider"),
            arrayOf("mfaverifycode", "http://akey.im/protocol/xmpp/iq/mfaverifycode", "app.smack.MfaVerifyCodeIQ\$MfaVerifyCodeProvider"),
            arrayOf("miyuncapacity", "http://akey.im/protocol/xmpp/iq/miyuncapacity", "app.smack.MiYunCapacityIq\$MiYunCapacityProvider"),
            arrayOf("miyundirectorycreate", "http://akey.im/protocol/xmpp/iq/miyundirectorycreate", "app.smack.MiyunDirectoryCreateIq\$MiyunDirectoryCreateProvider"),
            arrayOf("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete", "app.smack.MiYunDirectoryDeleteIQ\$MiYunDirectoryDeleteIQProvider"),
            arrayOf("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify", "app.smack.MiYunDirectoryModifyIq\$MiYunDirectoryModifyProvider"),
            arrayOf("miyundirectoryquery", "http://chat.example/protocol/xmpp/iq/miyundirectoryquery", "app.smack.MiYunDirectoryQueryIq\$MiYunDirectoryQueryProvider"),
            arrayOf("miyunmessagedirectoryquery", "http://akey.im/protocol/xmpp/iq/miyunmessagedirectoryquery", "app.smack.MiYunMessageDirectoryQueryIQ\$MiYunMessageDirectoryQueryProvider"),
            arrayOf("miyunmessageset", "http://akey.im/protocol/xmpp/iq/miyunmessageset", "app.smack.MiYunMessageSetIQ\$MiYunMessageSetProvider"),
            arrayOf("mod_user_folder", "http://akey.im/protocol/xmpp/iq/mod_user_folder", "app.smack.ModUserFolderIQ\$ModUserFolderProvider"),
            arrayOf("mod_user_folder_order", "http://akey.im/protocol/xmpp/iq/mod_user_folder_order", "app.smack.FolderOrderIQ\$FolderOrderProvider"),
            arrayOf("mucmessagestatus", "http://akey.im/protocol/xmpp/iq/mucmessagestatus", "app.smack.MucMessageStatusIQ\$MucMessageStatusIQProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#close", "app.smack.MucReviewCloseIq\$MucReviewCloseIqProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#delete", "app.smack.MucReviewDeleteIQ\$MucReviewDeleteProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#list", "app.smack.MucReviewInfoListIq\$MucReviewInfoListProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#query", "app.smack.MucReviewInfoQueryIq\$MucReviewInfoQueryProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review", "app.smack.MucReviewIQ\$MucReviewIQProvider"),
            arrayOf("mucreview", "http://chat.example/protocol/xmpp/iq/mucreview#create", "app.smack.MucReviewCreateIq\$MucReviewCreateProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy", "app.smack.CopyGroupIQ\$CopyGroupIQProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#reply", "app.smack.MucRoomReplyIq\$MucRoomReplyProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#request_new", "app.smack.JoinGroupRequestQuery\$JoinGroupRequestProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroomownerchange", "app.smack.MucRoomOwnerChangeIQ\$MucRoomOwnerChangeProvider"),
            arrayOf("mucroom", "http://chat.example/protocol/xmpp/iq/mucroom#akeyidsearchswitch", "app.smack.MucRoomSearchSwitchIq\$MucRoomSearchSwitchProvider"),
            arrayOf("mucroom", "http://chat.example/protocol/xmpp/iq/mucroom#sub", "app.smack.MucRoomSubIq\$MucRoomSubProvider"),
            arrayOf("mucroom", "http://messaging.example/protocol/xmpp/iq/mucroom#nickname", "app.smack.MucRoomIQ\$MucRoomIQProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking", "app.smack.MucSignInRankingIQ\$MucSignInRankingIQProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record", "app.smack.GetSignRecordInfoIQ\$GetSignRecordInfoProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#reset", "app.smack.MucSignInResetIq\$MucSignInResetProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set", "app.smack.MucSignInIQ\$Provider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close", "app.smack.MucVoteCloseIQ\$MucVoteCloseIQProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create", "app.smack.MucVoteCreateIQ\$MucVoteCreateIQProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list", "app.smack.MucVoteInfoListIQ\$MucVoteInfoListIQProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult", "app.smack.MucVoteOptionResultIq\$MucVoteOptionResultProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#query", "app.smack.MucVoteInfoQueryIQ\$MucVoteInfoQueryIQProvider"),
            arrayOf("new_complain_details", "http://akey.im/protocol/xmpp/iq/new_complain_details", "app.smack.QueryNewComplaintDetailIQ\$QueryNewComplaintDetailIQProvider"),
            arrayOf("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice", "app.smack.OfflineTrustDeviceIQ\$OfflineTrustDeviceProvider"),
            arrayOf("passcode_auth_challenge", "http://akey.im/protocol/xmpp/iq/passcode_auth_challenge", "app.smack.PasscodeAuthChallengeIQ\$PasscodeAuthChallengeIQProvider"),
            arrayOf("passcode_delete", "http://akey.im/protocol/xmpp/iq/passcode_delete", "app.smack.PasscodeDeleteIQ\$Provider"),
            arrayOf("passcode_setup", "http://akey.im/protocol/xmpp/iq/passcode_setup", "app.smack.PasscodeSetupIQ\$Provider"),
            arrayOf("passcode_setup_challenge", "http://akey.im/protocol/xmpp/iq/passcode_setup_challenge", "app.smack.PasscodeSetupChallengeIQ\$Provider"),
            arrayOf("passcode_verify", "http://akey.im/protocol/xmpp/iq/passcode_verify", "app.smack.PasscodeVerifyIQ\$PasscodeVerifyProvider"),
            arrayOf("phonenumberchange", "http://akey.im/protocol/xmpp/iq/phonenumberchange", "app.smack.PhoneNumberChangeIQ\$PhoneNumberChangeIQProvider"),
            arrayOf("phonenumberchangerequest", "http://im.example/protocol/xmpp/iq/phonenumberchangerequest", "app.smack.PhoneNumberChangeRequestIQ\$PhoneNumberChangeRequestParser"),
            arrayOf("publicmuc", "http://akey.im/protocol/xmpp/iq/publicmuc", "app.smack.PublicMucQueryIQ\$PublicMucProvider"),
            arrayOf("publicuser", "http://akey.im/protocol/xmpp/iq/publicuser", "app.smack.PublicUserQueryIQ\$PublicUserProvider"),
            arrayOf("publicuserdepartment", "http://akey.im/protocol/xmpp/iq/publicuserdepartment", "app.smack.PublicUserDepartmentIq\$PublicUserDepartmentIqProvider"),
            arrayOf("pushsoundswitch", "http://akey.im/protocol/xmpp/iq/userprop#setpushsoundswitch", "app.smack.PushSoundSwitchIQ\$PushSoundSwitchProvider"),
            arrayOf("pushstatus", "http://akey.im/protocol/xmpp/iq/userprop#pushstatus", "app.smack.PushStatusIq\$PushStatusProvider"),
            arrayOf("query", "http://akey.im/protocol/xmpp/iq/search", "app.smack.SearchQueryIq\$SearchQueryProvider"),
            arrayOf("queryactivationcode", "http://akey.im/protocol/xmpp/iq/queryactivationcode", "app.smack.QueryActivationCodeIQ\$QueryActivationCodeProvider"),
            arrayOf("queryaskeydata", "http://akey.im/protocol/xmpp/iq/queryaskeydata", "app.smack.QueryAskeyDataIQ\$QueryAskeyDataIQProvider"),
            arrayOf("querybot", "http://akey.im/protocol/xmpp/iq/querybot", "app.smack.QueryBotIq\$QueryBotProvider"),
            arrayOf("querychannel", "http://akey.im/protocol/xmpp/iq/querychannel", "app.smack.ChannelQueryIQ\$ChannelQueryProvider"),
            arrayOf("queryorder", "http://akey.im/protocol/xmpp/iq/queryorder", "app.smack.QueryOrderIq\$QueryOrderProvider"),
            arrayOf("queryuseraskeydatastate", "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate", "app.smack.QueryUserAskeyDataStateIQ\$QueryUserAskeyDataStateProvider"),
            arrayOf("quit", "http://akey.im/protocol/xmpp/iq/mucroom#quit", "app.smack.QuitGroupIq\$QuitGroupProvider"),
            arrayOf("receive_msg_translate", "http://akey.im/protocol/xmpp/iq/receive_msg_translate", "app.smack.TranslateMessagesIQ\$TranslateMessagesIQProvider"),
            arrayOf("removeaskeydata", "http://akey.im/protocol/xmpp/iq/removeaskeydata", "app.smack.DeleteAskeyDataIQ\$DeleteAskeyDataIQProvider"),
            arrayOf("report_risk_status", "http://im.example/protocol/xmpp/iq/report_risk_status", "app.smack.ReportRiskStatusIQ\$ReportRiskStatusParser"),
            arrayOf("roomdestroy", "http://akey.im/protocol/xmpp/iq/mucroom#roomdestroy", "app.smack.DestroyGroupIq\$DestroyGroupProvider"),
            arrayOf("seaweedfschunksuploadtoken", "http://chat.example/protocol/xmpp/iq/seaweedfschunksuploadtoken", "app.smack.SeaweedfsUploadTokenIq\$SeaweedfsUploadTokenProvider"),
            arrayOf("securityphone", "http://akey.im/protocol/xmpp/iq/securityphone", "app.smack.SecurityPhoneIQ\$SecurityPhoneIQProvider"),
            arrayOf("send_msg_translate", "http://akey.im/protocol/xmpp/iq/send_msg_translate", "app.smack.TranslateSentLanIQ\$TranslateSentLanIQProvider"),
            arrayOf("session", "http://akey.im/protocol/xmpp/iq/session#delete", "app.smack.ChatSessionDeleteIQ\$ChatSessionDeleteProvider"),
            arrayOf("sessiongroupattentionmessage", "http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage", "app.smack.GroupAttentionMessageGetIQ\$GroupAttentionMessageGetIQProvider"),
            arrayOf("sessiongrouptopmessageconfirm", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessageconfirm", "app.smack.GroupTopMessageConfirmIQ\$GroupTopMessageConfirmProvider"),
            arrayOf("sessiongrouptopmessagequery", "http://messaging.example/protocol/xmpp/iq/sessiongrouptopmessagequery", "app.smack.GroupUnconfirmedTopMessageIQ\$GroupUnconfirmedTopMessageIQProvider"),
            arrayOf("sessionmessage", "http://akey.im/protocol/xmpp/iq/sessionmessage", "app.smack.ChatSessionMessageQuery\$ChatSessionMessageProvider"),
            arrayOf("sessionmessagestatus", "http://akey.im/protocol/xmpp/iq/sessionmessagestatus", "app.smack.SessionMessageStatusIQ\$SessionMessageStatusIQProvider"),
            arrayOf("set_session_read_seq", "http://akey.im/protocol/xmpp/iq/set_session_read_seq", "app.smack.SetSessionReadSeqIQ\$SetSessionReadSeqIQProvider"),
            arrayOf("set_user_online_status", "http://akey.im/protocol/xmpp/iq/set_user_online_status", "app.smack.SetUserOnlineStatusIQ\$Provider"),
            arrayOf("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode", "app.smack.SetSecurityPasscodeQuery\$SetSecurityPasscodeProvider"),
            arrayOf("setsoftshield", "http://akey.im/protocol/xmpp/iq/setsoftshield", "app.smack.SoftShieldSetIQ\$SoftShieldSetProvider"),
            arrayOf("singlechatmessage", "http://chat.example/protocol/xmpp/iq/singlechatmessage#delete", "app.smack.SingleChatMessageDeleteIq\$SingleChatMessageDeleteProvider"),
            arrayOf("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency", "app.smack.SpeechFrequencyIQ\$SpeechFrequencyProvider"),
            arrayOf("subscribechannel", "http://messaging.example/protocol/xmpp/iq/subscribechannel", "app.smack.FollowChannelIQ\$FollowChannelIQProvider"),
            arrayOf("toparticle", "http://akey.im/protocol/xmpp/iq/toparticle", "app.smack.TopArticleQueryIQ\$TopArticleQueryProvider"),
            arrayOf("translate_info_set", "http://akey.im/protocol/xmpp/iq/translate_info_set", "app.smack.TranslateInfoSetIQ\$Provider"),
            arrayOf("translate_session_info_set", "http://akey.im/protocol/xmpp/iq/translate_session_info_set", "app.smack.TranslateSessionInfoSetIQ\$TranslateSessionInfoSetProvider"),
            arrayOf("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot", "app.smack.UnsubscribeBotIQ\$UnsubscribeBotIQProvider"),
            arrayOf("uploadtoken", "http://akey.im/protocol/xmpp/iq/uploadtoken", "app.smack.UploadTokenIQ\$UploadTokenIQProvider"),
            arrayOf("user", "http://akey.im/protocol/xmpp/iq/user#search", "app.smack.UserSearchIQ\$UserSearchIQProvider"),
            arrayOf("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch", "app.smack.SearchSwitchIQ\$SearchSwitchProvider"),
            arrayOf("user_night_lock_set", "http://akey.im/protocol/xmpp/iq/user_night_lock_set", "app.smack.UserTalbeVoSetIQ\$UserTalbeVoSetIQProvider"),
            arrayOf("user_private_property_set", "http://akey.im/protocol/xmpp/iq/user_private_property_set", "app.smack.UserPrivateInfoSetIQ\$UserPrivateInfoSetIQProvider"),
            arrayOf("userbasic", "http://akey.im/protocol/xmpp/iq/userbasic", "app.smack.UserBasicQuery\$UserBasicProvider"),
            arrayOf("userexproperties", "http://akey.im/protocol/xmpp/iq/userexpropertiesset", "app.smack.UserExPropertiesSetIQ\$UserExPropertiesSetIQProvider"),
            arrayOf("userproperties", "http://akey.im/protocol/xmpp/iq/userpropertiesset", "app.smack.UserPropertiesSetIQ\$UserPropertiesSetProvider"),
            arrayOf("userpublicinfo", "http://akey.im/protocol/xmpp/iq/userpublicinfo", "app.smack.UserPublicInfoIq\$UserPublicInfoProvider"),
            arrayOf("usersearch", "http://akey.im/protocol/xmpp/iq/usersearch", "app.smack.UserSearchIQ2\$UserSearchProvider"),
            arrayOf("voipend", "http://akey.im/protocol/xmpp/iq/voipend", "app.smack.VoipEndIQ\$VoipEndIQProvider"),
            arrayOf("voipinviteack", "http://akey.im/protocol/xmpp/iq/voipinviteack", "app.smack.VoipInviteAckIq\$VoipInviteAckProvider"),
            arrayOf("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest", "app.smack.VoipInviteRequestIq\$VoipInviteRequestProvider"),
            arrayOf("voipkeepalive", "http://chat.example/protocol/xmpp/iq/voipkeepalive", "app.smack.VoipKeepAliveIq\$VoipKeepAliveProvider"),
            arrayOf("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest", "app.smack.VoipReadyRequestIQ\$VoipReadyRequestProvider"),
            arrayOf("voipsessionquery", "http://akey.im/protocol/xmpp/iq/voipsessionquery", "app.smack.VoipSessionQueryIQ\$VoipSessionQueryProvider"),
            arrayOf("voipusersessionquery", "http://akey.im/protocol/xmpp/iq/voipusersessionquery", "app.smack.CurrentVoipQueryIQ\$CurrentVoipQueryProvider"),
            arrayOf("addmucroomsync", "http://akey.im/protocol/xmpp/iq/addmucroomsync", "app.smack.GroupInfoStanza\$GroupInfoStanzaProvider"),
            arrayOf("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", "app.smack.AllBotsInfoSyncIQ\$AllBotsInfoSyncProvider"),
            arrayOf("get_feedback_user_status", "http://akey.im/protocol/xmpp/iq/get_feedback_user_status", "app.smack.FeedbackUserStatusIQ\$FeedbackUserStatusIQProvider"),
            arrayOf("kickmember", "http://akey.im/protocol/xmpp/iq/mucroom#kickmember", "app.smack.KickMemberIQ\$KickMemberIQProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#setproperties", "app.smack.OneKeyLogin\$OneKeyLoginProvider"),
            arrayOf("mucroombasic", "http://akey.im/protocol/xmpp/iq/mucroombasic", "app.smack.GroupsInfoResult\$GroupsInfoResultProvider"),
            arrayOf("mucroomkeysbundlequery", "http://akey.im/protocol/xmpp/iq/mucroomkeysbundlequery", "app.smack.MucKeyBundleQuery\$MucKeyBundleQueryProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#delete", "app.smack.RemoveMucVoteStanza\$RemoveMucVoteProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#vote", "app.smack.SubmitVoteDetailStanza\$SubmitVoteDetailProvider"),
            arrayOf("query_stranger_user", "http://akey.im/protocol/xmpp/iq/query_stranger_user", "app.smack.QueryStrangerUserIQ\$QueryStrangerUserProvider"),
            arrayOf("seaweedfscapacity", "http://akey.im/protocol/xmpp/iq/seaweedfscapacity", "app.smack.SeaweedCapacityIq\$SeaweedCapacityProvider"),
            arrayOf("subscribebot", "http://akey.im/protocol/xmpp/iq/subscribebot", "app.smack.SubscribeBotIQ\$SubscribeBotIQProvider"),
            arrayOf("unsubscribechannel", "http://akey.im/protocol/xmpp/iq/unsubscribechannel", "app.smack.UnfollowChannelIQ\$UnfollowChannelIQProvider"),
            arrayOf("set_auto_reply", "http://akey.im/protocol/xmpp/iq/set_auto_reply", "app.smack.SetAutoReplyIQ\$SetAutoReplyIQProvider")
        )

        /**
         * Same three-column layout as IQ_PROVIDERS; these providers parse extensions inside
         * presences and messages instead of whole IQs.
         */
        private val EXTENSION_PROVIDERS: Array<Array<String>> = arrayOf(
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun", "app.smack.DeleteAllMessagePresence\$DeleteAllMessagePresenceProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/iq/unsubscribebot", "app.smack.BotUnsubscribeExtension\$BotUnsubscribeExtensionProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageforuser", "app.smack.CleanAllMessageExtension\$CleanAllMessageProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/attentionmessagemanagement", "app.smack.AttentionPresenceExtension\$AttentionPresenceProvider"),
            arrayOf("x", "http://jabber.org/protocol/newsubscribe", "app.smack.SubscribedMessageExtension\$SubscribedMessageExtensionProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/sessiongrouptopmessageconfirm", "app.smack.GroupTopMessageConfirmExtension\$GroupTopMessageConfirmProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/iq/subscribechannel", "app.smack.ChannelSubscribeExtension\$ChannelSubscribeProvider"),
            arrayOf("x", "http://jabber.org/protocol/muc#user", "app.smack.MucUserExtensionProvider"),
            arrayOf("delay", "urn:xmpp:delay", "app.smack.LenientDelayInformationProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/iq/subscribebot", "app.smack.SubscribedBotExtension\$SubscribedBotExtensionProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/iq/updatebot", "app.smack.BotInfoUpdateExtension\$BotInfoUpdateExtensionProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/iq/unsubscribechannel", "app.smack.ChannelUnsubscribeExtension\$ChannelUnsubscribeExtensionProvider"),
            arrayOf("x", "http://jabber.org/protocol/muc#memberinfoupdate", "app.smack.MucMemberAliasUpdateProvider"),
            arrayOf("x", "http://jabber.org/protocol/muc#roomupdate", "app.smack.RoomInfoParserExtension")
        )
    }
}
