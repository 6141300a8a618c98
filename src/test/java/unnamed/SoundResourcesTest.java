/*
 * For each of three sounds and three formats, opens the resource at the classpath root and checks
 * that it begins with that format's magic header.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.Test;

public class SoundResourcesTest
{
	@Test
	public void everySoundLoadsInEachFormat() throws Exception
	{
		String[] sounds = {"gold", "rock", "menu"};
		String[][] formats = {{".awb", "#!AMR-WB\n"}, {".amr", "#!AMR\n"}, {".wav", "RIFF"}};
		for (int s = 0; s < sounds.length; s++)
		{
			for (int f = 0; f < formats.length; f++)
			{
				InputStream in = SoundManager.class.getResourceAsStream("/" + sounds[s] + formats[f][0]);
				assertNotNull(sounds[s] + formats[f][0], in);
				byte[] header = new byte[formats[f][1].length()];
				// One read must fill the whole header, so a short or missing file fails here.
				assertEquals(header.length, in.read(header));
				// ISO-8859-1 maps each byte to one char, so this compares the header byte for
				// byte.
				assertEquals(formats[f][1], new String(header, "ISO-8859-1"));
				in.close();
			}
		}
	}
}
