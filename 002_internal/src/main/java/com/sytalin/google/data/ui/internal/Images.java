package com.sytalin.google.data.ui.internal;

import com.subx.render.iapi.AbstractImages;

/**
 * Singleton class for accessing images.
 */
public class Images extends AbstractImages
{
  /**
   * Created eagerly; every caller shares this one instance.
   */
  private static Images sInstance = new Images();

  /**
   * Return singleton instance of images.
   * 
   * @return images instance
   */
  public static Images instance()
  {
    return sInstance;
  }

  @Override
  public String getImagePath()
  {
    // Icon names such as the sign-in button images are resolved against this path.
    return "images";
  }
}
