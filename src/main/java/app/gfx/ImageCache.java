/*
 * Memoizes images by file name, loading misses from /rpg/img/ through Util.loadAnyImage;
 * subclasses share the table and can empty it with clearCache.
 */
package app.gfx;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {

	public Hashtable imageCache = new Hashtable();

	public final Image getImage(String filename) {
		Image image;
		if (imageCache.containsKey(filename)) {
			image = (Image) imageCache.get(filename);
		} else {
			// The key stays the bare name; only the load path gets the prefix.
			image = Util.loadAnyImage((new StringBuilder("/rpg/img/")).append(filename).toString());
			if (!imageCache.containsKey(filename)) {
				imageCache.put(filename, image);
			}
		}
		return image;
	}

	public void clearCache() {
		imageCache.clear();
	}
}
