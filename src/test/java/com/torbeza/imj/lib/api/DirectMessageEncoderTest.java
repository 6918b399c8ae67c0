/*
 * Checks that DirectMessageEncoder.encodeBase64 gives the same Base64 text with or without line
 * wrapping, and returns empty output for empty input.
 */
package com.torbeza.imj.lib.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class DirectMessageEncoderTest
{

@Test
public void encodesInLinesAndAsOneBlock()
{
    byte[] data = new byte[100];
    for(int i=0;i<data.length;i++) data[i] = (byte)(i*7);

    // 100 bytes give 136 Base64 characters (34 groups of 4). At 76 per line that is 76 plus 60,
    // each ended by CRLF, so splitting with -1 keeps a trailing empty string.
    String[] lines = DirectMessageEncoder.encodeBase64(data, 76).split("\r\n", -1);
    assertEquals(3, lines.length);
    assertEquals(76, lines[0].length());
    assertEquals(60, lines[1].length());
    assertEquals("", lines[2]);
    assertArrayEquals(data, Base64.getDecoder().decode(lines[0]+lines[1]));

    String block = new String(DirectMessageEncoder.encodeBase64(data));
    assertEquals(lines[0]+lines[1], block);

    assertEquals("", DirectMessageEncoder.encodeBase64(new byte[0], 76));
    assertEquals(0, DirectMessageEncoder.encodeBase64(new byte[0]).length);
}

}
