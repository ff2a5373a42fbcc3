/*
 * Final class that adds no members to ImageBase.
 */
package cn.norvotix.sounddetection.image;

public final class ImageHelper extends ImageBase
{

}
