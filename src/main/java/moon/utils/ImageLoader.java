/*
 * Loads an image resource by name into a public field, leaving it null when reading fails.
 */
package moon.utils;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader
{
	public Image image;

	public void load( String filename )
	{
		try
		{
			image = Image.createImage( filename );
		}
		catch ( IOException ex )
		{
			image = null;
		}
	}
}
