/*
 * Acts as the TLS server-certificate check for connections to one URL, wrapping a platform
 * X509TrustManager that is built once and kept in the static AKApplication.trustManager. The trust
 * store combines the system CAs with the certificates in the app's raw "trusted" resource, and is
 * rebuilt once when an expected CA name is absent. checkServerTrusted runs the default check and,
 * for some failures, falls back to its own chain walk against a trusted issuer. For internal
 * public-network URLs it then matches the leaf's subject alternative names against known hosts and
 * ids. Failures are logged remotely at most once every twelve hours, and they are raised only when
 * AppConfig.checkCert is on for the current server.
 */
package ak.im.module;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.RawResources;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.config.AppConfig;

/**
 * Each instance is bound to one URL, and its host is used for the name checks; the trust material
 * itself is shared through the static field.
 */
public class AkeyChatX509PrivateCA implements X509TrustManager {
    private static final String TAG = "AkeyChatX509PrivateCA";

    /**
     * Host of mUrl, or an empty string when the URL is null; match compares SAN values against it.
     */
    private String  domain;
    private URL mUrl;
    /**
     * Copy of the static AKApplication.trustManager taken during construction, so every instance
     * uses the same underlying manager.
     */
    X509TrustManager defaultTrustManager;
    /**
     * JSON array of the subject names of the accepted issuers, filled by systemDefaultTrustManager
     * only when it runs off the main thread.
     */
    String local_certs = "";
    /**
     * Builds or reuses the shared trust manager; when this runs on a worker thread it may also
     * send a remote log and rebuild the store.
     */
    public AkeyChatX509PrivateCA(URL url)
            throws CertificateException {
        mUrl = url;
        domain =  url != null ? url.getHost() : "";
        Log.i(TAG,"x509 cert verification for url " + url + ", domain " + domain + ",AkeyChatX509PrivateCA thread is " + Thread.currentThread().getName());

        systemDefaultTrustManager(false);
    }

