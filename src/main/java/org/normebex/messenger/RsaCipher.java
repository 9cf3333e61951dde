/*
 * RSA helpers built on Android's Base64 and the JCA. Keys arrive as Base64 text, are decoded, and
 * are wrapped in PKCS#8 specs (private) or X.509 specs (public). A KeyFactory turns them into key
 * objects, which go to a Cipher to encrypt or decrypt, or to a Signature for MD5withRSA signing
 * and checking. decryptWithBuiltInKey chains a Base64 decode of the payload, Utilities.decodeKey
 * on the embedded encoded key, and decryptPrivate. Calls share no state; each builds its own key,
 * cipher or signature.
 */
package org.normebex.messenger;

import android.os.Build;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加密和解密的公共工具类
 */
public class RsaCipher {

    /** 密钥算法 */
    public static final String RSA_ALGORITHM = "RSA";

    /**
     * 指定签名算法：MD5withRSA
     *
     */
    public static final String SIGNATURE_ALGORITHM="MD5withRSA";

    /** 内置私钥的编码形式，使用前经 Utilities 解码 */
    public static final String ENCODED_PRIVATE_KEY = "8579EA4B2361E47F1EB0072E8ED73FE90D96A7CCD6EEB3ABE8A2106A5E48CC9D482A9C250FD75BBECC4B334762BDDB44FB4441822F47C483CCB0FF9A6D1A96ABDF398B2AE2D199FEBD2C61DFE15F4FEBA7262D32C1E873B8E854D84492BCA1E33349C7EB29C48490CE01C96BF346C3C8B979362402429D7F4268BC30CEF34755B93881E83940840EC40BCC4DBDB0B2E4DC266E1E807D645AF31CF68078746B357ADD393D4E0AB4F4E4542A569CD40EDF2793FB80DBDC847BB98804F77065422CAABE750A416CA9222342A4828D62C75411B7D6779A285D6533607CEE5939F2F2D301C52BD3CC7F5DC8FD27068A3DB28F4A81C9C34FCBE92886DF3090665DDD0DA72B74DEB4C7856A821C60591AA058DA9906761797EEFFDE158861BA8D0E806E8BA167933383EBE8C74D232F566ED76A6B8F2C516662316CEDEA2F312F842179C6D305F7D90DFD3834E0E3D9CABFD33D4D1F03E238949AFBA070DD696B3A6E61CD398F5FBB9FB2A42BC7D1B2FE879EBF1AC284602D1B34FD01AEC1529260DDEB19A880E9FCBBD48ABE133706135E7A48761F7B253221083AFDC8050350BE55B34D2465300F8D54CAC6429537D69C6D794EA81FA0704A136DBD4E8EAAC74BB118FBC30A297C559410531F67BED909174BA91F39F671CB367405CA3C77D95F6FE2C8F0FC76BF63A945411E1EF8AF56A4DCFBFD55763DEB919FFA85F72EE6B1BCAE1B5EBDADBBB66E24D900B34012F58A91BEC2B1E176774B26E01BFFC91178745D98DCFF0E2FFE96378ADA2D451BBDF7E82DB2BFB2C247CFEA87C2E22543B69F72FE692D30E67155B004F3A90A847C637EF4C22FECDC92379B4CE209D4F93C9F3FA7F391791159DA691E5365847841462998B427B508DA3A976C12C47ABCDA5EE103C32A6736CEE936F3DB492BCCE389076640630EBF2390EB115EA0828D9C1215218FFE3D8B2DFED84FA50B306DE58D87C0D31FB8E3708BF1B858FAC3DF9D73D7D42DFCD9E7D2B27615F8842C3B912974D7957F88F86545DC5EA9BDAF47993D8302F5ADC9C8E4129F8A7B9D01807FF93D5A21942407649E71CDDAB8D12F2483FE525596AF889F86864E8E7BBD7D24D2981C4D80436A00C9258D193FCC28A9CB1B5A63164EE3DA78563D176DD4535ABCC30CE7F4E9CEBCA91919014BDBB69CB63B40B9FF9AC4FD0B5B3DD80420CD6A108397777F7EC88651F4D134AB45D2CF7743967DD0C01B76ABD7A81772F4131E08B0633990850480E7986B9E18F74CA8E76B08A7417DCE0DCB357FB467A30DB8AABAE80E3DB7F39DBA554D06A6911853374591EC3F2D11BADAAFFC293C0BCD16388743C08D526F9DB18681CF684AB1EBE5B6F731C3C806AC89482584716740594CD35D2A7DFB5F547564598BEBCC1CB29B37A751051B334000B21981C980C9553ED0B3BCF2C1A7E49AE3AB6D19BD3C898E688D64B3D58192B595821ABF95AF1483B4163C0CB676CF49DE3ED444C61BF5CF3B326052E5BF75CFD7812E621733D55CFD2433A5E2515FE14A9C38D1D64DAAA00964B79596EC0580808430DB55E81427B4A472112A5086C458C9132B83202C08831E21B6F793DD6C6B28DE53D40A0ECCDFD9212DB15F14BCF85035784644B27F348606482955EC951D5AAC2798ACCAAE2B471D1194C01D1D45EE2AB54F99537EAA12DED6A9143A37F22E7ED07C590070FF5AB3783AED1D90F1F4BF271E40B68FD7F1CFCDC07419193D6FB2C1155E02FD57D66B00DCA5B2EA974243826727D2AA9AD14F47C72D9F0B9B13D258B55396ECAAA1D2D73B58ED4D886DD33294B6D5BA20DC234FEA660212B77C4F697E6FE915E44A6BE653E11166A717C4537504D8BEE6CC42B943456821A3E3D2F55D7BD4742A554697A164CA5BDFD3BA86193FDA5B857FCF55B239B2D6D4F9AC5F0F78255598FFFBF5E33C643103098E17F200F8FA9CE963FAE1F9C9A38CD2982AD5BB0025C3A1E87B019223D581ED9D92DA276F870DBE5CEB1D16D34F964E10BB4CFA8C33250F2A61D20839036AD3EE82AEA253982EA0C173980D6C4B2BFFA9AB65D5B45BE7D9FB350ADCE9F230D3A801DC2D670B569613B49304FAA66E4DDADC051EE2E535D7DC922B3B845CD64760E5D07E691A64C2EDEC0C00F884F305E09A6E3F33FF0C9A5A88C714CCAF48D7637EDD4DCD74CE66A299225919D5221C345123AF90673678A05BDB0956AE4D8DF80BA567841B5798C6204A0B0DB03D75CFE5A728803F5E49F750726607CE9BEBCCC56A98DF7EE169876FADDCB3D5FD671FF8C0E8C8CC959A62F8305C293F3BE863AEF787F14623";

