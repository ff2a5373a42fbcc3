package cn.norvotix.sounddetection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cn.norvotix.sounddetection.image.AppConfig;

// fills the meter screen's gallery with the saved photos, on the calling thread
final class LoadGalleryTask {
	final TakePhotoActivity activity;

	LoadGalleryTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	final void load() {
		AppConfig.imageList.addAll(scan());
	}

	/**
	 * Paths of the jpg and png files in the photo folder, newest first. Folders and other files
	 * are skipped; a missing folder gives an empty list.
	 */
	static List<String> scan() {
		List<String> paths = new ArrayList<String>();
		File[] files = new File(AppConfig.photoDirPath).listFiles();
		if (files == null)
			return paths;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".png")))
				paths.add(file.getPath());
		}
		return paths;
	}
}
