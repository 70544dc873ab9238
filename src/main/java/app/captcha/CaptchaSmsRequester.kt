/*
 * Requests SMS verification codes once a captcha is solved, for registration, password reset,
 * account cancellation and phone-number change, and runs a captcha precheck. The precheck,
 * registration and reset requests go over HTTP through an AKApi that is built fresh on each call
 * from AppConfigManager's base URL and the captcha API timeout. Their form maps are filled by
 * putCommonParams and then by captcha.appendTo. Cancellation and phone change are sent instead as
 * IQ stanzas through ConnectionManager, carrying the captcha session id, provider and lot number.
 * Each method returns an Rx stream of the server's typed response.
 */
package app.captcha

import ak.application.AKApplication
import ak.im.module.AKCDiscoverInstance
import ak.im.module.CaptchaPrecheckData
import ak.im.module.RequestSignUpResult
import ak.im.module.ResetPwdData
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.UserManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import ak.network.AKApi
import app.smack.CancelUserSmscodeIQ
import app.smack.PhoneNumberChangeRequestIQ
import api.ApiClientFactory
import com.asim.protobuf.Akeychat
import app.config.AppConfig
import io.reactivex.Flowable
import io.reactivex.Observable

class CaptchaSmsRequester {
    companion object

    private fun createApi(): AKApi =
        ApiClientFactory(
            baseUrl(),
            false,
            AkeyChatUtils.isNeedVerifyCertificate(baseUrl())
        ).getAKAPI(AppConfig.captchaApiTimeoutSeconds())

    /**
     * If AppConfigManager cannot be obtained, the base URL is an empty string rather than an
     * exception.
     */
    private fun baseUrl(): String = runCatching { AppConfigManager.getInstance().baseURL }.getOrDefault("")

    fun precheckForPhone(
        scene: String,
        target: CaptchaRequest
    ): Flowable<CaptchaPrecheckData> {
        val params = buildPrecheckParams(
            scene = scene,
            target = target
        )
        return createApi().captchaPrecheck(params)
    }

    fun requestRegisterSms(
        target: CaptchaRequest,
        count: Int,
        captcha: CaptchaResolvedData
    ): Flowable<RequestSignUpResult> {
        // linkedMapOf keeps insertion order, so the map holds count first, then the common fields,
        // then the captcha fields.
        val params = linkedMapOf<String, Any>(
            "count" to count.toString()
        ).also {
            putCommonParams(
                map = it,
                target = target,
                versionCode = true
            )
            captcha.appendTo(it)
        }
        return createApi().signUpV2(params)
    }

    fun requestResetPwdSms(
        target: CaptchaRequest,
        count: Int,
        captcha: CaptchaResolvedData
    ): Flowable<ResetPwdData> {
        // This is a two-step flow. A request id is fetched first, and a non-zero returnCode ends
        // the flow by passing that first response through unchanged, so subscribers must check
        // returnCode themselves.
        return createApi().getReqIdForResetPassword()
            .flatMap { firstStep ->
                if (firstStep.returnCode != 0) {
                    return@flatMap Flowable.just(firstStep)
                }
                val secondParams = linkedMapOf<String, Any>(
                    "reqid" to firstStep.reqId,
                    "count" to count.toString(),
                    "resource" to AppConfigManager.getInstance().resource
                ).also {
                    putCommonParams(
                        map = it,
                        target = target,
                        versionCode = true
                    )
                    captcha.appendTo(it)
                }
                // A new AKApi is built for the second step. On success the first step's reqId and
                // the full phone number are copied onto the result, so callers get both from one
                // object.
                return@flatMap createApi().getSMSCodeForResetPasswordV2(secondParams).map { secondStep ->
                    secondStep.reqId = firstStep.reqId
                    secondStep.phone = target.wholePhone
                    secondStep
                }
            }
    }

    fun requestCancelAccountSms(captcha: CaptchaResolvedData): Observable<Akeychat.CancelUserSmscodeResponse> {
        return ConnectionManager.getInstance()
            .sendIQWithRx(
                CancelUserSmscodeIQ(
                    captcha.sessionId,
                    captcha.provider,
                    captcha.lotNumber,
                    true
                )
            )
            .map { stanza ->
                (stanza as CancelUserSmscodeIQ).getmResponse()
            }
    }

    fun requestChangePhoneSms(
        target: CaptchaRequest,
        token: String,
        captcha: CaptchaResolvedData
    ): Observable<Akeychat.PhoneNumberChangeReqResponse> {
        return ConnectionManager.getInstance()
            .sendIQWithRx(
                PhoneNumberChangeRequestIQ(
                    UserManager.getIQFromTo(),
                    target.wholePhone,
                    token,
                    captcha.sessionId,
                    captcha.provider,
                    captcha.lotNumber,
                    true
                )
            )
            .map { stanza ->
                (stanza as PhoneNumberChangeRequestIQ).mResponse
            }
    }

    /**
     * The precheck sends scene plus the common fields but leaves out versioncode.
     */
    private fun buildPrecheckParams(
        scene: String,
        target: CaptchaRequest
    ): MutableMap<String, Any> {
        return linkedMapOf<String, Any>(
            "scene" to scene
        ).also {
            putCommonParams(
                map = it,
                target = target,
                versionCode = false
            )
        }
    }

    private fun putCommonParams(
        map: MutableMap<String, Any>,
        target: CaptchaRequest,
        versionCode: Boolean
    ) {
        // A failure here is tolerated: resource and versioncode are then sent as empty strings.
        val appConfig = runCatching {
            AppConfigManager.getInstance()
        }.getOrNull()
        map["product_type"] = "zenchat"
        map["resource"] = appConfig?.resource.orEmpty()
        map["platform"] = "Android"
        map["phonenumber"] = target.wholePhone
        map["cc"] = target.countryRegion.orEmpty()
        map["ccc"] = target.countryCode
        map["nn"] = AKTools.removeLeadingZeros(target.purePhone)
        map["device_name"] = target.deviceName
        // Module is added only when the channel lookup succeeds and returns a non-blank value.
        val channel = runCatching { AKApplication.getChannel() }.getOrNull()
        if (!channel.isNullOrBlank()) {
            map["module"] = channel
        }
        if (versionCode) {
            map["versioncode"] = appConfig?.version.orEmpty()
        }
        putDiscoverInfo(map)
    }

    private fun putDiscoverInfo(map: MutableMap<String, Any>) {
        // If the discover lookup throws or returns null, loc and geo are both omitted. Each one is
        // added only when it is non-blank.
        val discover = runCatching {
            AKCDiscoverInstance.queryDiscoverInstanceBy("", false)
        }.getOrNull() ?: return
        discover.location.takeIf { it.isNotBlank() }?.let { map["loc"] = it }
        discover.geo.takeIf { it.isNotBlank() }?.let { map["geo"] = it }
    }
}
