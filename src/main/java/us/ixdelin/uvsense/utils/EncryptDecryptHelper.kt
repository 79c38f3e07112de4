/*
 * Keeps one RSA key pair under a fixed alias in AndroidKeyStore and hands out bytes from its
 * certificate. The pair is made only when the alias is missing. Later calls therefore return the
 * same bytes for as long as the entry exists.
 */
package us.ixdelin.uvsense.utils

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore

object EncryptDecryptHelper {
    private const val keyStoreAlias = "MST_KEY_01"
    private val keyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    }

    // Returns the first 64 bytes of the stored certificate, creating the key pair on first use.
    fun loadKey(): ByteArray {

        if (!keyStore.containsAlias(keyStoreAlias)) {
            createNewKey()
        }


        val key = keyStore.getCertificate(keyStoreAlias)

        // The bytes are the start of the certificate's DER encoding. copyOfRange throws if that
        // encoding is shorter than 64 bytes.
        return key.encoded.copyOfRange(0,64)

    }

    private fun createNewKey() {
        val keyGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        val keySpec = KeyGenParameterSpec.Builder(keyStoreAlias, KeyProperties.PURPOSE_DECRYPT)
            .apply {
                setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            }.build()

        keyGenerator.initialize(keySpec)
        keyGenerator.generateKeyPair()
    }
}
