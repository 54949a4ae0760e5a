/*
 * Selects files whose names contain mmj.jar, ignoring case.
 */
package com.g1.component.igeocode;

import java.io.File;
import java.io.FilenameFilter;

class MMJJARFilter implements FilenameFilter {

    private static final String MMJ_JAR = "mmj.jar";

    @Override
    public boolean accept(File dir, String name) {
        // The match can fall anywhere in the name, so both MMJ.JAR and engine-mmj.jar pass.
        return name.toLowerCase().contains(MMJ_JAR);
    }
}
