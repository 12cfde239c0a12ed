package unnamed;

import javax.microedition.lcdui.Image;

/** Images kept in packs: a pack is a folder under /bin/. */
public final class ImageLoader {
	public static final Image loadImageFromPack(String pack, String name) {
		return DrawUtil.loadImage(pack + "/" + name);
	}
}