    /**
     * BASE64字符集解码成字节
     *
     * @param key 字符集
     * @return 字节
     */
    public static byte[] decodeBase64(String key) {
        // For decoding, only the alphabet flag matters, so this reads standard (not URL-safe)
        // Base64; malformed input throws IllegalArgumentException.
        return Base64.decode(key, Base64.NO_WRAP);
    }

    /**
     * 私钥解密
     *
     * @param encryptedStr 已加密数据(BASE64编码)
     * @param privateKey   私钥(BASE64编码)
     * @return byte[] 返回解密后的数据
     * @throws Exception 解密过程中的异常信息
     */
    public static byte[] decryptBase64Private(String encryptedStr, String privateKey) throws Exception {
        // The text is decoded first so that decryptPrivate gets raw ciphertext. With PKCS#1
        // padding this must be exactly one key-size block, for example 256 bytes for a 2048-bit
        // key.
        byte[] encryptedData = decodeBase64(encryptedStr);
        return decryptPrivate(encryptedData, privateKey);
    }

    /**
     * 私钥解密
     */
    public static byte[] decryptPrivate(byte[] encryptedData, String privateKey) throws Exception {
        // The key string must be Base64 of a PKCS#8 encoding; bad Base64 throws here, and a key in
        // another encoding makes generatePrivate throw.
        byte[] keyBytes = decodeBase64(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        PrivateKey privateK = null;
        // Android 9 以下使用 BC 提供者
        if (Build.VERSION.SDK_INT < 28) {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM, "BC");
            privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        } else {
            // From API 28 the platform restricts asking for the BC provider by name for algorithms
            // it also provides elsewhere, so the default provider lookup is used instead.
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        }
        // The padding is named explicitly. doFinal throws BadPaddingException when the key does
        // not match the ciphertext, and otherwise returns the unpadded plaintext, at most 245
        // bytes (256 minus 11) for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        return cipher.doFinal(encryptedData);
    }

