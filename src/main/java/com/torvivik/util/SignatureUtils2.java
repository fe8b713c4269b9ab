/*
 * Computes MD5 fingerprints of signing certificates, either of an installed package through
 * PackageManager or of an APK file read as a jar. Both paths feed certificate bytes to
 * md5OfSignature, which parses them as X.509 and hashes the encoding. The lowercase hex results
 * are collected in a set, so duplicates collapse.
 */
package com.torvivik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtils2 {


    /**
     * A null context returns null, while an empty package name returns an empty set.
     * NameNotFoundException from PackageManager propagates to the caller. A certificate that fails
     * to parse adds null to the set.
     */
    public static HashSet<String> getSignatures(Context context, String packageName) throws PackageManager.NameNotFoundException {

        if(context == null){
            return null;
        }
        HashSet<String> signMd5List = new HashSet<String>();
        if(TextUtils.isEmpty(packageName)){
            return signMd5List;
        }
        PackageInfo packageInfo= context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
        if(packageInfo!=null) {
            for (int i = 0; i < packageInfo.signatures.length; i ++) {
                String sign = md5OfSignature(packageInfo.signatures[i].toByteArray());
                signMd5List.add(sign);
            }
        }
        return signMd5List;
    }

    public static Set<String> getApkSignatures(File file) throws IOException {
        Set<String> signMd5List = new HashSet<>();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(file);
            // Only the AndroidManifest.xml entry is used to obtain the signer certificates. The
            // 8192-byte buffer is scratch space for reading it.
            Certificate[] certs = readCertificates(jarFile,jarFile.getJarEntry("AndroidManifest.xml"),new byte[8192]);
            if(certs != null && certs.length > 0){
                for (Certificate  certificate: certs) {
                    String sign = md5OfSignature(new Signature(certificate.getEncoded()).toByteArray());
                    signMd5List.add(sign);
                }
            }
        } catch(Exception e){
            // Any failure while opening or reading returns the set built so far. An IOException
            // from close in the finally block still propagates.
            e.printStackTrace();
        } finally{
            if(jarFile!=null){
                jarFile.close();
            }
        }
        return signMd5List;
    }


    /**
     * Returns 32 lowercase hex characters, or null when the bytes are not a valid X.509
     * certificate or MD5 is unavailable.
     */
    public static String md5OfSignature(byte[] byteStr) {
        MessageDigest messageDigest;
        String smd5 = "";
        try {
            InputStream inputStream = new ByteArrayInputStream(byteStr);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(x509Certificate.getEncoded());
            smd5 = toHexString(messageDigest.digest());
            return smd5;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;

    }

    private static String toHexString(byte[] block) {
        StringBuilder buf = new StringBuilder("");
        String result = null;
        if(block != null && block.length > 0){
            for (int i = 0; i < block.length; i++) {
                // Masking with 0xff turns signed bytes into 0-255, and single digits get a leading
                // zero: byte 0x0A gives "a", written as "0a". Null or empty input returns null.
                String hex = Integer.toHexString(block[i] & 0xff);
                if (hex.length() < 2) {
                    buf.append(0);
                }
                buf.append(hex);
            }
            result = buf.toString().toLowerCase();
        }
        return result;
    }

    private static Certificate[] readCertificates(JarFile jarFile,JarEntry je,byte[] readBuffer){

        Certificate[] certs = null;

        // A null jar or buffer returns null immediately.
        if(jarFile == null || readBuffer == null){
            return certs;
        }

        try {
            // The entry must be read to its end before JarEntry.getCertificates returns its
            // signers, so the data is read and discarded.
            InputStream inputStream = jarFile.getInputStream(je);
            while(inputStream.read(readBuffer, 0, readBuffer.length) != -1);
            inputStream.close();
            if (je != null) {
                certs = je.getCertificates();
            }
        } catch (IOException e) {
            // An IOException while reading leaves the result null.
            e.printStackTrace();
        }
        return certs;
    }
}
