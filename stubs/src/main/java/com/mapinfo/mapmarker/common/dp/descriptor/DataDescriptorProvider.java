/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common.dp.descriptor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mapinfo.mapmarker.common.dp.DataManagerSettingsProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Describes the new-style datasets set up: each dictionary whose folder's parent holds a
 * metadata.json. Classic datasets have none and are not described.
 */
public class DataDescriptorProvider {
	private static final DataDescriptorProvider INSTANCE = new DataDescriptorProvider();

	public static DataDescriptorProvider getInstance() {
		return INSTANCE;
	}

	public List<MetaData> getMetaData() throws IOException {
		List<MetaData> result = new ArrayList<MetaData>();
		Set<File> seen = new HashSet<File>();
		for (Properties settings : DataManagerSettingsProvider.getInstance().getSettings().values()) {
			for (int i = 1; settings.getProperty("DICTIONARY_PATH" + i) != null; i++) {
				File dictionary = new File(settings.getProperty("DICTIONARY_PATH" + i)).getAbsoluteFile();
				File file = new File(dictionary.getParentFile(), "metadata.json");
				if (file.isFile() && seen.add(file)) {
					try (Reader reader = new FileReader(file)) {
						MetaData metaData = new Gson().fromJson(reader, MetaData.class);
						metaData.setLocation(dictionary.toPath());
						result.add(metaData);
					} catch (JsonParseException e) {
						throw new IOException("Unreadable " + file, e);
					}
				}
			}
		}
		return result;
	}
}
