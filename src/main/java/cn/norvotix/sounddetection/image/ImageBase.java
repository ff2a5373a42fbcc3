/*
 * Empty abstract base with only a no-argument constructor.
 */
package cn.norvotix.sounddetection.image;

abstract class ImageBase
{
  public ImageBase()
  {
  }
}
