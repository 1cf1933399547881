/*
 * Encodes bytes to standard Base64 characters with '=' padding and decodes them back, using lookup
 * tables built once in the static block.
 */
package cn.mibetia.gamecenter.util;

public class Base642{
	/**
	 * Index 64 is '=', used for padding.
	 */
	private static char[] encodeTable = 
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
		.toCharArray();
	private static byte[] decodeTable = new byte[256];
	static
	{
		for(int i = 0; i < 256; i++)
			decodeTable[i] = -1;
		for(int i = 'A'; i <= 'Z'; i++)
			decodeTable[i] = (byte) (i - 'A');
		for(int i = 'a'; i <= 'z'; i++)
			decodeTable[i] = (byte) (i+26 - 'a');
		for(int i = '0'; i <= '9'; i++)
			decodeTable[i] = (byte) (i+52 - '0');
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}

	/**
	 * base64编码
	 * @param data
	 * @return
	 */
	public static char[] encode(byte[] data)
	{
		// Every 3 input bytes, or a final partial group, become 4 characters; for example, 4 bytes
		// give 8.
		char[] out = new char[((data.length + 2) / 3) * 4];
		for(int i = 0, index = 0; i < data.length; i += 3, index += 4)
		{
			boolean quad = false;
			boolean trip = false;

			int val = (0xFF & data[i]);
			val <<= 8;
			if ((i + 1) < data.length)
			{
				val |= (0xFF & data[i + 1]);
				trip = true;
			}
			val <<= 8;
			if ((i + 2) < data.length)
			{
				val |= (0xFF & data[i + 2]);
				quad = true;
			}
			// Missing bytes pad with '='; for example, the single byte 0x4D yields TQ==.
			out[index + 3] = encodeTable[(quad ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 2] = encodeTable[(trip ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 1] = encodeTable[val & 0x3F];
			val >>= 6;
			out[index + 0] = encodeTable[val & 0x3F];
		}
		return out;
	}

	/**
	 * base64解码
	 * @param data
	 * @return
	 */
	public static byte[] decode(char[] data)
	{
		// For example, TQ== gives 3 minus 2 padding characters, so 1 byte.
		int len = ((data.length + 3) / 4) * 3;
		if (data.length > 0 && data[data.length - 1] == '=')
			--len;
		if (data.length > 1 && data[data.length - 2] == '=')
			--len;
		byte[] out = new byte[len];

		int shift = 0;
		int accum = 0;
		int index = 0;

		for(int i = 0; i < data.length; i++)
		{
			// Characters outside the alphabet, including '=', are skipped here but were still
			// counted in len above, so input with line breaks fails the length check.
			int value = decodeTable[data[i] & 0xFF];
			if(value >= 0)
			{
				accum <<= 6;
				shift += 6;
				accum |= value;
				if(shift >= 8)
				{
					shift -= 8;
					out[index++] = (byte) ((accum >> shift) & 0xFF);
				}
			}
		}
		if(index != out.length)
			throw new IllegalArgumentException("miscalculated data length!");
		return out;
	}
}
