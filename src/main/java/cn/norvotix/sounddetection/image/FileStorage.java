package cn.norvotix.sounddetection.image;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wrapper around an SD card for image storage
 */
public final class FileStorage
{
  private int bufferSize = 0x1000;
  private String currentPath = null;
  /**
   * Static and set only by the constructor, so the static helpers need a FileStorage to have been
   * constructed first.
   */
  private static String rootPath;

  /**
   * Sets the root path of the SD card
   */
  public FileStorage()
  {
    // Ends with "/", so paths passed to the static helpers are relative to the storage root and
    // start without a slash.
    rootPath = Environment.getExternalStorageDirectory() + "/";
  }

  /**
   * Saves bitmap to disk
   * 
   * @param target
   *          Bitmap to save
   * @param path
   *          Path to save
   * @param name
   *          Filename
   */
  public static void saveBitmap(Bitmap target, String path, String name)
  {
    File dir = new File(rootPath + path + "/" + name);

    // Save to SD card
    FileOutputStream out = null;
    try
    {
      // createNewFile does not create missing parent folders, so the folder must already exist,
      // for example via createDirectory.
      dir.createNewFile();
      out = new FileOutputStream(dir);
    } catch(Exception e)
    {
      e.printStackTrace();
    }
    // If the file could not be opened, nothing is written and the caller is not told.
    if(target != null && out != null)
      try
      {
        // PNG is lossless, so the quality value 100 has no effect.
        target.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
      } catch(IOException e)
      {
        e.printStackTrace();
      }
    // Closed here, so a null bitmap or a failed write does not leave the file open.
    if(out != null)
      try
      {
        out.close();
      } catch(IOException e)
      {
        e.printStackTrace();
      }
  }

  /**
   * Checks whether file exist or not
   * 
   * @param fileName
   *          Path to file
   */
  public static boolean fileExists(String fileName)
  {
    return new File(rootPath + fileName).exists();
  }

  /**
   * Creates folder on the SD card
   * 
   * @param currentPath
   *          Path to create
   */
  public final void createDirectory(String currentPath)
  {
    String sdPath = null;

    boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");

    if(sdCardExist)
      sdPath = Environment.getExternalStorageDirectory().toString();

    if(sdPath != null)
    {
      // sdPath has no trailing slash, so currentPath should start with "/"; "/photos" gives
      // "<storage>/photos".
      this.currentPath = (sdPath + currentPath);

      String folderPath = this.currentPath;
      File folder = new File(folderPath);
      if(!folder.exists())
      {
        if(!folderPath.endsWith(File.separator))
        {
          folderPath = (folderPath + File.separator);
        }
        folder.mkdirs();
      }
    }
  }
}
