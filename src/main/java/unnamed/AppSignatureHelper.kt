/*
 * Computes a SHA-1 digest of each of the app's signing certificates and returns the digests as
 * Base64 text joined by colons. It returns an empty string when the package or the algorithm can't
 * be found.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.jvm.JvmStatic

/**
 * Class used for retrieving the current app signature
 */
object AppSignatureHelper {

    // Retrieve app signature
    @JvmStatic
    fun computeSignatureHash(ctx: Context) =
            try {
                val signatures =
            ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES
            ).signatures
                val signatureHashList = StringBuilder()
                // digest() resets the MessageDigest after each call, so every entry hashes one
                // signature alone. For example, two signatures give "A:B:", and the trailing colon
                // is removed below.
                val signatureDigest =  MessageDigest.getInstance("SHA1").apply{
                signatures.forEach { update(it.toByteArray());signatureHashList.append(Base64.encodeToString(digest(),Base64.NO_WRAP));signatureHashList.append(":") }}

                // Truncate the last colon if it exists
                if (signatureHashList.isNotEmpty()) {
                    signatureHashList.setLength(signatureHashList.length - 1)
                }
                signatureHashList.toString()
            } catch (e : PackageManager.NameNotFoundException) {
        ""
            } catch (e : NoSuchAlgorithmException) {
        ""
        }
}
