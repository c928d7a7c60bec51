package jp.gr.java_conf.p_chin.com.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * <i>Class CipherMachine</i><br>
 * <p>
 * 	暗号変換を行うクラスです。
 * </p>
 */
public class CipherMachine
{
	/**
	 * セキュアな乱数が入る変数
	 */
	private SecureRandom sRandom_;


	/**
	 * コンストラクタ
	 * 
	 * @param password パスワード
	 */
	public CipherMachine(String password)
	{
		try {
			// The password is hashed as UTF-8 so the seed bytes do not depend on the platform
			// charset.
			MessageDigest sha = MessageDigest.getInstance("SHA");
			byte[] seed = sha.digest(password.getBytes("UTF8"));

			sRandom_ = SecureRandom.getInstance("SHA1PRNG");
			sRandom_.setSeed(seed);
		} catch(NoSuchAlgorithmException | UnsupportedEncodingException e) {
		}
	}

	/**
	 * 暗号変換をします。
	 * 
	 * @param data バッファ
	 */
	public void convert(byte[] data)
	{
		convert(data, 0, data.length);
	}


	/**
	 * 暗号変換をします。
	 * 
	 * @param data バッファ
	 * @param start 開始位置
	 * @param length データ長
	 */
	public void convert(byte[] data, int start, int length)
	{
		// One generator byte is drawn for each data byte. The generator advances on every call, so
		// the result depends on all earlier calls too.
		byte[] buff = new byte[length];
		sRandom_.nextBytes(buff);
		for(int i = 0; i < length; i++) {
			// XOR with the same byte sequence is its own inverse, so the same conversion both
			// encodes and decodes.
			data[start + i] ^= buff[i];
		}
	}
}