    /**
     * 公钥解密
     *
     * @param encryptedData 已加密数据
     * @param publicKey     公钥(BASE64编码)
     * @return byte[] 解密数据
     * @throws Exception 解密过程中的异常信息
     */
    public static byte[] decryptPublic(byte[] encryptedData, String publicKey) throws Exception {
        byte[] keyBytes = decodeBase64(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // Only the name "RSA" is given, so mode and padding are the provider's defaults rather
        // than the explicit transformation used in decryptPrivate.
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, publicK);
        return cipher.doFinal(encryptedData);
    }

    /**
     * 使用内置私钥解密 BASE64 编码的数据
     */
    public static String decryptWithBuiltInKey(byte[] encryptedData) throws Exception {
        // The argument is Base64 text held as bytes, so it is decoded here. The output of
        // Utilities.decodeKey is Base64-decoded again inside decryptPrivate, so it must itself be
        // Base64 PKCS#8 text.
        byte[] decoded = Base64.decode(encryptedData, Base64.NO_WRAP);
        byte[] result = decryptPrivate(decoded, Utilities.decodeKey(ENCODED_PRIVATE_KEY));
        // The plaintext bytes are turned into a String with the platform default charset.
        return new String(result);
    }

    /**
     * BASE64字符集编码成native字符串
     *
     * @param key 字节
     * @return native字符串
     */
    public static String encodeBase64(byte[] key) {
        // DEFAULT inserts a line break every 76 characters and ends with one, so any input over 57
        // bytes yields multi-line text.
        return Base64.encodeToString(key, Base64.DEFAULT);
    }

    /**
     * 私钥加密
     *
     * @param data       要加密的数据
     * @param privateKey 密钥(BASE64编码)
     * @return byte[] 返回加密后的数据
     * @throws Exception 加密过程中的异常信息
     */
    public static byte[] encryptPrivate(byte[] data, String privateKey) throws Exception {
        byte[] keyBytes = decodeBase64(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // The bare "RSA" name below matches decryptPublic, so that method with the paired public
        // key uses the same transformation name to reverse this.
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateK);
        byte[] encryptedData = cipher.doFinal(data);
        return encryptedData;
    }

    /**
     * RSA公钥加密 byte[]
     *
     * @param str       str
     * @param publicKey 公钥
     * @return byte []
     * @throws Exception the exception
     */
    public static byte[] encryptPublic(String str, String publicKey) throws Exception {
        // This decode uses the string's default-charset bytes and the DEFAULT flag rather than
        // decodeBase64, which gives the same key bytes for plain Base64 text.
        byte[] keyByte = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyByte);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);

        // The padding matches decryptPrivate, so the paired private key can read the output back
        // there. Input is limited to the modulus size minus 11 bytes, for example 245 bytes for
        // 2048 bits; longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        // getBytes uses the default charset, and PKCS#1 padding is random, so encrypting the same
        // string twice gives different ciphertexts.
        byte[] enBytes = cipher.doFinal(str.getBytes());

        return enBytes;
    }

    public static String encryptToBase64(String str, String publicKey) throws Exception {
        // A 256-byte ciphertext becomes 344 Base64 characters split over five newline-terminated
        // lines.
        return Base64.encodeToString(encryptPublic(str, publicKey), Base64.DEFAULT);
    }

    // 对data进行签名
    public static String sign(byte[] data, String privateKey) throws Exception {
        // 解码由base64编码的私钥
        byte[] keyBytes = decodeBase64(privateKey);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // RSA_ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);
        // The signature is one key-size block, 256 bytes for a 2048-bit key, and is returned as
        // line-wrapped Base64; verify reads that form back through decodeBase64.
        return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
    }

    // 校验数字签名
    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        // 解码由base64编码的公钥
        byte[] keyBytes = decodeBase64(publicKey);
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // RSA_ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        // verify returns false when the data, key or signature do not match, but a sign string
        // that is not valid Base64 makes decodeBase64 throw instead.
        signature.update(data);
        // 验证签名是否正常
        return signature.verify(decodeBase64(sign));

    }
}
