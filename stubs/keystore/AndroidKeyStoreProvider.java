/*
 * Keys live only in a static map that every provider instance in the class loader shares, so they
 * are lost when the JVM ends, unlike the device's keys, which outlast a restart.
 */
package stubs.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's Android key store (not the real one): a security provider named
 * "AndroidKeyStore" that keeps the keys generated through it in memory, by alias. It serves the
 * KeyStore, an AES KeyGenerator and an RSA KeyPairGenerator, each taking the alias from the
 * KeyGenParameterSpec or KeyPairGeneratorSpec it is initialised with. The keys themselves are
 * made by the JVM's providers.
 */
public final class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, Object> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /** Installs the provider (the device has it from the start); one loaded by another class
     * loader (another Robolectric sandbox) is replaced. */
    public static synchronized void install() {
        Provider installed = Security.getProvider("AndroidKeyStore");
        if (installed != null && installed.getClass() == AndroidKeyStoreProvider.class) return;
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static String alias(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (spec instanceof KeyGenParameterSpec) return ((KeyGenParameterSpec) spec).getKeystoreAlias();
        if (spec instanceof KeyPairGeneratorSpec) return ((KeyPairGeneratorSpec) spec).getKeystoreAlias();
        throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec or KeyPairGeneratorSpec is needed");
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("initialise with a KeyGenParameterSpec");
        }

        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = alias(spec);
        }

        @Override protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("initialise with a KeyGenParameterSpec");
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // Always 256 bits: the key size set in the spec is ignored, while the device's key
                // store uses it.
                generator.init(256);
                SecretKey key = generator.generateKey();
                // Unlike the device's keys, which cannot be exported, this key comes from SunJCE,
                // so getEncoded gives its raw bytes.
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keySize, SecureRandom random) {
            throw new IllegalStateException("initialise with a key spec that names the alias");
        }

        @Override public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = alias(spec);
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Always 2048 bits, whatever key size the spec sets; the device uses the spec's
                // size.
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The public key of a pair, as the key store hands it out: in a certificate. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        /**
         * Both verify methods accept any key without checking, and the class is not an
         * X509Certificate like the one the device hands out, so a cast to X509Certificate fails.
         */
        @Override public void verify(PublicKey k) {}
        @Override public void verify(PublicKey k, String sigProvider) {}
        @Override public String toString() { return "certificate of " + key.getAlgorithm() + " key"; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object entry = KEYS.get(alias);
            return entry instanceof KeyPair ? ((KeyPair) entry).getPrivate() : (Key) entry;
        }

        /** The device's key store hands its entries out without a password. */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Object entry = KEYS.get(alias);
            if (entry instanceof SecretKey) return new KeyStore.SecretKeyEntry((SecretKey) entry);
            if (entry instanceof KeyPair) return new KeyStore.PrivateKeyEntry(((KeyPair) entry).getPrivate(), engineGetCertificateChain(alias));
            return null;
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }

        @Override public Certificate engineGetCertificate(String alias) {
            Object entry = KEYS.get(alias);
            return entry instanceof KeyPair ? new PublicKeyCertificate(((KeyPair) entry).getPublic()) : null;
        }

        /**
         * Gives the time of this call, not the time the key was made, which the device reports.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }

        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
        }

        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
