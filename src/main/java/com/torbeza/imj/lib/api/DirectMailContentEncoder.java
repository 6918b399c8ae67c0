package com.torbeza.imj.lib.api;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 인코더 (RFC 4648, '=' 패딩, 줄바꿈 없음)
 */
class DirectMailContentEncoder
{

/**
 * Example: bytes 0,1,2,3 with len 4 give the eight chars AAECAw==.
 */
public static char[] encode(byte[] data, int len)
{
    // Only the first len bytes are encoded, since the caller reuses a larger buffer.
    return Base64.getEncoder().encodeToString(Arrays.copyOf(data, len)).toCharArray();
}

}
