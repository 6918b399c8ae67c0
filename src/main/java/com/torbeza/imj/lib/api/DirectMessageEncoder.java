/*
 * Encodes bytes through DirectMailContentEncoder.encode, either in a single call or split into
 * chunks of lineSize*3/4 bytes with CRLF after each encoded chunk. Empty input returns an empty
 * string.
 */
package com.torbeza.imj.lib.api;

public class DirectMessageEncoder
{

public static String encodeBase64(byte[] inData, int lineSize)
{
    // 한 줄에 lineSize 글자가 되도록 원본을 lineSize*3/4 바이트씩 나누어 인코딩
    byte[] buffer = new byte[lineSize*3/4];
    int dataLen = inData.length;
    int startIndex=0, endIndex=0, len=0;
    StringBuffer sb = new StringBuffer();

    if(dataLen<buffer.length){
        endIndex = dataLen;
    }else{
        endIndex=buffer.length;
    }

    // The buffer is reused, so on the last chunk it may hold old bytes past len, and only len is
    // passed to encode. For example, lineSize 76 gives 57-byte chunks, so 100 bytes are encoded as
    // chunks of 57 and 43.
    while(startIndex<dataLen){
        len = endIndex-startIndex;

        System.arraycopy(inData, startIndex, buffer, 0, len);
        sb.append(DirectMailContentEncoder.encode(buffer,len)).append("\r\n");

        startIndex = endIndex;
        endIndex += buffer.length;
        if(endIndex>=dataLen) endIndex=dataLen;
    }

    String encStr = sb.toString();
    sb.delete(0,sb.length());
    sb = null;
    buffer = null;
    return encStr;

}

public static char[] encodeBase64(byte[] inData)
{
    return DirectMailContentEncoder.encode(inData,inData.length);
}


}