    /**
     * Walks the chain from its last element back to index 0, requiring each certificate's issuer
     * DN to equal the previous step's subject DN and its signature to verify with the next key;
     * returns false on the first break, and true if no break occurs.
     */
    private boolean checkCertificateBySelf(X509TrustManager trustManager,
                                           final X509Certificate[] chain) {
        X509Certificate[] trustedCaCerts = trustManager.getAcceptedIssuers();
        // The last element is the one matched to a trusted CA; the only caller passes a non-empty
        // chain, since verifyChain needs at least one certificate.
        X509Certificate server = chain[chain.length - 1];
        X509Certificate local = null;
        for (int i = 0, size = trustedCaCerts.length; i < size; i++) {
            X509Certificate ca = trustedCaCerts[i];
            // The first accepted issuer whose subject equals the last element's issuer is taken;
            // any later duplicates are ignored.
            if (ca.getSubjectDN().equals(server.getIssuerDN())) {
                local = ca;
                break;
            }
        }

        if(local == null){
            Log.i(TAG,"checkCertificateBySelf local is not exist");
            return false;
        }

        boolean serverIsRoot = false;
        int certLen = 0;
        boolean selfLocal;
        // A self-signed last element is overwritten with the local CA in the caller's array, so
        // the walk starts from the trusted copy instead of the server's copy.
        if (server.getSubjectDN().equals(server.getIssuerDN())) {
            chain[chain.length - 1] = local;
            serverIsRoot = true;
            certLen = chain.length - 1;
            selfLocal = false;
            Log.i(TAG,"server certificate is root,replace local certificate to server");
        } else {
            // Otherwise the local CA acts as a virtual element at index chain.length, one past the
            // array, and the loop starts there.
            certLen = chain.length;
            selfLocal = true;
        }

        Principal sd = null;
        // Example with two certificates where the last is not self-signed: i=2 reads local, i=1
        // checks chain[1] against local, and i=0 checks chain[0] against chain[1].
        for(int i = certLen; i>=0; i--) {
            Log.i(TAG,"checkCertificateBySelf " + i);
            X509Certificate temp;
            if (serverIsRoot) {
                temp = chain[i];
            } else {
                if (!selfLocal || i != certLen) {
                    temp = chain[i];
                } else {
                    temp = local;
                }
            }

            Principal id = temp.getIssuerDN();
            Principal sj = temp.getSubjectDN();
            // The first step has no earlier subject, so it only seeds sd.
            if (sd != null) {
                if (!id.equals(sd)) {
                    Log.i(TAG,"checkCertificateBySelf dn is not match,sd is " + sd + ",id is " + id);
                    return false;
                }
                try {
                    // the local issuer sits just past the end of the chain
                    PublicKey pk = (selfLocal && i + 1 == certLen) ? local.getPublicKey() : chain[i + 1].getPublicKey();
                    // Any verify exception, whether a bad signature, a wrong key or an unsupported
                    // algorithm, counts as a broken chain.
                    chain[i].verify(pk);
                }catch (Exception e){
                    Log.i(TAG,"checkCertificateBySelf publickey is not match");
                    return false;
                }
            }
            sd = sj;
        }
        return true;
    }
    /**
     * Scans the AndroidKeyStore for one fixed alias and returns its certificate, or null when it
     * is absent or when loading the keystore fails.
     */
    private static X509Certificate clientBootstrapCertInfo(){
        X509Certificate certificate = null;
        try{
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);

            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if(alias.equals("AKeyChatAndroidBootstrapCertificate")) {
                    certificate = (X509Certificate) keyStore.getCertificate(alias);
                    break;
                }
            }

        }catch (Exception e){
            Log.e(TAG,"e:\n" + e.getMessage());
        }
        return certificate;
    }

    /**
     * Appends subject, serial, validity dates, issuer and DNS/IP subject alternative names as text
     * lines, followed by a blank separator entry.
     */
    private static void getCertInfo(X509Certificate certificate, ArrayList<String> instr) throws CertificateParsingException {
        instr.add("Subject commonName=" + certificate.getSubjectDN().getName());
        instr.add("SerialNum=" + certificate.getSerialNumber().toString());
        instr.add("NotBefore=" + TimeUtils.getFormatedTime(certificate.getNotBefore().getTime(), "yyyy-MM-dd HH:mm:ss"));
        instr.add("NotAfter=" + TimeUtils.getFormatedTime(certificate.getNotAfter().getTime(), "yyyy-MM-dd HH:mm:ss"));
        instr.add("Issuser=" + certificate.getIssuerDN().toString());
        instr.add("X509v3 Subject Alternative Name");
        Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
        if (alternativeNames != null) {
            for (List<?> list : alternativeNames) {
                // In the X.509 GeneralName list, tag 2 is dNSName and tag 7 is iPAddress; entries
                // with other tags are skipped.
                Integer type = (Integer) list.get(0);
                if(type == 2) {
                    instr.add("dns="+ list.get(1));
                }else if(type == 7) {
                    instr.add("ip="+ list.get(1));
                }
            }
        }
        instr.add("\n");
    }
    @NonNull
    private static ArrayList<String> getCertNames() {
        ArrayList<String> certNames = new ArrayList<>();
        certNames.add("CN=AKEY.ME ECC CA");
        certNames.add("CN=RapidSSL TLS DV RSA Mixed SHA256 2020 CA-1");
        certNames.add("CN=R3");
        certNames.add("TrustAsia TLS RSA CA");
        certNames.add("CN=ISRG Root X1");
        certNames.add("CN=DigiCert Global Root CA");
        return certNames;
    }

    /**
     * Builds a readable dump of the bootstrap client certificate and the bundled CAs; it returns
     * null if parsing or resource loading throws before the string is joined.
     */
    public static String localCertInfo() {
        ArrayList<String> infoList = new ArrayList<>();
        String infostr = null;
        InputStream caInputStream = null;
        try {

            infoList.add("MTLS:");
            X509Certificate mtlsCert = clientBootstrapCertInfo();
            if(mtlsCert != null) {
                getCertInfo(mtlsCert,infoList);
            }
            infoList.add("IN APP:");
            Resources resources = AppContextHolder.get().getResources();
            caInputStream = resources.openRawResource(RawResources.trusted);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certs = cf.generateCertificates(caInputStream);//x509 certificate factory 产生证书的集合
            X509Certificate[] trustedCaCerts = certs.toArray(new X509Certificate[0]);
            for(int i=0;i<trustedCaCerts.length;i++){
                X509Certificate certificate = trustedCaCerts[i];
                getCertInfo(certificate,infoList);
            }

            // The list already holds "MTLS:" at this point, so this is true whenever execution
            // gets here.
            if(infoList.size() > 0) {
                infostr = StringUtils.generateListString(infoList, "\n");
                Log.i("localCertInfo", "infostr:\n" + infostr);
            }
        } catch (CertificateException e) {
            Log.e("localCertInfo", "CertificateException: " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.e("localCertInfo", "NotFoundException: " + e.getMessage());
        } finally {
            if (caInputStream != null) {
                try {
                    caInputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return infostr;
    }

    /**
     * Writes chain[0] out as PEM text, logs it and returns it; for an empty chain or on an error
     * it returns a short message instead.
     */
    private String logServerCertificate(X509Certificate[] x509Certificates){
        String err = null;
        try{
            if(x509Certificates.length > 0) {
                byte[] encoded = x509Certificates[0].getEncoded();
                String base64Ecode = Base64.encodeToString(encoded, Base64.NO_WRAP);
                ArrayList<String> certStr = new ArrayList<>();
                certStr.add("-----BEGIN CERTIFICATE-----");
                if(base64Ecode.length() > 0) {
                    int line = 64;
                    // Splits the text into 64-character lines, so a 1000-character encoding gives
                    // s=15 and m=40, and the last line holds 40 characters.
                    int s = base64Ecode.length()/line;
                    int m = base64Ecode.length()%line;
                    if(m!=0){
                        s = s + 1;
                    }
                    for(int i =0;i<s;i++){
                        int start = i*line;
                        int len = line;
                        if(i==s-1&&m!=0){
                            len = m;
                        }
                        String cs = base64Ecode.substring(start,start+len);
                        certStr.add(cs);
                    }
                }
                certStr.add("-----END CERTIFICATE-----");
                err = StringUtils.generateListString(certStr,"\n");
                Log.e(TAG,"Server X509Certificate:\n" + err);
            }else {
                err = "chain.length==0";
            }
        }catch (Exception e){
            e.printStackTrace();
            err = "logServerCertificate failed ,msg is " + e.getMessage();
            Log.i(TAG,err);
        }
        return err;
    }



    /**
     * Compares a SAN value (src) against a host or id (dest).
     */
    private int match(String src,String dest) {
        //如果src完全匹配dest,返回1. 对于src=*.google.com 和 dest=mail.google.com 序列匹配算作2,
        //都不匹配返回0,出错返回负数.
        int matched = -1;
        if(src!=null&&dest!=null){
            matched = 0;
        }

        if(matched==0) {
            if (src.equalsIgnoreCase(dest)) {
                matched = 1;
            } else {
                if (src.startsWith("*.")) {
                    // For src "*.google.com" the suffix is ".google.com" (11 chars);
                    // "mail.google.com" (15 chars) has its first dot at 4 = 15-11, giving 2, while
                    // "a.b.google.com" has its first dot at 1 ≠ 3, and ".google.com" is not longer
                    // than the suffix, so both give 0.
                    String suffix = src.substring(1).toLowerCase();
                    String lowerDest = dest.toLowerCase();
                    if (lowerDest.endsWith(suffix) && lowerDest.length() > suffix.length()
                            && lowerDest.indexOf('.') == lowerDest.length() - suffix.length()) {
                        matched = 2;
                    }
                }
            }
        }

        Log.i(TAG,"src:[" + src +"],dest:[" + dest + "],res:[" + matched + "]");
        return matched;
    }
    /**
     * Returns the notBefore and notAfter dates of the bootstrap client certificate, or null when
     * it is absent.
     */
    public static Date[] mtlsDateValidity()  {
        X509Certificate mtlsCert = clientBootstrapCertInfo();
        if(mtlsCert != null) {
            return new Date[] {mtlsCert.getNotBefore(),mtlsCert.getNotAfter()};
        } else {
            return null;
        }
    }
    /**
     * Same as mtlsDateValidity but returns the dates as formatted strings.
     */
    public static String[] mtlsValidity()  {
        X509Certificate mtlsCert = clientBootstrapCertInfo();
        if(mtlsCert != null) {
            return new String[] {TimeUtils.getFormatedTime(mtlsCert.getNotBefore().getTime(), "yyyy-MM-dd HH:mm:ss"), TimeUtils.getFormatedTime(mtlsCert.getNotAfter().getTime(), "yyyy-MM-dd HH:mm:ss")};
        } else {
            return null;
        }
    }

    /**
     * Builds the shared trust manager when none exists or when isLoadAgain is set, then, on a
     * worker thread only, checks that every expected CA name is present and rebuilds once if any
     * is missing.
     */
    private void systemDefaultTrustManager(boolean isLoadAgain) {
        if(AKApplication.trustManager ==null|| isLoadAgain){
            TrustManagerFactory trustManagerFactory = null;
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // A missing algorithm forces the full rebuild branch below.
                isLoadAgain = true;
            }
            KeyStore trustedKeyStore = null;
            //设置自定义KeyStore给trustManagerFactory
            try {
                // On API 25 and below, and on any rebuild, an explicit store is assembled from the
                // system CAs plus the bundled ones; otherwise trustedKeyStore stays null.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 || isLoadAgain){
                    trustManagerFactory.init((KeyStore) null);
                    final List<X509Certificate> systemCaList = new ArrayList<>();
                    TrustManager[] tms = trustManagerFactory.getTrustManagers();
                    for(int i=0;i<tms.length;i++){
                        TrustManager trustManager = tms[i];
                        if(trustManager instanceof X509TrustManager){
                            final X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                            systemCaList.addAll(Arrays.asList(x509TrustManager.getAcceptedIssuers()));
                        }
                    }

                    InputStream caInputStream = null;
                    try {
                        //加载系统证书库中的CA机构
                        trustedKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        trustedKeyStore.load(null, null);
                        //添加系统证书
                        int size = systemCaList.size();
                        for(int i=0;i<size;i++){
                            X509Certificate x509Certificate = systemCaList.get(i);
                            // Aliases combine the index and the subject DN, so two entries collide
                            // only when both match.
                            trustedKeyStore.setCertificateEntry("ca:" + i + x509Certificate.getSubjectDN(),x509Certificate);
                        }

                        //添加自有证书
                        Resources resources = AppContextHolder.get().getResources();
                        caInputStream = resources.openRawResource(RawResources.trusted);
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        Collection<? extends Certificate> certs = cf.generateCertificates(caInputStream);//x509 certificate factory 产生证书的集合
                        X509Certificate[] trustedCaCerts = certs.toArray(new X509Certificate[0]);
                        for(int i=0;i<trustedCaCerts.length;i++){
                            X509Certificate certificate = trustedCaCerts[i];
                            // Bundled certificates restart the index at 0, so one with the same
                            // index and subject as a system CA overwrites that entry.
                            trustedKeyStore.setCertificateEntry("ca:" + i + certificate.getSubjectDN(),certificate);
                        }


                    } catch (Exception e) {
                        // A failure here leaves whatever entries were already added, and the
                        // factory is still initialised with that partial store.
                        Log.e(TAG, "Failed to load AKEY.ME private CA certificate: " + e);
                        Log.e(TAG, "Failed to load let's encrypt root CA certificate: " + e);
                    } finally {
                        if (caInputStream != null) {
                            try {
                                caInputStream.close();
                            } catch (IOException e) {
                                //ignore
                            }
                        }
                    }
                }
                // With a null store the factory falls back to the platform's default trust source.
                trustManagerFactory.init(trustedKeyStore);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            Log.i(TAG,"tms length:" +trustManagers.length);
            int size = trustManagers.length;
            for(int i=0;i<size;i++){
                TrustManager trustManager = trustManagers[i];
                if(trustManager instanceof X509TrustManager){
                    // Only the first X509TrustManager returned is kept.
                    AKApplication.trustManager = (X509TrustManager)trustManager;
                    break;
                }
            }
        }
        defaultTrustManager = AKApplication.trustManager;

        // On the main thread the name check, and with it any rebuild or remote logging, is
        // skipped, and local_certs keeps its previous value.
        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
            Log.i(TAG,"main return");
            return;
        }

        ArrayList<String> certNames = getCertNames();
        ArrayList<String> subject = new ArrayList<>();
        for (X509Certificate certificate:defaultTrustManager.getAcceptedIssuers()) {
            Principal dn = certificate.getSubjectDN();
            String sub = dn.toString();
            subject.add(sub);

            String name = dn.getName();
            int index = -1;
            for(int i=0;i<certNames.size();i++){
                String certName = certNames.get(i);
                // This is a substring test on the DN name, so the one entry without "CN=" can
                // match anywhere in the name.
                if(name != null&&name.contains(certName)){
                    index = i;
                    break;
                }
            }

            if(index >= 0){
                certNames.remove(index);
            }
            // The scan stops early once every expected name has been found.
            if(certNames.isEmpty()){
                break;
            }
        }

        local_certs = JSON.toJSONString(subject);
        if(certNames.isEmpty()){
            Log.i(TAG,"load ca cert success?:" + certNames.isEmpty() + ",is load again:" + isLoadAgain);
        } else {
            if(!isLoadAgain) {
                Log.i(TAG,"load ca cert failed,try again");
                long time = TimeUtils.getRightTime();
                long last = AppConfigManager.getInstance().getLogTimeForCheckLocalCert();
                long tru = time - last;
                // 12 × 60 × 60 × 1000 = 43,200,000 ms, which limits this report to once per half
                // day using its own stored timestamp.
                long halfFDay = 12 * 60 * 60 * 1000;
                if(tru > halfFDay){
                    Map<String,String> map = new HashMap<String,String>(){{
                        put("t","10002");
                        put("msg","load ca cert failed,try again");
                    }};
                    AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    AppConfigManager.getInstance().setLogTimeForCheckLocalCert(time);
                }
                // The recursive call passes true, so it always rebuilds and never recurses again.
                systemDefaultTrustManager(true);
            }
        }
    }
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        boolean needLogServerCertificate = false;
        String currentSearchID = null;
        AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey(),false);
        if(instance != null) {
            currentSearchID = instance.getServer_id();
        }
        // When no discover instance exists, the config is queried with an empty server id.
        boolean isCheckCert = AppConfig.INSTANCE.checkCert(currentSearchID == null ? "":currentSearchID);
        try{
            defaultTrustManager.checkServerTrusted(x509Certificates,s);
        }catch (CertificateException e){
            // Validity-date failures and other failures take separate paths.
            boolean isDateValidError = AkeyChatUtils.IsCertificateDateValidException(e);
            if(!isDateValidError){
                Log.e(TAG,"a->X509TrustManager checkClientTrusted  error: " + e.getMessage() + ", url " + mUrl + "\n try use b->X509TrustManager");
                logServerCertificate(x509Certificates);
                boolean verifyChain = false;
                long cur = TimeUtils.getCurDateLong();
                // A certificate counts as current only strictly inside its notBefore..notAfter
                // window; verifyChain records that at least one is current, and
                // needLogServerCertificate that at least one is not.
                for(X509Certificate certificate:x509Certificates) {
                    long startTime =  certificate.getNotBefore().getTime();
                    if (cur < certificate.getNotAfter().getTime() && cur > startTime) {
                        verifyChain = true;//判断证书链中是否存在有效期正确的证书
                    } else {
                        needLogServerCertificate = true;//证书链中存在有效期不正确的证书
                    }
                }

                boolean isMatch = false;
                // The self check runs only for a chain that mixes current and out-of-window
                // certificates.
                if(needLogServerCertificate&&verifyChain) {
                    Log.i(TAG,"checkCertificateBySelf b");
                    // This call may replace the chain's last slot with the local CA, and the later
                    // steps read x509Certificates after that change.
                    isMatch = checkCertificateBySelf(defaultTrustManager,x509Certificates);
                }
                // An unrepaired chain is flagged for the remote report that follows.
                needLogServerCertificate = !isMatch;
                if(!isMatch && isCheckCert) {
                    throw new CertificateException("server certificate subject not matched: " + mUrl);
                }
                Log.i(TAG,"checkCertificateBySelf success");
            }else{
                // Certificate date error,reject it when the check is enabled
                Log.i(TAG,"lwxtime validate for a");
                // With checkCert off, a date failure is ignored and the method continues to the
                // name checks.
                if(isCheckCert) {
                    throw e;
                }
            }
        }

        //替代HostnameVerifier的hostname pinning
        X509Certificate x509Certificate = x509Certificates[0];
        //域名验证
        Log.i(TAG,"VERIFY PRIVATE CA DOMAIN:" + domain + " in url:" + mUrl + ",getSubjectDN: " + x509Certificate.getSubjectDN().getName());
        // commonName is used only in logs and in the exception message; it takes no part in
        // deciding the match.
        String commonName = null;
        if(x509Certificate.getSubjectDN().getName() != null){
            String[] subs = new String[]{};
            if(x509Certificate.getSubjectDN().getName().contains(",")){
                subs = x509Certificate.getSubjectDN().getName().split(",");
            }else if(x509Certificate.getSubjectDN().getName().contains("=")){
                subs = new String[]{x509Certificate.getSubjectDN().getName()};
            }

            if(subs.length > 0){
                for(String sub:subs){
                    if(sub.contains("=")){
                        String[] kv = sub.split("=");
                        // After splitting on ',' the later parts keep a leading space, so only a
                        // CN in the first position of the DN name is found.
                        if(kv.length >=2 && kv[0].equals("CN")){
                            commonName = kv[1];
                            break;
                        }
                    }
                }
            }
        }
        Log.i(TAG,"server cert commonName " + commonName);
        Log.i(TAG,"currentSearchId is " + currentSearchID);
        boolean onlyCheckPathForOSS = false;
        try{
            // Only a PUBLIC_NETWORK_INTERNAL_URL gets SAN matching; if classification throws, the
            // flag stays false and the method passes after the trust check.
            HttpURLTools.UrlType needCheckUrl = HttpURLTools.checkHttpUrlType(mUrl.toString());
            onlyCheckPathForOSS = (needCheckUrl == HttpURLTools.UrlType.PUBLIC_NETWORK_INTERNAL_URL);
        }catch (Exception e){
            Log.i(TAG,"needCheck error is " + e.getMessage());
        }
        Log.i(TAG,"needCheck is " + onlyCheckPathForOSS);
        boolean isMatch = false;
        if(onlyCheckPathForOSS){
            boolean matched = false;
            try {
                Collection<List<?>> alternativeNames = x509Certificate.getSubjectAlternativeNames();
                if (alternativeNames != null) {
                    for (List<?> list : alternativeNames) {
                        int type = (Integer) list.get(0);
                        // Only DNS and IP SAN entries are compared; the value is read as a String
                        // for both types.
                        if (type == 2 || type == 7) {
                            String value = (String) list.get(1);
                            if (type == 2) {
                                Log.i(TAG, "ca value is " + value  + "**" + currentSearchID);
                            }
                            String enterprise_id = AppConfigManager.getInstance().getServer() == null ? null :AppConfigManager.getInstance().getServer().getEnterpriseId();
                            String ossUrl = null;
                            // When the host is one of the configured OSS IPs, the host part of the
                            // matching OSS address (text before ':') becomes one more accepted
                            // name.
                            if(AppConfig.INSTANCE.ossIp().contains(domain)){
                                ossUrl = AppConfig.INSTANCE.oss().split(":")[0];
                            }else if(AppConfig.INSTANCE.ossIpNew().contains(domain)){
                                ossUrl = AppConfig.INSTANCE.ossNew().split(":")[0];
                            }
                            // Empty SAN values are skipped before any comparison.
                            if(TextUtils.isEmpty(value)){
                                continue;
                            }

                            // A SAN passes if it matches the host, enterprise id, server id or OSS
                            // host, exactly or by a one-label wildcard; a null id makes match
                            // return -1 and is skipped.
                            int isMatchedOSS = match(value,domain);
                            if(isMatchedOSS > 0){
                                matched = true;break;
                            }

                            int matchEnterpriseId = match(value,enterprise_id);
                            if( matchEnterpriseId > 0){
                                matched = true;break;
                            }

                            int matchServerId = match(value,currentSearchID);
                            if(matchServerId > 0){
                                matched = true;break;
                            }

                            if(ossUrl != null){
                                int matchOSS = match(value,ossUrl);
                                if(matchOSS > 0){
                                    matched = true;break;
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                // a broken subject alternative name list counts as no match
            }

            // Inside this branch onlyCheckPathForOSS is true, so this reduces to matched.
            isMatch = isMatch | matched | !onlyCheckPathForOSS;
            // A SAN mismatch, or a chain flagged earlier, sends a PEM report upstream, limited to
            // once per twelve hours by its own timestamp.
            if(!isMatch | needLogServerCertificate) {
                long time = TimeUtils.getRightTime();
                long last = AppConfigManager.getInstance().getLogTimeForCheckServerCert();
                long tru = time - last;
                long halfFDay = 12 * 60 * 60 * 1000;
                if(tru > halfFDay){
                    String server_cert = logServerCertificate(x509Certificates);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url",mUrl);
                    jsonObject.put("server_cert",server_cert);
                    jsonObject.put("local_cert","");
                    String logJson = jsonObject.toJSONString();
                    Log.debug(TAG,"need log cert error:" + logJson);
                    Map<String,String> map = new HashMap<String,String>(){{
                        put("t","10003");
                        put("msg",logJson);
                    }};
                    AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    AppConfigManager.getInstance().setLogTimeForCheckServerCert(time);
                }
            }
            Log.e(TAG, "server cert " + commonName + " and " + domain + " not matched " + isMatch);
            // As with the earlier checks, a mismatch is raised only when checkCert is on.
            if(!isMatch) {
                if(isCheckCert) {
                    logServerCertificate(x509Certificates);
                    throw new CertificateException("server certificate subject not matched: " + commonName);
                }
            }
        }

        Log.i(TAG, "server certification pinning pass for " + mUrl);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
