package com.g1.component.igeocode.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * The metadata.json of a new-style database, as read with Gson. Its "ext" map holds the
 * "apiVersion" and "engineVersion" of the library the database needs.
 */
public class MetaData {

    /**
     * Starts empty so getExt still returns a map when metadata.json has no "ext" object.
     */
    private Map<String, Object> ext = new HashMap<String, Object>();

    /**
     * @return the extension values
     */
    public Map<String, Object> getExt() {
        return ext;
    }
}
