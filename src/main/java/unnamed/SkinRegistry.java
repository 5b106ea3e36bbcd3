/*
 * Holds static skin sheets, their file names and one shared image cache; chooseSkinFiles picks the
 * file names by whether the view supports blending.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.GameView;

public final class SkinRegistry
{

	public static SpriteSheet dockedMenuSkin = null;
	public static SpriteSheet popupSkin = null;
	public static String dockedMenuSkinName = null;
	public static String popupSkinName = null;
	public final static ImageCache loader = new ImageCache();

	/**
	 * Sets only the two name fields; the skin sheet fields are left unchanged.
	 */
	public static void chooseSkinFiles()
	{
		if (GameView.isBlendingSupported())
		{
			dockedMenuSkinName = "docked-menu-skin-a.is";
			popupSkinName = "popup-window-skin-a.is";
		}
		else
		{
			dockedMenuSkinName = "docked-menu-skin-o.is";
			popupSkinName = "popup-window-skin-o.is";
		}
	}
}
